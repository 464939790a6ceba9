/*
 * An image captcha: the picture to show, and the vcode token that is sent back together with the
 * text the user types.
 */
package cn.alvirex.fenqi.model;

/**
 * 图片验证码
 */
public class ImageCodeModel {
    private String url;// String 验证码图片地址
    private String vcode;// String 验证码标识，随用户输入的验证码一起提交

    public String getUrl() {
        return url;
    }

    public String getVcode() {
        return vcode;
    }
}
