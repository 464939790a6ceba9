/*
 * A hospital's ID and name. It is read-only and Serializable, so it can travel nested inside a
 * product.
 */
package cn.alvirex.fenqi.model;

import java.io.Serializable;

/**
 * 医院对象
 */
public class HospitalModel implements Serializable {
    private int id;// Number 医院ID
    private String name;// String 医院名称

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
