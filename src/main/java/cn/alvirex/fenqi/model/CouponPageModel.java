/*
 * One page of the coupon list. total_page lets a caller tell whether further pages can be
 * requested.
 */
package cn.alvirex.fenqi.model;

import java.util.List;

/**
 * 优惠券页
 */
public class CouponPageModel {
    private int total_page;// Number 总页数
    private List<CouponModel> coupons;// Array 优惠券

    public int getTotal_page() {
        return total_page;
    }

    public List<CouponModel> getCoupons() {
        return coupons;
    }
}
