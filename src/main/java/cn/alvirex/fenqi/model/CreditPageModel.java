/*
 * Bundles the credit screen's data, the verification progress and the installment list, as two
 * read-only references.
 */
package cn.alvirex.fenqi.model;

import java.util.List;

/**
 * 信用页数据
 */
public class CreditPageModel {
    private CreditModel credit;// Object 信用认证进度
    private List<InstallmentModel> installments;// array 分期

    public CreditModel getCredit() {
        return credit;
    }

    public List<InstallmentModel> getInstallments() {
        return installments;
    }
}
