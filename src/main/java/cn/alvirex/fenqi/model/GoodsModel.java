/*
 * Describes one product for sale: price and original price, down payment, installment terms,
 * status, two marketing tags and the hospital. All fields are read-only. Being Serializable, it
 * can be passed between screens along with its nested hospital.
 */
package cn.alvirex.fenqi.model;

import java.io.Serializable;

/**
 * 商品对象
 */
public class GoodsModel implements Serializable {
    private int id;// Number 商品ID
    private String title;// String 商品名称
    private String icon;// String 商品图
    /**
     * The four money fields (price, original_price, downpayment, period_amount) are Strings
     * despite their Number notes, so parse them before comparing or summing.
     */
    private String price;// Number 售价
    private String original_price;// Number 原价
    private String downpayment;// Number 首付
    private String period_amount;// Number 每期金额
    private int period_number;// Number 分期期数
    /**
     * Only 0 means the product can be booked. Every other value, such as 1 or 2, counts as sold
     * out.
     */
    private int product_status;// Number 商品状态，0可预约，其余为已抢光
    private String marketing_tag_upper;// String 营销标签（上）
    private String marketing_tag_lower;// String 营销标签（下）
    /**
     * hospital is a nested HospitalModel, which is also Serializable, so the whole product stays
     * serializable.
     */
    private HospitalModel hospital;// Object 医院

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public String getDownpayment() {
        return downpayment;
    }

    public String getPeriod_amount() {
        return period_amount;
    }

    public int getPeriod_number() {
        return period_number;
    }

    public int getProduct_status() {
        return product_status;
    }

    public String getMarketing_tag_upper() {
        return marketing_tag_upper;
    }

    public String getMarketing_tag_lower() {
        return marketing_tag_lower;
    }

    public HospitalModel getHospital() {
        return hospital;
    }
}
