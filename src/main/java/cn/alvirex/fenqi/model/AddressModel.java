/*
 * Holds one delivery address: recipient, phone, street text, the joined province/city/district
 * text with the three region IDs, and whether it is the default. It is Serializable, so an
 * instance can be placed in an Intent or Bundle whole.
 */
package cn.alvirex.fenqi.model;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressModel implements Serializable {
    /**
     * id, province_id, city_id and is_default have no setters, so other code can only read them.
     */
    private int id;// Number 地址ID
    private String name;// String 收货人
    private String mobile;// String 手机号
    private String address;// String 详细地址
    /**
     * provinceAndMore is only display text. setProvinceAndMore does not touch the three region IDs
     * below, so keep them matching by hand.
     */
    private String provinceAndMore;// String 省市区
    private String province_id;// String 省ID
    private String city_id;// String 市ID
    private String district_id;// String 区ID
    private boolean is_default;// boolean 是否默认地址

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvinceAndMore() {
        return provinceAndMore;
    }

    public void setProvinceAndMore(String provinceAndMore) {
        this.provinceAndMore = provinceAndMore;
    }

    public String getProvince_id() {
        return province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getDistrict_id() {
        return district_id;
    }

    /**
     * District is the only region ID with a setter. Changing it leaves province_id and city_id as
     * they were.
     */
    public void setDistrict_id(String district_id) {
        this.district_id = district_id;
    }

    public boolean isIs_default() {
        return is_default;
    }
}
