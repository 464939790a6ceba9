/*
 * Holds the login response: the user object, a coupon count and a new-messages flag, all stored
 * and returned without logic.
 */
package cn.alvirex.fenqi.model;

public class LoginModel {
    private UserModel user;//object 用户信息

    /**
     * Has no note; it is an int that stays 0 until set, so 0 cannot be told apart from never set.
     */
    private int coupon_count;
    private boolean has_new_messages;// boolean 用户是否有新消息

    public boolean isHas_new_messages() {
        return has_new_messages;
    }

    public void setHas_new_messages(boolean has_new_messages) {
        this.has_new_messages = has_new_messages;
    }

    public int getCoupon_count() {
        return coupon_count;
    }

    public void setCoupon_count(int coupon_count) {
        this.coupon_count = coupon_count;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }
}
