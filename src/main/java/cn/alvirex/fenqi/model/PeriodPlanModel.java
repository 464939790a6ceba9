/*
 * One installment plan choice: its ID, the number of periods and the amount per period. It is
 * Serializable so a chosen plan can move between screens.
 */
package cn.alvirex.fenqi.model;

import java.io.Serializable;

/**
 * 分期方案
 */
public class PeriodPlanModel implements Serializable {
    private int id;// Number 方案ID
    private int period_number;// Number 分期期数
    /**
     * This amount is a String, so parse it before multiplying. For example, 12 periods of "500"
     * come to 6000.
     */
    private String period_amount;// Number 每期金额

    public int getId() {
        return id;
    }

    public int getPeriod_number() {
        return period_number;
    }

    public String getPeriod_amount() {
        return period_amount;
    }
}
