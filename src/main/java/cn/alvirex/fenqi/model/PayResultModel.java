package cn.alvirex.fenqi.model;

/**
 * 支付结果
 */
public class PayResultModel {
}
