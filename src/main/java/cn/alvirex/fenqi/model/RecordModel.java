package cn.alvirex.fenqi.model;

/**
 * 分期记录
 */
public class RecordModel {
}
