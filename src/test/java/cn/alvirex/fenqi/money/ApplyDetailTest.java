/*
 * Checks the application detail screen for two of the seeded user's installments, opened the way
 * the credit tab opens it. openDetail fetches the credits endpoint with the login token, parses
 * the page and launches ApplyDetailActivity with the matching InstallmentModel. Plan choices are
 * checked both on screen and in the server's record of the installment, which installment(id)
 * reads.
 */
package cn.alvirex.fenqi.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.InstallmentModel;
import cn.alvirex.fenqi.ui.activity.ApplyDetailActivity;
import cn.alvirex.fenqi.ui.activity.FastPayActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

/** Job: an application's detail, opened from the credit tab's list of applications. */
public class ApplyDetailTest extends MoneyTestCase {

    @Before
    public void logIn() {
        login();
    }

    @Test
    public void approvedApplicationTakesAPlanAndPaysItsDownPayment() throws Exception {
        ApplyDetailActivity detail = openDetail(2);
        // The plan grid fills from its own load, so the test waits for both plans before reading
        // the screen.
        waitUntil(() -> ((GridView) detail.findViewById(R.id.gridview)).getCount() == 2);
        assertEquals("申请成功", text(detail, R.id.apply_status_text));
        assertEquals("¥300.00", text(detail, R.id.apply_divide_money_text));
        assertEquals("未支付", text(detail, R.id.apply_divide_first_pay_text));
        // No plan has been chosen yet, so the selection layout is hidden and paying online first
        // asks for a plan.
        assertEquals(View.GONE, detail.findViewById(R.id.apply_select_layout).getVisibility());

        click(detail, R.id.apply_pay_online_layout);
        assertEquals("请先选择分期方案", toast());

        // Tapping the second plan saves it to the server as plan id 4 and shows its period count
        // and monthly amount.
        tapRow((GridView) detail.findViewById(R.id.gridview), 1);
        waitUntil(() -> detail.findViewById(R.id.apply_select_layout).getVisibility() == View.VISIBLE);
        assertEquals("6期 × ¥450.00", text(detail, R.id.apply_divide_select_text));
        assertEquals(4, installment(2).get("selected_period_plan_id").getAsInt());

        click(detail, R.id.apply_pay_online_layout);
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        FastPayActivity pay = next(detail);
        // The pay screen receives the 300.00 down payment, not the monthly amount.
        assertEquals("¥300.00", text(pay, R.id.order_pay_count_text));
    }

    @Test
    public void lentApplicationShowsItsLoanAndOffersNoPlanOrPayment() throws Exception {
        ApplyDetailActivity detail = openDetail(1);
        waitUntil(() -> ((GridView) detail.findViewById(R.id.gridview)).getCount() == 2);
        assertEquals("放款成功", text(detail, R.id.apply_status_text));
        assertEquals("张三", text(detail, R.id.apply_get_money_text));
        assertEquals("已在线支付", text(detail, R.id.apply_divide_first_pay_text));
        // A lent application hides online payment.
        assertEquals(View.GONE, detail.findViewById(R.id.apply_pay_online_layout).getVisibility());

        tapRow((GridView) detail.findViewById(R.id.gridview), 0);
        // Tapping a plan here starts nothing and leaves the saved plan id at 2.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(2, installment(1).get("selected_period_plan_id").getAsInt());
    }

    /** Opens the application as the credit tab does, with the model from the credit page's list. */
    private ApplyDetailActivity openDetail(int id) throws Exception {
        // The token is URL-encoded because it travels in the query string.
        String data = ParseTool.parseBase(call("GET", "credits?token=" + enc(token()), null)).getData();
        for (InstallmentModel model : ParseTool.parseCredit(data).getInstallments()) {
            if (model.getId() == id) {
                return launch(tab -> ApplyDetailActivity.launchActivity(tab, model));
            }
        }
        throw new AssertionError("no installment " + id);
    }

    private static JsonObject installment(int id) {
        for (JsonElement e : server.user(PHONE).getAsJsonArray("installments")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no installment " + id);
    }
}
