/*
 * Holds one bill line of an installment for a given year and month, with its status, due
 * timestamp, money amounts and repayment details, plus a link to the InstallmentModel it belongs
 * to. Every field is private and is reached through plain getters and setters. The one exception
 * is getRepayedMethdString, which turns repayed_mode into a display label. Money values are kept
 * as String, so callers must parse them before doing arithmetic. The class is Serializable but
 * declares no serialVersionUID, so the JVM derives one from its members, and changing them makes
 * earlier serialized instances fail to deserialize.
 */
package cn.alvirex.fenqi.model;

import java.io.Serializable;

public class BillsContentModel implements Serializable{
    private int id;
    /**
     * The parent installment, which is also Serializable, so it is written out along with this
     * bill when the bill is serialized.
     */
    private InstallmentModel installment;
    private int year;
    private int month;
    private int bill_status;// Number 账单状态 0未还款 1已还款 -1账单已更新
    /**
     * Declared long, like repayed_at, so a large timestamp fits without overflow; this class does
     * not fix the time unit.
     */
    private long repay_date;// Number 还款日
    /**
     * The amount fields are Strings although their notes say Number. Parse them before comparing
     * or adding, for example new BigDecimal("12.50"). Each is null until its setter is called.
     */
    private String amount;// Number 应还款金额(邮费+保险费)
    private String repay_amount;// Number 已还款的金额
    private String remain_amount;// Number 还未还款的金额
    private String total_amount;// Number 总计.合计.
    private String overdue_amount;//Number 逾期罚息
    private int overdue_days;//Integer 当前逾期天数（初始未逾期为0）
    /**
     * Declared long although the note says Integer, so values past the int range still fit.
     */
    private long repayed_at;//Integer 还款时间戳。0代表尚未还款
    private int period_number;// Number 期数.
    private int current_period;// Number 当前是第几期.
    /**
     * Stays false until setIsRepay is called. No code here links it to bill_status or repayed_at,
     * so callers must keep them consistent.
     */
    private boolean isRepay = false;
    private int repayed_mode;//Integer 还款方式 0自动扣款 1手动还款 负值手动还款有错误

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public InstallmentModel getInstallment() {
        return installment;
    }

    public void setInstallment(InstallmentModel installment) {
        this.installment = installment;
    }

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

    public int getBill_status() {
        return bill_status;
    }

    public void setBill_status(int bill_status) {
        this.bill_status = bill_status;
    }

    public long getRepay_date() {
        return repay_date;
    }

    public void setRepay_date(long repay_date) {
        this.repay_date = repay_date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRepay_amount() {
        return repay_amount;
    }

    public void setRepay_amount(String repay_amount) {
        this.repay_amount = repay_amount;
    }

    public String getRemain_amount() {
        return remain_amount;
    }

    public void setRemain_amount(String remain_amount) {
        this.remain_amount = remain_amount;
    }

    public int getPeriod_number() {
        return period_number;
    }

    public void setPeriod_number(int period_number) {
        this.period_number = period_number;
    }

    public int getCurrent_period() {
        return current_period;
    }

    public void setCurrent_period(int current_period) {
        this.current_period = current_period;
    }

    public boolean isRepay() {
        return isRepay;
    }

    /**
     * Named setIsRepay so it pairs with the getter isRepay() for the boolean field isRepay.
     */
    public void setIsRepay(boolean isRepay) {
        this.isRepay = isRepay;
    }

    public String getOverdue_amount() {
        return overdue_amount;
    }

    public void setOverdue_amount(String overdue_amount) {
        this.overdue_amount = overdue_amount;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public long getRepayed_at() {
        return repayed_at;
    }

    public void setRepayed_at(long repayed_at) {
        this.repayed_at = repayed_at;
    }

    public int getOverdue_days() {
        return overdue_days;
    }

    public void setOverdue_days(int overdue_days) {
        this.overdue_days = overdue_days;
    }

    public int getRepayed_mode() {
        return repayed_mode;
    }

    public void setRepayed_mode(int repayed_mode) {
        this.repayed_mode = repayed_mode;
    }

    /**
     * Only a repayed_mode of exactly 0 gives the automatic-repayment label. Every other value,
     * including 1 and the negative error codes, gives the manual label; for example, -2 yields the
     * manual one.
     */
    public String getRepayedMethdString(){
        return repayed_mode==0?"自动还款":"手动还款";
    }
}
