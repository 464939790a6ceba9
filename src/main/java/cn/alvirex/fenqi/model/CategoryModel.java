package cn.alvirex.fenqi.model;

/**
 * 分类对象
 */
public class CategoryModel {
    private int id;// Number 分类ID
    private String name;// String 分类名称
    private String subtitle;// String 副标题
    private String cover_url;// String 封面图
    private String big_cover_url;// String 大封面图
    private int background_color;// Number 背景色 ARGB

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getBig_cover_url() {
        return big_cover_url;
    }

    public int getBackground_color() {
        return background_color;
    }
}
