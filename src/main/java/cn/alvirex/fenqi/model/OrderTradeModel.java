package cn.alvirex.fenqi.model;

/**
 * 订单交易
 */
public class OrderTradeModel {
}
