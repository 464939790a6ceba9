package cn.alvirex.fenqi.model;

/**
 * 退款原因
 */
public class ReasonModel {
    private int id;// Number 原因ID

    public int getId() {
        return id;
    }
}
