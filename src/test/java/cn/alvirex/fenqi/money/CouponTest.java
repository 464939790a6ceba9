/*
 * Tests the coupon screen against the stub server: after login it waits for the three seeded
 * coupons, then redeems codes through the code field and the exchange button. A success shows as a
 * fourth row plus a toast, and a refused code shows only as a toast.
 */
package cn.alvirex.fenqi.money;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.ui.activity.CouponActivity;

import org.junit.Test;

/** Job: my coupons, and redeeming a code for one. */
public class CouponTest extends MoneyTestCase {

    @Test
    public void couponsShowAndARedeemedCodeAddsOne() throws Exception {
        login();
        CouponActivity coupons = launch(CouponActivity::launchActivity);
        ListView list = (ListView) coupons.findViewById(R.id.coupon_listView);
        waitUntil(() -> list.getCount() == 3);
        // Rows are built straight from the adapter to read each coupon's status text.
        assertEquals("已过期", status(list, 0));
        assertEquals("已使用", status(list, 1));

        type(coupons, R.id.coupon_code_edt, "FQ50OFF");
        click(coupons, R.id.coupon_exchange_btn);
        waitUntil(() -> list.getCount() == 4);
        assertEquals("兑换成功", toast());
        // The redeemed coupon appears at row 0 and, since it is usable, its status text is
        // invisible.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("新人立减券", text(row, R.id.coupon_title_text));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.coupon_status_text).getVisibility());
    }

    @Test
    public void wrongOrUsedCodeIsRefused() throws Exception {
        login();
        CouponActivity coupons = launch(CouponActivity::launchActivity);
        ListView list = (ListView) coupons.findViewById(R.id.coupon_listView);
        waitUntil(() -> list.getCount() == 3);

        type(coupons, R.id.coupon_code_edt, "NOSUCHCODE");
        click(coupons, R.id.coupon_exchange_btn);
        waitToast("亲爱的，兑换码错误了");

        // Redeems FQ100OFF through the API first, so the screen's own attempt meets an already
        // used code.
        call("POST", "coupons/exchange", "token=" + token() + "&code=FQ100OFF");
        type(coupons, R.id.coupon_code_edt, "FQ100OFF");
        click(coupons, R.id.coupon_exchange_btn);
        waitToast("亲爱的，兑换码已经使用了");
    }

    private static String status(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.coupon_status_text);
    }
}
