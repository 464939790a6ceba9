/*
 * Describes one installment plan. It covers the product and amounts, the application and approval
 * outcome, the offered period plans and the user's choice, the down payment state, and details of
 * repayment or early settlement. Four int constants name the values of installment_repay_status;
 * the other members are private fields with plain getters and setters that compute nothing.
 * Several notes tie fields to an account_type, but the class has no such member, so which group is
 * filled depends only on the data supplied. Money values are held as String and must be parsed
 * before arithmetic.
 */
package cn.alvirex.fenqi.model;

import java.io.Serializable;
import java.util.List;

public class InstallmentModel implements Serializable {
    /*分期状态*/
    public final static int InstallmentRepayStatusNormal = 0;//Integer 分期正常还款
    /**
     * These are compile-time int constants, so classes that read them get the values inlined.
     * Changing a value requires recompiling every user.
     */
    public final static int InstallmentRepayStatusOverdue = 1;//Integer 分期已逾期
    public final static int InstallmentRepayStatusRepaid = 2;//Integer 分期已结清(规定时间内)
    /**
     * The four codes run from 0 to 3 with no gaps. The setter accepts any int, so compare against
     * these constants rather than literals.
     */
    public final static int InstallmentRepayStatusAheadRepaid = 3;//Integer 分期已提前结清

    private int id;//Integer 分期ID
    private String product_name; // String 商品名称
    /**
     * Like the other money fields, this is a String although its note says Number. Parse it first,
     * for example new BigDecimal(total_amount), and expect null until it is set.
     */
    private String total_amount; // Number 总金额
    private int period_number; // Integer 总分期期数
    private HospitalModel hospital; // Object(医院)
    /**
     * Separate from installment_repay_status: this holds the application status, and no constants
     * for its values are defined here.
     */
    private int installment_status; // Integer 申请状态
    private String consultant; // String 客服的姓名
    /**
     * Declared long although the note says String, so it holds a numeric timestamp.
     */
    private long created_at; // String 申请的时间戳
    private String approved_amount; // Number 当通过后，审核额度
    private int approved_period_number; // Integer 当通过后，审核分期期数
    private String approved_downpayment; // Number 当前操作，剩余金额
    /**
     * Holds the offered plans. The selected_period_plan_id, selected_period_number and
     * selected_period_amount fields record the user's pick separately and are not checked against
     * this list.
     */
    private List<PeriodPlanModel> period_plans;// Array 分期方案
    /**
     * An int flag rather than a boolean; only the two values in its note are expected, but any int
     * is stored.
     */
    private int downpayment_status; // 是否支付首付，0未支付，1支付
    private int selected_period_plan_id; // Number 用户选择的分期方案id
    private int selected_period_number; // Number 用户选择的分期方案的分期数
    private String selected_period_amount; // Number 用户选择的分期方案的分期金额
    private String loan_identity;//放款帐户真实姓名
    /**
     * The repay_ahead and ahead fields form groups keyed by account_type in their notes. Read only
     * the group that matches the account, since nothing here clears the others.
     */
    private String repay_ahead_amount;//String 分期提前还款账单金额 account_type 为3时
    private int ahead_period_number;//Integer 提前置换期数 account_type 为3时
    private String ahead_repaid_amount;//String 已提前还款账单金额 account_type 为1时
    private int ahead_repaid_period_number;//Integer 已提前还款期数 account_type 为1时
    /**
     * 4种情况：
     * 分期正常还款 : 分期结清 : 分期已逾期 : 分期提前结清
     * installment_repay_status=0 : installment_repay_status=2 : installment_repay_status=1 : installment_repay_status=3
     */
    private int installment_repay_status;//Integer
    /**
     * Declared long, like created_at, so a timestamp fits although the note says Integer.
     */
    private long ahead_repaid_day;//Integer 已提前还款日期 account_type 为1时
    private String ahead_repaid_saving_amount;//String 已提前还款节约金额 account_type 为1时
    private String remain_amount;//String 分期剩余金额 account_type 为3时
    /**
     * Declared int although its note says String.
     */
    private int repayed_period_number;//String 分期已还期数 account_type 为2时
    /**
     * Has no note; it is a String like the other amounts and is null until set.
     */
    private String first_period_amount;
    private String failed_reason;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public int getPeriod_number() {
        return period_number;
    }

    public void setPeriod_number(int period_number) {
        this.period_number = period_number;
    }

    public HospitalModel getHospital() {
        return hospital;
    }

