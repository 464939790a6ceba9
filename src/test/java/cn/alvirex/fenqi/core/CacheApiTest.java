/*
 * Checks the two caches the app keeps through its Context: the login saved by UserApi and the
 * notice saved by SystemApi. Each test feeds raw JSON in and reads back the parsed models and
 * flags, starting from nothing cached.
 */
package cn.alvirex.fenqi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.alvirex.fenqi.api.SystemApi;
import cn.alvirex.fenqi.api.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheApiTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void loginIsACachedUserWithAToken() {
        assertFalse(UserApi.isLogin(c));
        assertNull(UserApi.getLogin(c));

        // The user object and coupon_count sit at different levels; getUser reads the user,
        // getLogin the whole answer.
        UserApi.saveLogin(c, "{\"user\":{\"uid\":7,\"token\":\"t1\",\"nickname\":\"n\"},\"coupon_count\":2}");
        assertTrue(UserApi.isLogin(c));
        assertEquals(7, UserApi.getUser(c).getUid());
        assertEquals(2, UserApi.getLogin(c).getCoupon_count());

        // A cached user with an empty token counts as logged out.
        UserApi.saveLogin(c, "{\"user\":{\"uid\":7,\"token\":\"\"}}");
        assertFalse(UserApi.isLogin(c));

        UserApi.saveLogin(c, "{\"user\":{\"uid\":7,\"token\":\"t1\"}}");
        // logout clears the user and the whole login, not just the flag.
        UserApi.logout(c);
        assertFalse(UserApi.isLogin(c));
        assertNull(UserApi.getUser(c));
        assertNull(UserApi.getLogin(c));
    }

    @Test
    public void noticeShowsUntilClosedOrExpired() {
        assertFalse(SystemApi.isShowNotice(c));
        assertNull(SystemApi.getNotice(c));

        // One hour ahead, 3,600,000 ms, so the notice has not expired.
        long future = System.currentTimeMillis() + 3600000L;
        SystemApi.saveNotice(c, "{\"exist\":true,\"notice\":\"hi\",\"expires_at\":" + future + "}");
        assertTrue(SystemApi.isShowNotice(c));
        assertEquals("hi", SystemApi.getNotice(c).getNotice());

        SystemApi.closeNotice(c);
        assertFalse(SystemApi.isShowNotice(c));
        // a newly saved notice shows again after an earlier one was closed
        SystemApi.saveNotice(c, "{\"exist\":true,\"notice\":\"new\",\"expires_at\":" + future + "}");
        assertTrue(SystemApi.isShowNotice(c));

        // An expires_at one second in the past hides even a freshly saved notice.
        SystemApi.saveNotice(c, "{\"exist\":true,\"notice\":\"old\",\"expires_at\":"
                + (System.currentTimeMillis() - 1000L) + "}");
        assertFalse(SystemApi.isShowNotice(c));
    }
}
