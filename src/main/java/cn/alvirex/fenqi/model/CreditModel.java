/*
 * Records progress through five credit verification steps: four as done-or-not flags and the fifth
 * as a three-state status code. Values are only stored and returned; nothing enforces that the
 * steps finish in order.
 */
package cn.alvirex.fenqi.model;

public class CreditModel {
    private boolean step1_finished;// 信用认证第一部分完成状态
    private boolean step2_finished;// 信用认证第二部分完成状态
    private boolean step3_finished;// 信用认证第三部分完成状态
    private boolean step4_finished;// 信用认证第四部分完成状态
    /**
     * An int rather than a boolean so that an in-review state can sit between not verified and
     * passed; values outside 0 to 2 are not rejected.
     */
    private int step5_status; // 信用认证第五部分完成状态，0=未认证，1=审核中，2=已通过

    public boolean isStep1_finished() {
        return step1_finished;
    }

    public void setStep1_finished(boolean step1_finished) {
        this.step1_finished = step1_finished;
    }

    public boolean isStep2_finished() {
        return step2_finished;
    }

    public void setStep2_finished(boolean step2_finished) {
        this.step2_finished = step2_finished;
    }

    public boolean isStep3_finished() {
        return step3_finished;
    }

    public void setStep3_finished(boolean step3_finished) {
        this.step3_finished = step3_finished;
    }

    public boolean isStep4_finished() {
        return step4_finished;
    }

    public void setStep4_finished(boolean step4_finished) {
        this.step4_finished = step4_finished;
    }

    public int getStep5_status() {
        return step5_status;
    }

    public void setStep5_status(int step5_status) {
        this.step5_status = step5_status;
    }
}
