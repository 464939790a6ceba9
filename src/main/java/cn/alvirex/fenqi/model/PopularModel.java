package cn.alvirex.fenqi.model;

/**
 * 热门排行对象
 */
public class PopularModel {
    private String name;// String 名称
    private String subtitle;// String 副标题
    private String icon;// String 图标地址
    private String link;// String 跳转链接

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
