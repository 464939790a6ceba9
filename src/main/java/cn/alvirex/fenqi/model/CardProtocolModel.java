/*
 * Describes a bank card bound for agreement payment: its ID, its BankModel, the last four digits
 * and the reserved mobile number. Being Serializable, it carries its nested BankModel with it when
 * passed around.
 */
package cn.alvirex.fenqi.model;

import java.io.Serializable;

/**
 * 协议支付的银行卡
 */
public class CardProtocolModel implements Serializable {
    private int id;// Number 协议ID
    private BankModel bank;// Object 银行
    private String card_number_last4;// String 卡号后四位
    private String card_mobile;// String 预留手机号

    public int getId() {
        return id;
    }

    public BankModel getBank() {
        return bank;
    }

    public String getCard_number_last4() {
        return card_number_last4;
    }

    public String getCard_mobile() {
        return card_mobile;
    }
}
