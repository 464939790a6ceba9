/*
 * Describes one payment or disbursement trade. It records the trade type, amount, related order or
 * account id, status, serial number, pay channel, and the protocol payment options offered for it.
 * The fields are private with plain getters and setters, and the class is Serializable.
 */
package cn.alvirex.fenqi.model;

import java.io.Serializable;
import java.util.List;

public class TradeModel implements Serializable {
    private int id;//Number 交易id
    private int trading_type;//Number 商品交易第几期
    /**
     * A String although noted Number, so parse it before any arithmetic; it is null until set.
     */
    private String money;//Number 订单：支付金额/分期：放款金额
    private int relate_id;//Number 订单:订单id/分期:账户id
    private int trading_status;//Number 交易状态
    private String cporderid;//String 交易流水号.
    /**
     * Any int is stored; values other than the two listed match no channel.
     */
    private int pay_channel_type;//交易的支付方式，枚举：1:微信，2:支付宝
    /**
     * Null until set. Its CardProtocolModel entries are written along with the trade when it is
     * serialized.
     */
    private List<CardProtocolModel> card_protocols;//Array 本次交易可供用户选择的协议支付列表

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTrading_type() {
        return trading_type;
    }

    public void setTrading_type(int trading_type) {
        this.trading_type = trading_type;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getRelate_id() {
        return relate_id;
    }

    public void setRelate_id(int relate_id) {
        this.relate_id = relate_id;
    }

    public int getTrading_status() {
        return trading_status;
    }

    public void setTrading_status(int trading_status) {
        this.trading_status = trading_status;
    }

    public String getCporderid() {
        return cporderid;
    }

    public void setCporderid(String cporderid) {
        this.cporderid = cporderid;
    }

    public int getPay_channel_type() {
        return pay_channel_type;
    }

    public void setPay_channel_type(int pay_channel_type) {
        this.pay_channel_type = pay_channel_type;
    }

    public List<CardProtocolModel> getCard_protocols() {
        return card_protocols;
    }

    public void setCard_protocols(List<CardProtocolModel> card_protocols) {
        this.card_protocols = card_protocols;
    }
}
