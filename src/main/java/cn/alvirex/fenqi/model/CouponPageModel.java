package cn.alvirex.fenqi.model;

/**
 * 优惠券页
 */
public class CouponPageModel {
}
