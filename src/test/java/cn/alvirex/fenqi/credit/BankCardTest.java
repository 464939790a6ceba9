/*
 * Drives the bank-card step for the new user through the CreditTestCase helpers. fill types the
 * holder, number, branch and phone and picks the bank; bind goes through the binding page; Next
 * then sends the step. Each test reads the server's record to see what was stored. The card must
 * be bound before Next, otherwise the screen refuses with a toast.
 */
package cn.alvirex.fenqi.credit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.ui.activity.BankCardActivity;
import cn.alvirex.fenqi.ui.activity.BindBankActivity;
import cn.alvirex.fenqi.ui.activity.ContactsActivity;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 4: step 3, the bank card picked, bound on the card gateway's page and sent. */
public class BankCardTest extends CreditTestCase {

    /**
     * The screen under test, opened fresh for each test after logging in as the new user.
     */
    private Activity card;

    @Before
    public void openStep() {
        login(NEW);
        card = open(new Intent(RuntimeEnvironment.getApplication(), BankCardActivity.class));
    }

    private void fill(String number) {
        type(card, R.id.info_bank_man_edt, "王五");
        type(card, R.id.info_bank_card_number_edt, number);
        // Row 1 of the bank list is the bank whose id, as stored, is 2.
        pickBank(card, 1);
        type(card, R.id.info_bank_name_edt, "望京支行");
        // The card's phone is the new user's own number.
        type(card, R.id.info_bank_phone_edt, NEW);
    }

    @Test
    public void boundCardIsSentThenStepFourOpens() {
        fill("6222021001116245702");
        assertEquals("中国建设银行", text(card, R.id.info_bank_text));
        bind(card);
        // Once binding succeeds, the label shows the bound number with a suffix.
        assertEquals("6222021001116245702（已绑定）", text(card, R.id.info_bind_bank_text));
        click(card, R.id.info_next_btn);
        // Sending is asynchronous, so the test waits for the next screen to start before reading
        // the record.
        waitUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        next(card, ContactsActivity.class);

        JsonObject c = record(NEW);
        assertEquals("6222021001116245702", c.get("card_number").getAsString());
        assertEquals(2, c.getAsJsonObject("card_bank").get("id").getAsInt());
        assertEquals("望京支行", c.get("deposit_bank").getAsString());
        assertEquals(true, c.get("step3_finished").getAsBoolean());
    }

    @Test
    public void cardTheGatewayRefusesIsNotBoundOrSent() {
        // The gateway refuses this number, so the label shows failure and the step stays unbound.
        fill("6217000010000000012");
        bind(card);
        assertEquals("绑定失败，请重试", text(card, R.id.info_bind_bank_text));
        click(card, R.id.info_next_btn);
        assertEquals("请先绑定银行卡", toast());
    }

    @Test
    public void editedCardLeftOnTheBindingPageIsNotSent() {
        fill("6222021001116245702");
        bind(card);
        // Changing the number after binding, then reopening the binding page and leaving it, voids
        // the earlier binding.
        type(card, R.id.info_bank_card_number_edt, "6222021001116245703");
        click(card, R.id.info_bind_bank_layout);
        // The user backs out of the binding page, which gives no result.
        returnResult(card, next(card, BindBankActivity.class));
        click(card, R.id.info_next_btn);
        assertEquals("请先绑定银行卡", toast());
    }
}
