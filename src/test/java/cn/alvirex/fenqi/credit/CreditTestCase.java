package cn.alvirex.fenqi.credit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.StubTestCase;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.ui.activity.BankListActivity;
import cn.alvirex.fenqi.ui.activity.BindBankActivity;
import cn.alvirex.fenqi.ui.activity.CityActivity;
import cn.alvirex.fenqi.ui.activity.SelectActivity;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the credit area's tests: the stored login, the stand-in's record, and driving screens. */
abstract class CreditTestCase extends StubTestCase {

    /** The seeded user with every step done, and the new user with none. */
    static final String DONE = "13800138000", NEW = "13800138001";

    /** Stores the stand-in's login answer, as LoginActivity does. */
    static void login(String phone) {
        String reply = get("POST", "users/login?phone=" + phone + "&password=abc12345");
        UserApi.saveLogin(RuntimeEnvironment.getApplication(), ParseTool.parseBase(reply).getData());
    }

    /** One plain call to the stand-in (or any page it serves), as a browser would make it. */
    static String get(String method, String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : System.getProperty("fenqi.base_url") + url).openConnection();
            c.setRequestMethod(method);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(out);
            }
            return out.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The user's credit record as the stand-in holds it. */
    static JsonObject record(String phone) {
        return server.user(phone).getAsJsonObject("credit");
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the next screen that the given one started, checking which it is. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return open(intent);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity to, Activity finished) {
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps a row of a picker list that the screen opened (and a month for the year pickers), and returns its choice. */
    static void pick(Activity screen, int rowId, int position, int... month) {
        click(screen, rowId);
        Activity picker = next(screen, SelectActivity.class);
        tap((AdapterView<?>) picker.findViewById(R.id.listview), position);
        if (month.length > 0) {
            tap((AdapterView<?>) picker.findViewById(R.id.month_listview), month[0]);
        }
        returnResult(screen, picker);
    }

    /** Picks province 0, city 0 and the given county in the region picker the row opens, and returns it. */
    static void pickRegion(Activity screen, int rowId, int county) {
        click(screen, rowId);
        Activity city = next(screen, CityActivity.class);
        for (int list : new int[]{R.id.listview, R.id.city_listview, R.id.county_listview}) {
            AdapterView<?> view = (AdapterView<?>) city.findViewById(list);
            waitUntil(() -> view.getCount() > 0);
            tap(view, list == R.id.county_listview ? county : 0);
        }
        returnResult(screen, city);
    }

    /** Picks the bank at the position in the bank list the row opens, and returns it. */
    static void pickBank(Activity screen, int position) {
        click(screen, R.id.info_bank_layout);
        Activity banks = next(screen, BankListActivity.class);
        AdapterView<?> list = (AdapterView<?>) banks.findViewById(R.id.bank_list);
        waitUntil(() -> list.getCount() > 0);
        tap(list, position);
        returnResult(screen, banks);
    }

    /**
     * Binds the card on the binding page the row opens. Robolectric's WebView loads nothing, so the
     * test plays its part: it follows the stand-in page's link and finishes the page it leads to.
     */
    static void bind(Activity screen) {
        click(screen, R.id.info_bind_bank_layout);
        Activity page = next(screen, BindBankActivity.class);
        String html = get("GET", page.getIntent().getStringExtra("intent_url_key"));
        Matcher link = Pattern.compile("id=\"result\" href=\"([^\"]*)\"").matcher(html);
        link.find();
        String result = link.group(1).replace("&amp;", "&");
        get("GET", result);
        WebView web = (WebView) page.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, result);
        returnResult(screen, page);
    }

    static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void type(Activity a, int clearEditId, String text) {
        ((EditText) a.findViewById(clearEditId).findViewById(R.id.view_clean_edit)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
