package cn.alvirex.fenqi.model;

/**
 * 县
 */

public class CountyModel extends BaseOptionsModel {
}
