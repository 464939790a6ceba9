/*
 * Describes a bank by ID, display name and logo. It is read-only to other code and Serializable,
 * so it can travel nested inside card and credit objects.
 */
package cn.alvirex.fenqi.model;

import java.io.Serializable;

/**
 * 银行对象
 */
public class BankModel implements Serializable {
    private int id;// Number 银行ID
    private String name;// String 银行名称
    private String logo;// String 银行图标

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
