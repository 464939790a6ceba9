/*
 * Drives the bills screen under Robolectric against the stub server. Each test logs in, opens
 * AccountActivity from a plain caller and waits for its expandable list to hold twelve month
 * groups. The repay helper expands a month, taps that month's first bill, checks the fast pay
 * screen's amount and bank, and submits. It then waits until the server has recorded a fast-pay
 * SMS for the test phone. Outcomes are read from toasts and from the server's stored user, where
 * repaidAt finds bill BILL and returns its repayed_at value.
 */
package cn.alvirex.fenqi.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.AccountAdapter;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.TradeModel;
import cn.alvirex.fenqi.stub.StubServer;
import cn.alvirex.fenqi.ui.activity.AccountActivity;
import cn.alvirex.fenqi.ui.activity.FastPayActivity;
import cn.alvirex.fenqi.ui.activity.FastPaySMSVerifyActivity;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;

/** Jobs: my bills by month, and repaying one by the fast repayment's SMS code. */
public class AccountTest extends MoneyTestCase {

    /** The seeded user's second bill: the first one not repaid yet, in the second month. */
    private static final int BILL = 102;

    private AccountActivity account;
    private ExpandableListView list;
    /**
     * Set by repay, and by the card-less test, so a test can check after the SMS step whether the
     * pay screen finishes too.
     */
    private FastPayActivity pay;

    @Before
    public void openBills() throws Exception {
        login();
        account = launch(AccountActivity::launchActivity);
        list = (ExpandableListView) account.findViewById(R.id.account_list);
        // Twelve groups means the server's bills have been parsed into months; the tests index
        // groups 0 and 1, so they need this wait first.
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 12);
    }

    @Test
    public void repayingABillSendsTheCodeAndTheStandInAnswersUnpaid() throws Exception {
        // Month 0's first bill reads as fully repaid and month 1's first bill as having an amount
        // left, which is why repay(1) reaches an unpaid bill.
        assertEquals("已还清", childNotice(0));
        assertTrue(childNotice(1).startsWith("还剩"));

        FastPaySMSVerifyActivity sms = repay(1);
        String code = server.lastSms(PHONE, StubServer.SMS_FAST_PAY);
        // Types a code sure to differ from the one sent: if the sent code is 000000 the wrong one
        // is 111111, otherwise it is 000000.
        type(sms, R.id.sms_code_edt, code.equals("000000") ? "111111" : "000000");
        click(sms, R.id.sms_submit_button);
        waitToast("亲爱的，短信验证码输入错误啦，请重新输入一下下");

        // This test does not set chargesSucceed and expects the failure toast even with the right
        // code, and the bill's repayed_at must stay 0.
        type(sms, R.id.sms_code_edt, code);
        click(sms, R.id.sms_submit_button);
        waitToast("支付失败了呢,不如重试一下");
        assertEquals(0, repaidAt());
    }

    @Test
    public void aChargeThatGoesThroughRepaysTheBillAndClosesThePayScreens() throws Exception {
        // Static flag the server reads when a charge is made; it is set before repay so that the
        // SMS submit below goes through.
        StubServer.chargesSucceed = true;
        FastPaySMSVerifyActivity sms = repay(1);
        type(sms, R.id.sms_code_edt, server.lastSms(PHONE, StubServer.SMS_FAST_PAY));
        click(sms, R.id.sms_submit_button);
        waitToast("还款成功");
        // Both the SMS screen and the fast pay screen that opened it must be finishing, so a
        // success closes the whole pay flow.
        assertTrue(sms.isFinishing() && pay.isFinishing());
        assertTrue(repaidAt() > 0);
    }

    @Test
    public void aTradeWithoutACardOpensTheCodeStepWithoutSendingACode() throws Exception {
        // A trade with an empty card_protocols list, opened straight on the fast pay screen
        // without going through the bills list.
        TradeModel trade = ParseTool.parseTrade("{\"id\": 1, \"money\": \"450.00\", \"card_protocols\": []}");
        pay = launch(c -> FastPayActivity.launchActivity(c, trade));
        click(pay, R.id.pay_submit_btn);
        FastPaySMSVerifyActivity sms = next(pay);
        type(sms, R.id.sms_code_edt, "000000");
        click(sms, R.id.sms_submit_button);
        // No SMS was recorded for the phone, so the code step opened without the server being
        // asked to send a code.
        assertNull(server.lastSms(PHONE, StubServer.SMS_FAST_PAY));
    }

    @Test
    public void amountsEndingInADotShowNoCents() {
        // Amounts such as 2215. have nothing after the dot and must still render with 00 cents.
        AccountAdapter adapter = new AccountAdapter(account, ParseTool.parseBillsList("[{\"remain_amount\": \"2215.\", \"bills\": "
                + "[{\"bill_status\": 2, \"remain_amount\": \"450.\", \"total_amount\": \"452.\", \"installment\": {}}]}]"), list);
        View group = adapter.getGroupView(0, false, null, list), child = adapter.getChildView(0, 0, true, null, list);
        // The adapter splits an amount between a whole-part view and a cents view; joined, they
        // give 2215.00 for the group, and 452.00 for the child, from total_amount rather than
        // remain_amount.
        assertEquals("2215.00", text(group, R.id.account_money_text) + text(group, R.id.account_money_float_text));
        assertEquals("452.00", text(child, R.id.account_money_text) + text(child, R.id.account_money_float_text));
    }

    /** Taps the unpaid bill of a month, goes through its trade to the fast pay screen and on to the SMS step. */
    private FastPaySMSVerifyActivity repay(int group) throws Exception {
        list.expandGroup(group);
        // Converts the month's first child to its flat position among visible rows; the
        // expandGroup above is needed for that row to exist.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        tapRow(list, flat);
        waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        pay = next(account);
        // The pay screen shows an amount in yuan and the bank card of the seeded user.
        assertTrue(text(pay, R.id.order_pay_count_text).startsWith("¥"));
        assertEquals("中国工商银行(0123)", text(pay, R.id.order_pay_bank_text));
        click(pay, R.id.pay_submit_btn);
        FastPaySMSVerifyActivity sms = next(pay);
        // Waits for the server to record the SMS, so callers can read it with lastSms right after
        // this returns.
        waitUntil(() -> server.lastSms(PHONE, StubServer.SMS_FAST_PAY) != null);
        assertNotNull(sms);
        return sms;
    }

    private String childNotice(int group) {
        // Builds the row straight from the adapter for the month's first bill, so it does not
        // depend on the group being expanded.
        View row = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
        return text(row, R.id.account_notice_text);
    }

    private static long repaidAt() {
        // Reads the server's own record of the user rather than the screen, so a change proves the
        // repayment reached the server.
        for (JsonElement b : server.user(PHONE).getAsJsonArray("bills")) {
            if (b.getAsJsonObject().get("id").getAsInt() == BILL) {
                // repayed_at is 0 while the bill is unpaid; the tests compare against 0.
                return b.getAsJsonObject().get("repayed_at").getAsLong();
            }
        }
        throw new AssertionError("no bill " + BILL);
    }
}
