/*
 * Summary figures for the user center: the amount still to repay, the next payment, days overdue
 * and the coupon count, all read-only.
 */
package cn.alvirex.fenqi.model;

/**
 * 用户中心数据
 */
public class UserInfoModel {
    /**
     * Both amounts are Strings despite their Number notes, while the two counts are ints. Parse
     * the amounts before any arithmetic.
     */
    private String total_remain_amount;// Number 剩余应还总额
    private String next_amount;// Number 下期应还金额
    private int overdue_days;// Number 逾期天数
    private int coupon_count;// Number 优惠券数量

    public String getTotal_remain_amount() {
        return total_remain_amount;
    }

    public String getNext_amount() {
        return next_amount;
    }

    public int getOverdue_days() {
        return overdue_days;
    }

    public int getCoupon_count() {
        return coupon_count;
    }
}
