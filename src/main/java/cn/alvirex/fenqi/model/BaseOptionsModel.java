/*
 * A generic option made of an ID and a name. ProvinceModel extends it and adds its cities. Both
 * fields are writable, so options can also be built in code.
 */
package cn.alvirex.fenqi.model;

import java.io.Serializable;

/**
 * 选项对象
 */
public class BaseOptionsModel implements Serializable {
    private int id;// Number 选项ID
    private String name;// String 选项名称

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
