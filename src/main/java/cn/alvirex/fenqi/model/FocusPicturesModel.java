/*
 * Describes one carousel entry, with its image link and a jump type and data, stored and returned
 * as given.
 */
package cn.alvirex.fenqi.model;

/**
 * 轮播图对象
 */

public class FocusPicturesModel {

    private String focus;// String 轮播图链接
    /**
     * Nothing here checks jump_type or parses jump_data; interpreting them is left to callers.
     */
    private int jump_type;// Integer 轮播图跳转类型
    private String jump_data;// String 轮播图数据

    public String getFocus() {
        return focus;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }

    public int getJump_type() {
        return jump_type;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public String getJump_data() {
        return jump_data;
    }

    public void setJump_data(String jump_data) {
        this.jump_data = jump_data;
    }
}
