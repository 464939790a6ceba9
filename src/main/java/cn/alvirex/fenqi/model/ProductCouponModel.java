package cn.alvirex.fenqi.model;

/**
 * 商品可用优惠券
 */
public class ProductCouponModel {
}