    public void setHospital(HospitalModel hospital) {
        this.hospital = hospital;
    }

    public int getInstallment_status() {
        return installment_status;
    }

    public void setInstallment_status(int installment_status) {
        this.installment_status = installment_status;
    }

    public String getConsultant() {
        return consultant;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getApproved_amount() {
        return approved_amount;
    }

    public void setApproved_amount(String approved_amount) {
        this.approved_amount = approved_amount;
    }

    public int getApproved_period_number() {
        return approved_period_number;
    }

    public void setApproved_period_number(int approved_period_number) {
        this.approved_period_number = approved_period_number;
    }

    public String getApproved_downpayment() {
        return approved_downpayment;
    }

    public void setApproved_downpayment(String approved_downpayment) {
        this.approved_downpayment = approved_downpayment;
    }

    public List<PeriodPlanModel> getPeriod_plans() {
        return period_plans;
    }

    public void setPeriod_plans(List<PeriodPlanModel> period_plans) {
        this.period_plans = period_plans;
    }

    public int getDownpayment_status() {
        return downpayment_status;
    }

    public void setDownpayment_status(int downpayment_status) {
        this.downpayment_status = downpayment_status;
    }

    public int getSelected_period_plan_id() {
        return selected_period_plan_id;
    }

    public void setSelected_period_plan_id(int selected_period_plan_id) {
        this.selected_period_plan_id = selected_period_plan_id;
    }

    public int getSelected_period_number() {
        return selected_period_number;
    }

    public void setSelected_period_number(int selected_period_number) {
        this.selected_period_number = selected_period_number;
    }

    public String getSelected_period_amount() {
        return selected_period_amount;
    }

    public void setSelected_period_amount(String selected_period_amount) {
        this.selected_period_amount = selected_period_amount;
    }

    public String getLoan_identity() {
        return loan_identity;
    }

    public void setLoan_identity(String loan_identity) {
        this.loan_identity = loan_identity;
    }

    public String getRemain_amount() {
        return remain_amount;
    }

    public void setRemain_amount(String remain_amount) {
        this.remain_amount = remain_amount;
    }

    public int getRepayed_period_number() {
        return repayed_period_number;
    }

    public void setRepayed_period_number(int repayed_period_number) {
        this.repayed_period_number = repayed_period_number;
    }

    public String getRepay_ahead_amount() {
        return repay_ahead_amount;
    }

    public void setRepay_ahead_amount(String repay_ahead_amount) {
        this.repay_ahead_amount = repay_ahead_amount;
    }

    public int getAhead_period_number() {
        return ahead_period_number;
    }

    public void setAhead_period_number(int ahead_period_number) {
        this.ahead_period_number = ahead_period_number;
    }

    public String getFirst_period_amount() {
        return first_period_amount;
    }

    public void setFirst_period_amount(String first_period_amount) {
        this.first_period_amount = first_period_amount;
    }

    public String getFailed_reason() {
        return failed_reason;
    }

    public void setFailed_reason(String failed_reason) {
        this.failed_reason = failed_reason;
    }

    public String getAhead_repaid_amount() {
        return ahead_repaid_amount;
    }

    public void setAhead_repaid_amount(String ahead_repaid_amount) {
        this.ahead_repaid_amount = ahead_repaid_amount;
    }

    public int getAhead_repaid_period_number() {
        return ahead_repaid_period_number;
    }

    public void setAhead_repaid_period_number(int ahead_repaid_period_number) {
        this.ahead_repaid_period_number = ahead_repaid_period_number;
    }

    /**
     * Returns the raw code; compare it with the four constants above. For example, a value of 3
     * equals InstallmentRepayStatusAheadRepaid.
     */
    public int getInstallment_repay_status() {
        return installment_repay_status;
    }

    /**
     * Stores any int without a range check, so values outside 0 to 3 match none of the constants.
     */
    public void setInstallment_repay_status(int installment_repay_status) {
        this.installment_repay_status = installment_repay_status;
    }

    public long getAhead_repaid_day() {
        return ahead_repaid_day;
    }

    public void setAhead_repaid_day(long ahead_repaid_day) {
        this.ahead_repaid_day = ahead_repaid_day;
    }

    public String getAhead_repaid_saving_amount() {
        return ahead_repaid_saving_amount;
    }

    public void setAhead_repaid_saving_amount(String ahead_repaid_saving_amount) {
        this.ahead_repaid_saving_amount = ahead_repaid_saving_amount;
    }
}
