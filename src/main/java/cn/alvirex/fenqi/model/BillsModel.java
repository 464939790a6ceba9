/*
 * Groups the bills of one year and month with the amount still owed, an overdue flag and the
 * accumulated overdue days. It only stores values that callers set and computes nothing from its
 * list.
 */
package cn.alvirex.fenqi.model;

import java.util.List;

/**
 * 月账单
 */

public class BillsModel {
    private int year;
    private int month;
    private String remain_amount;//账单总金额
    /**
     * False until setIsBill is called; nothing here derives it from the list contents.
     */
    private boolean isBill = false;
    private int time_status;//账单逾期状态 0未逾期 1逾期
    private int overdue_days;//Integer 累计逾期天数
    private List<BillsContentModel> bills;//单月账单

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getRemain_amount() {
        return remain_amount;
    }

    public void setRemain_amount(String remain_amount) {
        this.remain_amount = remain_amount;
    }

    public boolean isBill() {
        return isBill;
    }

    public void setIsBill(boolean isBill) {
        this.isBill = isBill;
    }

    /**
     * This accessor pair is named list while the backing field is bills, so code that refers to
     * the field by name must use bills. It returns null if setList was never called.
     */
    public List<BillsContentModel> getList() {
        return bills;
    }

    public void setList(List<BillsContentModel> bills) {
        this.bills = bills;
    }

    public int getTime_status() {
        return time_status;
    }

    public void setTime_status(int time_status) {
        this.time_status = time_status;
    }

    public int getOverdue_days() {
        return overdue_days;
    }

    public void setOverdue_days(int overdue_days) {
        this.overdue_days = overdue_days;
    }
}
