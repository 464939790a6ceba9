/*
 * Drives the order list, order detail and refund screens while logged in, and checks both what
 * each screen shows and what the server's record of the user's orders then holds. The helpers read
 * the pull-to-refresh list through its wrapped adapter, so positions and counts are the orders'
 * own, without the header and footer rows the list adds. openList starts every list test from the
 * logged-in user's four orders, and the operations test reuses row positions, so its steps must
 * keep their order.
 */
package cn.alvirex.fenqi.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.ui.activity.OrderDetailActivity;
import cn.alvirex.fenqi.ui.activity.OrderListActivity;
import cn.alvirex.fenqi.ui.activity.RefundActivity;
import cn.alvirex.fenqi.ui.activity.RefundSuccessActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job: my orders, their operations (cancel, delete, refund, cancel refund) and an order's detail. */
public class OrderTest extends ShopTestCase {

    /**
     * The ListView inside the pull-to-refresh wrapper, whose adapter is a HeaderViewListAdapter
     * around the app's own adapter.
     */
    private static ListView rows(OrderListActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.order_list)).getRefreshableView();
    }

    /**
     * Counts only the app's rows, because the wrapped adapter leaves out the header and footer.
     */
    private static int count(OrderListActivity list) {
        return ((HeaderViewListAdapter) rows(list).getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Builds a new view for the row with no recycled view, so texts come from the current data;
     * the tests click children of this view and expect the operation to reach the server.
     */
    private static View row(OrderListActivity list, int position) {
        return ((HeaderViewListAdapter) rows(list).getAdapter()).getWrappedAdapter().getView(position, null, rows(list));
    }

    /** The stand-in's order, or null when it is gone. */
    private static JsonObject order(int id) {
        // Reads the server's own record for this phone number, so an operation's effect is seen
        // without going through the app.
        for (JsonElement o : server.user("13800138000").getAsJsonArray("orders")) {
            if (o.getAsJsonObject().get("id").getAsInt() == id) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Throws a NullPointerException once the order is gone, so it is only called for orders that
     * still exist.
     */
    private static int status(int id) {
        return order(id).get("order_status").getAsInt();
    }

    /** Taps the list's row and waits until the detail it opens has loaded its order again. */
    private static OrderDetailActivity openDetail(OrderListActivity list, int position) throws Exception {
        tapRow(rows(list), position);
        OrderDetailActivity detail = next(list);
        // The detail's loading view turns GONE once its order has answered; texts read before then
        // may not be filled yet.
        waitUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
        return detail;
    }

    private static OrderListActivity openList() {
        login();
        OrderListActivity list = open(OrderListActivity.class);
        // Four is how many orders the logged-in user starts with, so callers can rely on rows 0 to
        // 3.
        waitUntil(() -> count(list) == 4);
        return list;
    }

    @Test
    public void ordersAreCancelledDeletedRefundedAndTheirRefundCancelled() throws Exception {
        OrderListActivity list = openList();
        // Row 0 awaits payment; the wait needs both the server's status 4 and the row's
        // 'transaction closed' text, since the row changes only after the server answers.
        assertEquals("待付款", text(row(list, 0), R.id.order_list_status_text));
        row(list, 0).findViewById(R.id.order_list_delete_text).performClick();
        waitUntil(() -> status(1) == 4 && "交易关闭".equals(text(row(list, 0), R.id.order_list_status_text)));

        // Deleting the last row (order 4) leaves rows 0 to 2 where they were, which the steps
        // below rely on.
        assertEquals("删除订单", text(row(list, 3), R.id.order_list_btn_text));
        row(list, 3).findViewById(R.id.order_list_btn_text).performClick();
        waitUntil(() -> count(list) == 3);
        assertNull(order(4));

        // Row 2 is under refund; cancelling it returns the row to 'paid' and the server's status
        // to 1.
        assertEquals("取消退款", text(row(list, 2), R.id.order_list_btn_text));
        row(list, 2).findViewById(R.id.order_list_btn_text).performClick();
        waitUntil(() -> "已付款".equals(text(row(list, 2), R.id.order_list_status_text)));
        assertEquals(1, status(3));

        // Row 1 is paid: its button opens the refund screen with the order's amount shown with a
        // currency sign.
        row(list, 1).findViewById(R.id.order_list_btn_text).performClick();
        RefundActivity refund = next(list);
        assertEquals("¥680.00", text(refund, R.id.refund_count_text));
        ListView reasons = (ListView) refund.findViewById(R.id.listView);
        // The five reasons load asynchronously; pressing refund before one is chosen only toasts
        // 'please choose a refund reason'.
        waitUntil(() -> reasons.getCount() == 5);
        refund.findViewById(R.id.refund_btn_text).performClick();
        assertEquals("请选择退款原因", toast());
        tapRow(reasons, 1);
        // A fresh view of the tapped row shows the chosen reason and the selected icon, which
        // Robolectric's drawable shadow reports by resource id.
        View chosen = reasons.getAdapter().getView(1, null, reasons);
        assertEquals("买多了或买错了", text(chosen, R.id.item_name));
        assertEquals(R.drawable.icon_selected, shadowOf(((ImageView) chosen.findViewById(R.id.selectImage)).getDrawable()).getCreatedFromResId());
        // With a reason chosen the screen sends the refund and finishes; the server then holds
        // status 6 and reason id 2 for the tapped position 1.
        refund.findViewById(R.id.refund_btn_text).performClick();
        waitUntil(refund::isFinishing);
        assertEquals(6, status(2));
        assertEquals(2, order(2).get("refund_reason_id").getAsInt());
        // The success screen shows the amount without the currency sign and the refund going back
        // the original way.
        RefundSuccessActivity success = next(refund);
        assertEquals("680.00", text(success, R.id.order_refund_count_text));
        assertEquals("原路返回", text(success, R.id.order_refund_account_text));
    }

    @Test
    public void pullingUpLoadsTheNextPageAndAnOperationReloadsFromTheFirst() {
        // Eight more orders on top of the user's four make twelve: the first page shows ten,
        // pulling up adds the last two, and after that the list's mode is DISABLED.
        login();
        for (int i = 0; i < 8; i++) {
            // Each POST creates an order for product 2 for the user the token belongs to.
            call("POST", "orders", "token=" + token() + "&product_id=2");
        }
        OrderListActivity list = open(OrderListActivity.class);
        PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.order_list);
        waitUntil(() -> count(list) == 10);
        pullUp(view);
        waitUntil(() -> count(list) == 12);
        assertEquals(PullToRefreshBase.Mode.DISABLED, view.getMode());

        // An operation on any row reloads from page one: the count falls back to ten and pulling
        // up is offered again.
        row(list, 0).findViewById(R.id.order_list_delete_text).performClick();
        waitUntil(() -> "交易关闭".equals(text(row(list, 0), R.id.order_list_status_text)));
        waitUntil(() -> count(list) == 10 && view.getMode() == PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Test
    public void aFailedLoadShowsTheErrorAndItsRetryLoadsAgain() {
        login();
        JsonObject user = server.user("13800138000");
        // Removing the orders array makes the list's load fail so the retry button shows; adding
        // the same array back before the retry lets the second load return the four orders and
        // hide the error view.
        JsonElement orders = user.remove("orders");
        OrderListActivity list = open(OrderListActivity.class);
        View retry = list.findViewById(R.id.status_button);
        waitUntil(retry::isShown);
        user.add("orders", orders);
        retry.performClick();
        waitUntil(() -> count(list) == 4);
        assertEquals(View.GONE, list.findViewById(R.id.status_view).getVisibility());
    }

    @Test
    public void aRefusedRefundTellsTheUser() throws Exception {
        login();
        // Opens the refund screen directly with the amount and order id as string extras; the
        // server refuses the refund for order 1, so the screen toasts 'save failed, please retry
        // later' and the order keeps status 0.
        RefundActivity refund = open(new Intent(RuntimeEnvironment.getApplication(), RefundActivity.class)
                .putExtra("extra_intent_key_money", "300.00").putExtra("extra_intent_key_order_id", "1"));
        ListView reasons = (ListView) refund.findViewById(R.id.listView);
        waitUntil(() -> reasons.getCount() == 5);
        tapRow(reasons, 0);
        refund.findViewById(R.id.refund_btn_text).performClick();
        waitToast("保存失败，请稍后重试");
        assertEquals(0, status(1));
    }

    @Test
    public void theDetailShowsTheOrderWithTheListsOperations() throws Exception {
        OrderListActivity list = openList();
        // tapRow taps the ListView, whose position 0 is the header, so position 1 is the first
        // order, order 1.
        OrderDetailActivity detail = openDetail(list, 1);
        assertEquals("1", text(detail, R.id.order_id_text));
        assertEquals("全切双眼皮", text(detail, R.id.order_product_name_text));
        // Order 1 awaits payment, so the buy button reads 'pay'; the payment fails with a toast
        // and the order still awaits payment.
        assertEquals("付款", text(detail, R.id.order_btn_buy_text));
        detail.findViewById(R.id.order_btn_buy_text).performClick();
        waitToast("支付失败了呢,不如重试一下");
        assertEquals("待付款", text(detail, R.id.order_status_text));

        assertEquals("取消订单", text(detail, R.id.order_btn_improve_text));
        // Cancelling closes the order and hides the cancel button; pressing the buy button again
        // deletes it, which finishes the detail and removes order 1 from the server.
        detail.findViewById(R.id.order_btn_improve_text).performClick();
        waitUntil(() -> "交易关闭".equals(text(detail, R.id.order_status_text)));
        assertEquals(View.GONE, detail.findViewById(R.id.order_btn_improve_text).getVisibility());
        detail.findViewById(R.id.order_btn_buy_text).performClick();
        waitUntil(detail::isFinishing);
        assertNull(order(1));

        // Position 3 opens order 3, under refund: cancelling the refund turns the same button into
        // 'apply for refund', which starts the refund screen with the order id as a string extra.
        OrderDetailActivity refunding = openDetail(list, 3);
        assertEquals("取消退款", text(refunding, R.id.order_btn_buy_text));
        refunding.findViewById(R.id.order_btn_buy_text).performClick();
        waitUntil(() -> "申请退款".equals(text(refunding, R.id.order_btn_buy_text)));
        refunding.findViewById(R.id.order_btn_buy_text).performClick();
        Intent refund = shadowOf(refunding).getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals("3", refund.getStringExtra("extra_intent_key_order_id"));
    }
}
