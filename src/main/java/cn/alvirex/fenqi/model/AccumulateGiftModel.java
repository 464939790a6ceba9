package cn.alvirex.fenqi.model;

/**
 * 积分礼品
 */
public class AccumulateGiftModel {
    private int type;// Number 0为标题，1为礼品
    private String name;// String 名称
    private String content;// String 说明
    private int accumulate;// Number 所需积分
    private String price;// String 价格
    private boolean isNull;// boolean 是否已售光

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public int getAccumulate() {
        return accumulate;
    }

    public String getPrice() {
        return price;
    }

    public boolean isNull() {
        return isNull;
    }
}
