package cn.alvirex.fenqi.model;

import java.io.Serializable;

/**
 * 城市对象
 */
public class CityModel implements Serializable {
    private int id;// Number 城市ID
    /**
     * Defaults to 全国 (the whole country) until a city is set.
     */
    private String name = "全国";// String 城市名称
    private String province_id;// String 省ID
    private String city_id;// String 市ID
    private String district_id;// String 区ID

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

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public void setDistrict_id(String district_id) {
        this.district_id = district_id;
    }
}
