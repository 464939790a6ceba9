/*
 * Keeps app-wide settings in local storage through CacheUtils: the cached notice JSON with a show
 * flag, and the default city's name and id. saveNotice stores a notice and turns the flag on.
 * isShowNotice parses the cached notice, clears the flag once the notice's expiry has passed, and
 * then reports the flag. Closing the notice and expiry therefore both hide it until a new notice
 * is saved.
 */
package cn.alvirex.fenqi.api;

import android.content.Context;
import android.text.TextUtils;

import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.CityModel;
import cn.alvirex.fenqi.model.NoticeModel;
import cn.alvirex.fenqi.utils.CacheUtils;

public class SystemApi {

    /**
     * 定义本地缓存相关变量
     */
    private static final String KEY_CACHE_CITY_DEFAULT_NAME = "key_cache_city_default_name";
    private static final String KEY_CACHE_CITY_DEFAULT_ID = "key_cache_city_default_id";
    /**
     * 定义本地缓存通知相关
     */
    private static final String KEY_CACHE_NOTICE_SHOW = "key_cache_notice_show";
    private static final String KEY_CACHE_NOTICE_JSON = "key_cache_notice_json";

    public static boolean isShowNotice(Context c) {
        NoticeModel notice = getNotice(c);
        if (notice == null) {
            return false;
        } else {
            // Expiry is compared with the current time in milliseconds, so expires_at is read as
            // epoch milliseconds. Only the flag is cleared here; the notice JSON stays cached.
            if (System.currentTimeMillis() > notice.getExpires_at()) {
                closeNotice(c);
            }
            return CacheUtils.getBooleanValue(c, KEY_CACHE_NOTICE_SHOW);
        }
    }

    public static void closeNotice(Context c) {
        CacheUtils.saveValue(c, KEY_CACHE_NOTICE_SHOW, false);
    }

    /**
     * Returns null when no JSON is cached. Otherwise it returns whatever ParseTool builds from the
     * JSON.
     */
    public static NoticeModel getNotice(Context c) {
        String json = CacheUtils.getStringValue(c, KEY_CACHE_NOTICE_JSON);
        return !TextUtils.isEmpty(json) ? ParseTool.parseNoticeModel(json) : null;
    }

    public static void saveNotice(Context c, String json) {
        CacheUtils.saveValue(c, KEY_CACHE_NOTICE_JSON, json);
        // Saving always sets the flag back to true, so a new notice shows even after an earlier
        // one was closed.
        CacheUtils.saveValue(c, KEY_CACHE_NOTICE_SHOW, true);
    }


    /**
     * 保存当前定位
     * @param c
     * @param city
     */
    public static void saveCity(Context c, CityModel city) {
        // A null city leaves the previously saved name and id in place.
        if (city != null) {
            CacheUtils.saveValue(c, KEY_CACHE_CITY_DEFAULT_NAME, city.getName());
            CacheUtils.saveValue(c, KEY_CACHE_CITY_DEFAULT_ID, city.getId());
        }
    }

    /**
     * 获取定位
     * @param c
     * @return
     */
    public static CityModel getCity(Context c) {
        // Always returns a new model, never null. The name is set only when a non-empty one is
        // cached, and the id is whatever CacheUtils returns for its key.
        CityModel city = new CityModel();
        if (!TextUtils.isEmpty(CacheUtils.getStringValue(c, KEY_CACHE_CITY_DEFAULT_NAME))) {
            city.setName(CacheUtils.getStringValue(c, KEY_CACHE_CITY_DEFAULT_NAME));
        }
        city.setId(CacheUtils.getIntValue(c, KEY_CACHE_CITY_DEFAULT_ID));
        return city;
    }

}
