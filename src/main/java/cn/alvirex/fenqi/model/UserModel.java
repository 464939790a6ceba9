package cn.alvirex.fenqi.model;

/**
 * 用户对象
 */
public class UserModel {
    private int uid;// Number 用户ID
    private String token;// String 登录令牌
    private String nickname;// String 昵称
    /**
     * A full URL, or a path relative to the server's base URL.
     */
    private String avatar_url;// String 头像地址
    private String mobile_number;// String 手机号
    private int sex;// Number 性别 1男 2女

    public int getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public int getSex() {
        return sex;
    }
}
