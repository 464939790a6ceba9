/*
 * Bundles the home screen payload: categories, carousel pictures, the seasonal popular list with
 * its title, an optional city list, the filtered products, a new-message flag and the current city
 * id. It is a plain holder with paired getters and setters and no logic. Any list or object field
 * is null if its value was never set.
 */
package cn.alvirex.fenqi.model;

import java.util.List;

public class HomeDataModel {
    private List<CategoryModel> categories;// array 分类列表
    private List<FocusPicturesModel> focus_pictures;// array 轮播图
    private List<PopularModel> season_popular;//array 热门排行
    private String season_title;// String 热门排行标题
    /**
     * Check for null before iterating, since its note ties whether it is present to the request.
     */
    private List<CityModel> cities;//array （当没有传city_id字段时才有该字段） 城市列表
    /**
     * A single ProductsModel rather than a List, even though its note says array.
     */
    private ProductsModel products;//array 满足筛选条件的商品
    private boolean has_new_messages;//boolean 是否有新的消息

    /**
     * Has no note, unlike the other fields, and defaults to 0 when unset.
     */
    private int current_city_id;

    public List<CityModel> getCities() {
        return cities;
    }

    public void setCities(List<CityModel> cities) {
        this.cities = cities;
    }

    public List<CategoryModel> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryModel> categories) {
        this.categories = categories;
    }

    public boolean isHas_new_messages() {
        return has_new_messages;
    }

    public void setHas_new_messages(boolean has_new_messages) {
        this.has_new_messages = has_new_messages;
    }

    public List<FocusPicturesModel> getFocus_pictures() {
        return focus_pictures;
    }

    public void setFocus_pictures(List<FocusPicturesModel> focus_pictures) {
        this.focus_pictures = focus_pictures;
    }

    public String getSeason_title() {
        return season_title;
    }

    public void setSeason_title(String season_title) {
        this.season_title = season_title;
    }

    public List<PopularModel> getSeason_popular() {
        return season_popular;
    }

    public void setSeason_popular(List<PopularModel> season_popular) {
        this.season_popular = season_popular;
    }

    public ProductsModel getProducts() {
        return products;
    }

    public void setProducts(ProductsModel products) {
        this.products = products;
    }

    public int getCurrent_city_id() {
        return current_city_id;
    }

    public void setCurrent_city_id(int current_city_id) {
        this.current_city_id = current_city_id;
    }
}
