/*
 * Carries contact details for support: a hotline number shown when disbursement runs late, how the
 * trading password is reset, and the operator handling the user's order. Values are stored and
 * returned unchanged.
 */
package cn.alvirex.fenqi.model;

import java.io.Serializable;

/**
 * 电销模型
 */

public class MobileServiceModel implements Serializable{
    /**
     * The phone numbers are kept as Strings despite the Number notes, so leading zeros and plus
     * signs stay intact.
     */
    private String mobile_number;// Number  超过放款时间提示电话号码
    /**
     * Any int is stored; only the two values in the note have a meaning.
     */
    private int reset_pwd_method;// Number 设置交易密码的方式，0-短信，1-人工客服
    private String operator_name;// String 用户提交的订单，客服名称
    private String operator_hotline;// Number 用户提交的订单，客服手机号码

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public int getReset_pwd_method() {
        return reset_pwd_method;
    }

    public void setReset_pwd_method(int reset_pwd_method) {
        this.reset_pwd_method = reset_pwd_method;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public String getOperator_hotline() {
        return operator_hotline;
    }

    public void setOperator_hotline(String operator_hotline) {
        this.operator_hotline = operator_hotline;
    }
}
