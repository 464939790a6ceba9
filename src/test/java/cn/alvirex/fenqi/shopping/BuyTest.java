/*
 * Tests buying from a product's detail page against the stub server. detail opens
 * ProductDetailActivity for a product id and waits until its buy button is ready. The buy tests
 * then go through FirmOrderActivity's coupon list and submit, and check the order screen, the
 * server's stored orders and the order list. StubServer.chargesSucceed decides whether the order
 * ends paid or unpaid. Two more tests cover an external link in the detail's web view, the
 * detail's removal from ActivityManage's stack, and buying while logged out.
 */
package cn.alvirex.fenqi.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.manage.ActivityManage;
import cn.alvirex.fenqi.stub.StubServer;
import cn.alvirex.fenqi.ui.activity.FirmOrderActivity;
import cn.alvirex.fenqi.ui.activity.LoginActivity;
import cn.alvirex.fenqi.ui.activity.OrderDetailActivity;
import cn.alvirex.fenqi.ui.activity.OrderListActivity;
import cn.alvirex.fenqi.ui.activity.ProductDetailActivity;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job: a product's detail, confirming the order with a coupon, creating and paying it. */
public class BuyTest extends ShopTestCase {

    private static ProductDetailActivity detail(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("intent_product_id", id);
        ProductDetailActivity detail = open(intent);
        // The buy button gets its label once the detail has loaded, so callers can read prices
        // right after.
        waitUntil(() -> "立即预约".equals(text(detail, R.id.detail_buy_btn)));
        return detail;
    }

    @Test
    public void buyingCreatesTheOrderWithTheCouponAndItStaysUnpaid() throws Exception {
        login();
        ProductDetailActivity detail = detail("1");
        assertEquals("¥500.00", text(detail, R.id.detail_first_text));
        assertEquals("尊享价: ¥19800.00", text(detail, R.id.detail_price_text));
        detail.findViewById(R.id.detail_buy_btn).performClick();

        FirmOrderActivity firm = next(detail);
        assertEquals("隐形牙齿矫正全疗程", text(firm, R.id.order_product_name_text));
        assertEquals("¥500.00", text(firm, R.id.pay_online_value_text));
        // The coupon count loads on its own, so the test waits for the one usable coupon before
        // opening the list.
        waitUntil(() -> "1张可用".equals(text(firm, R.id.order_coupon_count_text)));
        assertEquals("不使用优惠券", text(firm, R.id.order_coupon_value_text));
        firm.findViewById(R.id.order_coupon_layout).performClick();
        ListView coupons = (ListView) firm.findViewById(R.id.order_coupon_list);
        assertEquals(View.VISIBLE, coupons.getVisibility());
        tapRow(coupons, 0);
        // Choosing the 50 coupon cuts the 500.00 down payment to 450.00.
        assertEquals("新人立减券 -¥50", text(firm, R.id.order_coupon_value_text));
        assertEquals("¥450.00", text(firm, R.id.pay_total_value_text));

        firm.findViewById(R.id.pay_submit_btn).performClick();
        // Submitting finishes the confirm screen even though the charge fails here; the failure is
        // shown as a toast.
        waitUntil(firm::isFinishing);
        assertEquals("支付失败了呢,不如重试一下", toast());
        OrderDetailActivity order = next(firm);
        assertEquals("待付款", text(order, R.id.order_status_text));
        assertEquals("¥450.00", text(order, R.id.order_product_price_text));
        // The seeded user has four orders, so index 4 is the one just created; status 0 and coupon
        // id 1 mean it is unpaid and keeps the coupon.
        JsonObject created = server.user("13800138000").getAsJsonArray("orders").get(4).getAsJsonObject();
        assertEquals(0, created.get("order_status").getAsInt());
        assertEquals(1, created.get("coupon_id").getAsInt());

        OrderListActivity list = open(OrderListActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.order_list)).getRefreshableView();
        // The list's adapter wraps the order rows with header rows, so the wrapped adapter is
        // asked for row 0, which must be the new order.
        waitUntil(() -> rows.getAdapter().getCount() > 5);
        View first = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(0, null, rows);
        assertEquals("隐形牙齿矫正全疗程", text(first, R.id.order_product_name_text));
        assertEquals("待付款", text(first, R.id.order_list_status_text));
    }

    @Test
    public void whenChargesGoThroughTheNewOrderIsPaid() throws Exception {
        login();
        StubServer.chargesSucceed = true;
        ProductDetailActivity detail = detail("2");
        detail.findViewById(R.id.detail_buy_btn).performClick();
        FirmOrderActivity firm = next(detail);
        // No coupon is chosen for product 2, so the total is its full 680.00 down payment.
        assertEquals("¥680.00", text(firm, R.id.pay_total_value_text));
        firm.findViewById(R.id.pay_submit_btn).performClick();
        waitUntil(firm::isFinishing);
        OrderDetailActivity order = next(firm);
        assertEquals("已付款", text(order, R.id.order_status_text));
        assertEquals("申请退款", text(order, R.id.order_btn_buy_text));
    }

    @Test
    public void aLinkNoAppOpensIsIgnoredAndAClosedDetailLeavesTheFlow() throws Exception {
        // Makes Robolectric reject starts that no registered activity resolves, so handling the
        // link must not start anything.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ActivityController<ProductDetailActivity> screen = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("intent_product_id", "1")).setup();
        WebView web = (WebView) screen.get().findViewById(R.id.webView);
        // The web view client must claim the weixin link by returning true instead of letting the
        // web view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        screen.destroy();
        // activityStack is a private static list in ActivityManage, read by reflection; after
        // destroy the detail must be gone from it.
        Field flow = ActivityManage.class.getDeclaredField("activityStack");
        flow.setAccessible(true);
        assertFalse(((List<?>) flow.get(null)).contains(screen.get()));
    }

    @Test
    public void loggedOutBuyingLeadsToLogin() throws Exception {
        ProductDetailActivity detail = detail("1");
        detail.findViewById(R.id.detail_buy_btn).performClick();
        // Without a login, buying opens the login screen instead of the confirm screen.
        assertTrue(next(detail) instanceof LoginActivity);
    }
}
