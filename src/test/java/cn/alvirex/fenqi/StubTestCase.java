package cn.alvirex.fenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.stub.StubServer;
import cn.alvirex.fenqi.ui.view.ClearEditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that run the app against the backend's stand-in. The stand-in is started once
 * per JVM on the address the build gives in the system property fenqi.base_url (the setting
 * Constants reads), and its state is reseeded before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestCase {

    /** The seeded user, and the password of the seeded users. */
    protected static final String PHONE = "13800138000", PASSWORD = "abc12345";

    protected static StubServer server;

    @Before
    public void startStub() {
        if (server == null) {
            server = StubServer.start(URI.create(System.getProperty("fenqi.base_url")).getPort());
        }
        server.reset();
        StubServer.chargesSucceed = false;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores the stand-in's login answer for the seeded user, as LoginActivity does. */
    protected static void login() {
        login(PHONE);
    }

    protected static void login(String phone) {
        String reply = call("POST", "users/login", "phone=" + phone + "&password=" + PASSWORD);
        UserApi.saveLogin(RuntimeEnvironment.getApplication(), ParseTool.parseBase(reply).getData());
    }

    protected static String token() {
        return UserApi.getUser(RuntimeEnvironment.getApplication()).getToken();
    }

    /**
     * One call to the stand-in (or a page it serves, by its full address) outside the app, as another
     * screen, device or browser would make it; a GET takes its query in the path.
     */
    protected static String call(String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : System.getProperty("fenqi.base_url") + path).openConnection();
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

    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity that the screen started, opened. */
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from);
        }
        return open(intent);
    }

    /** The next activity that the screen started, checked to be the expected one, opened. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return next(from);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    protected static void returnResult(Activity to, Activity finished) {
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Focuses the field (a ClearEditText) and types the text into it. */
    protected static void type(View root, int id, String text) {
        EditText edit = ((ClearEditText) root.findViewById(id)).getEditText();
        edit.requestFocus();
        edit.setText(text);
    }

    protected static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    /** Clicks the view, which must be enabled and shown, and runs what the click posted. */
    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        if (!v.isEnabled() || !v.isShown()) {
            throw new AssertionError("view " + id + " is not clickable");
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /** Taps the list's row as a user does. */
    protected static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitToast(String text) {
        waitUntil(() -> text.equals(toast()));
    }
}
