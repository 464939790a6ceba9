package cn.alvirex.fenqi.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.alvirex.fenqi.StubTestCase;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.ui.view.ClearEditText;

import com.google.gson.JsonObject;
import com.tencent.stat.StatService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account area's tests: driving the screens as a user does, and the stand-in's side. */
abstract class AccountTestCase extends StubTestCase {

    static final String PHONE = "13800138000";
    static final String PASSWORD = "abc12345";

    /** Stores the stand-in's login answer for the seeded user, as LoginActivity does. */
    static void login() {
        login(PHONE);
    }

    static void login(String phone) {
        String reply = call("POST", "users/login", "phone=" + phone + "&password=" + PASSWORD);
        UserApi.saveLogin(RuntimeEnvironment.getApplication(), ParseTool.parseBase(reply).getData());
    }

    /** Status of a login to the stand-in with these credentials, made outside the app. */
    static int loginStatus(String phone, String password) {
        return ParseTool.parseBase(call("POST", "users/login", "phone=" + phone + "&password=" + password)).getStatus();
    }

    /** One call to the stand-in outside the app (what another screen or device would do); GET takes its query in the path. */
    static String call(String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("fenqi.base_url") + path).openConnection();
            c.setRequestMethod(method);
            if (method.equals("POST")) {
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
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the activity the screen asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** Focuses the field and types the text into it. */
    static void type(View root, int id, String text) {
        EditText edit = ((ClearEditText) root.findViewById(id)).getEditText();
        edit.requestFocus();
        edit.setText(text);
    }

    static void click(View root, int id) {
        View v = root.findViewById(id);
        if (!v.isEnabled() || !v.isShown()) {
            throw new AssertionError("view " + id + " is not clickable");
        }
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) {
        waitUntil(() -> text.equals(toast()));
    }

    /** Waits until the code picture is shown, and reads its code from the stand-in (the user reads the picture). */
    static String imageCode(View root, int imageId) {
        ImageView image = root.findViewById(imageId);
        waitUntil(() -> image.getDrawable() != null);
        synchronized (server) {
            if (server.imageCodes.size() != 1) {
                throw new AssertionError("image codes: " + server.imageCodes);
            }
            return server.imageCodes.values().iterator().next();
        }
    }

    /** What the analytics stand-in recorded last ("begin|page", "end|page", ...). */
    static String lastTracked() {
        return StatService.RECORDS.get(StatService.RECORDS.size() - 1);
    }

    static String sms(String phone, int type) {
        waitUntil(() -> server.lastSms(phone, type) != null);
        return server.lastSms(phone, type);
    }

    static JsonObject standInUser(String phone) {
        synchronized (server) {
            return server.user(phone);
        }
    }
}
