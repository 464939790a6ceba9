/*
 * Stores the login response JSON in local storage and works out the user and login state from it
 * on each call. saveLogin writes the JSON, and getLogin and getUser parse it again every time.
 * logout overwrites it with an empty string, after which both getters return null.
 */
package cn.alvirex.fenqi.api;

import android.content.Context;
import android.text.TextUtils;

import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.LoginModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.utils.CacheUtils;

/**
 * 该类含有所以与用户有关api
 */
public class UserApi {

    /**
     * 定义本地缓存相关变量
     */
    private static final String KEY_USER_JSON_CACHE = "key_user_json_cache";

    public static boolean isLogin(Context c) {
        UserModel user = getUser(c);
        // A cached user counts as logged in only when its token is non-empty.
        return user != null && !TextUtils.isEmpty(user.getToken());
    }

    public static UserModel getUser(Context c) {
        String json = CacheUtils.getStringValue(c, KEY_USER_JSON_CACHE);
        UserModel user = null;
        // An empty or missing JSON, or one that parses to no login, gives a null user.
        if (!TextUtils.isEmpty(json)) {
            LoginModel loginModel = ParseTool.parseLoginModel(json);
            if (loginModel != null) {
                user = loginModel.getUser();
            }
        }
        return user;
    }

    public static void saveLogin(Context c, String json) {
        CacheUtils.saveValue(c, KEY_USER_JSON_CACHE, json);
    }

    public static LoginModel getLogin(Context c) {
        String json = CacheUtils.getStringValue(c, KEY_USER_JSON_CACHE);
        return !TextUtils.isEmpty(json) ? ParseTool.parseLoginModel(json) : null;
    }

    public static void logout(Context c) {
        CacheUtils.saveValue(c, KEY_USER_JSON_CACHE, "");
    }
}
