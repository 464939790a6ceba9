/*
 * A province is an option (ID and name) plus its cities. Each city is a plain BaseOptionsModel
 * with no nested list.
 */
package cn.alvirex.fenqi.model;

import java.util.List;

/**
 * 省
 */
public class ProvinceModel extends BaseOptionsModel {
    private List<BaseOptionsModel> cities;// array 城市

    public List<BaseOptionsModel> getCities() {
        return cities;
    }
}
