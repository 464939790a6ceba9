package cn.alvirex.fenqi.money;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.StubTestCase;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.http.parse.ParseTool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the money area's tests: the stored login, and driving screens as a user does. */
abstract class MoneyTestCase extends StubTestCase {

    static final String PHONE = "13800138000";

    /** Stores the stand-in's login answer for the seeded user, as LoginActivity does. */
    static void login() {
        String reply = call("POST", "users/login", "phone=" + PHONE + "&password=abc12345");
        UserApi.saveLogin(RuntimeEnvironment.getApplication(), ParseTool.parseBase(reply).getData());
    }

    static String token() {
        return UserApi.getUser(RuntimeEnvironment.getApplication()).getToken();
    }

    /** One call to the stand-in outside the app (setting up what an earlier screen would have done). */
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

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity an intent names, as the system would, and shows it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().visible().get();
    }

    /** Opens the screen that a caller's launchActivity starts, from a plain screen in the caller's place. */
    static <T extends Activity> T launch(Consumer<Activity> launcher) throws ClassNotFoundException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.accept(caller);
        return next(caller);
    }

    /** The next activity that the screen started, opened. */
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from);
        }
        return open(intent);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void type(View parent, String text) {
        ((EditText) parent.findViewById(R.id.view_clean_edit)).setText(text);
    }

    static void type(Activity a, int clearEditId, String text) {
        type(a.findViewById(clearEditId), text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }
}
