/*
 * Describes one order: price, payment type and amount, status, coupon, expiry time, reservation
 * code, product, creation time, phone number, the related trade and the refund request time. It
 * has private fields with plain accessors. It is Serializable, and its non-transient object fields
 * coupon, product and trading are written with it.
 */
package cn.alvirex.fenqi.model;

import java.io.Serializable;

/**
 * 订单对象
 */

public class OrderModel implements Serializable {
    private long id;// Number 订单ID
    private String product_price;// Number 商品售价
    /**
     * Stored as given; values outside 1 to 3 are not rejected.
     */
    private int pay_type;// Number 支付类型 1-首付全款；2-首付定金；3-首次分期
    private String pay_amount;// Number 支付金额
    /**
     * The status codes start at 1, so the default 0 of a fresh object matches no listed status.
     */
    private int order_status;// Number 订单状态 1-待支付；2-已支付 3-已退款 4-已取消",
    private CouponModel coupon; // Object 优惠券信息
    /**
     * The valid_time, created_at and apply_refund_at fields are longs, and this class does not fix
     * their unit. Check the unit before comparing them with the clock.
     */
    private long valid_time;// Number 订单过期时间
    /**
     * Kept as a String although noted Number, so leading zeros survive.
     */
    private String reservation_code;// Number 预约码
    private GoodsModel product; //Object 商品信息
    private long created_at;// Number 订单创建时间
    private String mobile_number;// Number 手机号
    private TradeModel trading;// Object 交易
    private long apply_refund_at;//Number 申请退款的时间，0代表没有申请退款

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public long getValid_time() {
        return valid_time;
    }

    public void setValid_time(long valid_time) {
        this.valid_time = valid_time;
    }

    public String getReservation_code() {
        return reservation_code;
    }

    public void setReservation_code(String reservation_code) {
        this.reservation_code = reservation_code;
    }

    public GoodsModel getProduct() {
        return product;
    }

    public void setProduct(GoodsModel product) {
        this.product = product;
    }

    public CouponModel getCoupon() {
        return coupon;
    }

    /**
     * This is the only setter for coupon, and it is named setCoupond, not setCoupon, so call it by
     * that name.
     */
    public void setCoupond(CouponModel coupon) {
        this.coupon = coupon;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public TradeModel getTrading() {
        return trading;
    }

    public void setTrading(TradeModel trading) {
        this.trading = trading;
    }

    public long getApply_refund_at() {
        return apply_refund_at;
    }

    public void setApply_refund_at(long apply_refund_at) {
        this.apply_refund_at = apply_refund_at;
    }
}
