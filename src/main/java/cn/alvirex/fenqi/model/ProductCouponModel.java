/*
 * The coupons usable for one product's order, held as a single read-only list.
 */
package cn.alvirex.fenqi.model;

import java.util.List;

/**
 * 商品可用优惠券
 */
public class ProductCouponModel {
    private List<CouponModel> coupons;// Array 该商品下单时可用的优惠券

    public List<CouponModel> getCoupons() {
        return coupons;
    }
}
