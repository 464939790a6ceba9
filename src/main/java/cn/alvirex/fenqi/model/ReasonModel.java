package cn.alvirex.fenqi.model;

/**
 * 退款原因
 */
public class ReasonModel {
    private int id;// Number 原因ID
    private String name;// String 原因

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
