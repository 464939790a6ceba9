package cn.alvirex.fenqi.credit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.AdapterView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.StubTestCase;
import cn.alvirex.fenqi.ui.activity.BankListActivity;
import cn.alvirex.fenqi.ui.activity.BindBankActivity;
import cn.alvirex.fenqi.ui.activity.CityActivity;
import cn.alvirex.fenqi.ui.activity.SelectActivity;

import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers of the credit area's tests: the stand-in's record, and the pickers and pages the steps open. */
abstract class CreditTestCase extends StubTestCase {

    /** The seeded user with every step done, and the new user with none. */
    static final String DONE = "13800138000", NEW = "13800138001";

    /** The user's credit record as the stand-in holds it. */
    static JsonObject record(String phone) {
        return server.user(phone).getAsJsonObject("credit");
    }

    /** Taps a row of a picker list that the screen opened (and a month for the year pickers), and returns its choice. */
    static void pick(Activity screen, int rowId, int position, int... month) {
        click(screen, rowId);
        Activity picker = next(screen, SelectActivity.class);
        tapRow((AdapterView<?>) picker.findViewById(R.id.listview), position);
        if (month.length > 0) {
            tapRow((AdapterView<?>) picker.findViewById(R.id.month_listview), month[0]);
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
            tapRow(view, list == R.id.county_listview ? county : 0);
        }
        returnResult(screen, city);
    }

    /** Picks the bank at the position in the bank list the row opens, and returns it. */
    static void pickBank(Activity screen, int position) {
        click(screen, R.id.info_bank_layout);
        Activity banks = next(screen, BankListActivity.class);
        AdapterView<?> list = (AdapterView<?>) banks.findViewById(R.id.bank_list);
        waitUntil(() -> list.getCount() > 0);
        tapRow(list, position);
        returnResult(screen, banks);
    }

    /**
     * Binds the card on the binding page the row opens. Robolectric's WebView loads nothing, so the
     * test plays its part: it follows the stand-in page's link and finishes the page it leads to.
     */
    static void bind(Activity screen) {
        click(screen, R.id.info_bind_bank_layout);
        Activity page = next(screen, BindBankActivity.class);
        String html = call("GET", page.getIntent().getStringExtra("intent_url_key"), null);
        Matcher link = Pattern.compile("id=\"result\" href=\"([^\"]*)\"").matcher(html);
        link.find();
        String result = link.group(1).replace("&amp;", "&");
        call("GET", result, null);
        WebView web = (WebView) page.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, result);
        returnResult(screen, page);
    }
}
