/*
 * Describes one coupon: ID, title, amount, cover, status and validity window. Every field is
 * read-only to other code.
 */
package cn.alvirex.fenqi.model;

import java.io.Serializable;

/**
 * 优惠券对象
 */
public class CouponModel implements Serializable {
    private int id;// Number 优惠券ID
    private String title;// String 名称
    /**
     * amount is kept as a String even though its note says Number, so parse it before doing any
     * arithmetic.
     */
    private String amount;// Number 金额
    private String cover_url;// String 封面图
    /**
     * The status is a plain int code. This class defines no constants for 0, 1 or 2.
     */
    private int coupon_status;// Number 优惠券状态，0未使用，1已使用，2已过期
    /**
     * Both times are in milliseconds, the same unit as System.currentTimeMillis(), so they can be
     * compared with it directly.
     */
    private long start_time;// Number 开始时间，毫秒
    private long valid_time;// Number 过期时间，毫秒

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getCover_url() {
        return cover_url;
    }

    public int getCoupon_status() {
        return coupon_status;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getValid_time() {
        return valid_time;
    }
}
