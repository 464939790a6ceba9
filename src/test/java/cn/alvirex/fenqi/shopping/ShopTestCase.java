package cn.alvirex.fenqi.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvirex.fenqi.StubTestCase;
import cn.alvirex.fenqi.TabMainActivity;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.http.parse.ParseTool;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the shopping area's tests: the stored login, and driving screens as a user does. */
abstract class ShopTestCase extends StubTestCase {

    /** Stores the stand-in's login answer for the seeded user, as LoginActivity does. */
    static void login() {
        String reply = call("POST", "users/login", "phone=13800138000&password=abc12345");
        UserApi.saveLogin(RuntimeEnvironment.getApplication(), ParseTool.parseBase(reply).getData());
    }

    static String token() {
        return UserApi.getUser(RuntimeEnvironment.getApplication()).getToken();
    }

    /** One call to the stand-in outside the app (what another screen or the backend would have done). */
    static String call(String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("fenqi.base_url") + path).openConnection();
            c.setRequestMethod(method);
            if (form != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(out);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().visible().get();
    }

    /**
     * Starts the app's main screen. The stand-in is held until the first frames are drawn, as a
     * device draws them long before any answer comes back: the tabs' fragments exist by then.
     */
    static TabMainActivity openMain() {
        synchronized (server) {
            TabMainActivity main = open(TabMainActivity.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return main;
        }
    }

    /** Starts the activity an intent names, as the system would, and shows it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The next activity that the screen started, opened. */
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from);
        }
        return open(intent);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Scrolls the list to its end, then drags it up by most of its height and lets go, as a user pulls a list up. */
    static void pullUp(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        list.setSelection(list.getCount() - 2); // the last row (the footer is not selectable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int x = view.getWidth() / 2, from = view.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int y = from; y > 0; y -= 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0, 0));
    }
}
