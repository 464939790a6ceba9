/*
 * Drives the carrier check of the phone step for the new user. openCarrierCheck opens the phone
 * screen with identification 0 and the first-time flag, taps the phone row, and waits until the
 * carrier screen has loaded. submit types a service password and presses submit. A right password
 * makes the screen ask for the SMS code, which the test reads from the server's last message. The
 * second test resets the password through the forgotten-password screen, then returns to the
 * check.
 */
package cn.alvirex.fenqi.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.stub.StubServer;
import cn.alvirex.fenqi.ui.activity.BankCardActivity;
import cn.alvirex.fenqi.ui.activity.CarrieroperatorActivity;
import cn.alvirex.fenqi.ui.activity.FindServicePasswordActivity;
import cn.alvirex.fenqi.ui.activity.InfoFinishActivity;
import cn.alvirex.fenqi.ui.activity.PhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 6: step 5, the phone carrier check with the service password and its SMS code. */
public class PhoneTest extends CreditTestCase {

    /**
     * phone is the step screen; carrier is the check screen it opens.
     */
    private Activity phone, carrier;

    @Before
    public void openCarrierCheck() {
        login(NEW);
        phone = open(new Intent(RuntimeEnvironment.getApplication(), PhoneActivity.class)
                .putExtra(PhoneActivity.EXTRA_INTENT_IDENTIFICATION, 0).putExtra(PhoneActivity.EXTRA_INTENT_FIRST, true));
        click(phone, R.id.info_phone_layout);
        carrier = next(phone, CarrieroperatorActivity.class);
        // The carrier's data has come when the screen's loading view is gone.
        waitUntil(() -> carrier.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    private void submit(String password) {
        type(carrier, R.id.password_text, password);
        click(carrier, R.id.submit_btn);
    }

    @Test
    public void passwordAndSmsCodePassTheCheckAndTheFlowEnds() {
        // An earlier step screen is opened so the test can show that ending the flow finishes it
        // too.
        Activity earlierStep = open(new Intent(RuntimeEnvironment.getApplication(), BankCardActivity.class));
        // A wrong password is refused with the server's message.
        submit("000000");
        waitToast("服务密码错误，请重新输入");
        submit("135790");
        waitUntil(() -> carrier.findViewById(R.id.code_layout).getVisibility() == View.VISIBLE);
        assertEquals("动态密码已经发送到您手机,请查收", toast());
        // The code is the one the server last sent the new user for the carrier check.
        type(carrier, R.id.code_edt, server.lastSms(NEW, StubServer.SMS_CARRIER));
        click(carrier, R.id.submit_btn);
        waitUntil(() -> carrier.isFinishing());
        // The check's result goes back to the phone screen, which shows the check as passed; the
        // record's step5_status is now 1.
        returnResult(phone, carrier);
        assertEquals("认证通过", text(phone, R.id.info_phone_text));
        assertEquals(1, record(NEW).get("step5_status").getAsInt());

        click(phone, R.id.info_finish_btn);
        next(phone, InfoFinishActivity.class);
        // Finishing the first-time flow closes the phone screen and the earlier step screen.
        assertTrue(phone.isFinishing() && earlierStep.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetBySms() {
        click(carrier, R.id.user_forget_text);
        Activity find = next(carrier, FindServicePasswordActivity.class);
        // Opening this screen sends an SMS, so the test waits until the server has it.
        waitUntil(() -> server.lastSms(NEW, StubServer.SMS_SERVICE_PASSWORD) != null);
        type(find, R.id.forget_code_edt, server.lastSms(NEW, StubServer.SMS_SERVICE_PASSWORD));
        type(find, R.id.new_password_edt, "11223");
        click(find, R.id.forget_finish_button);
        // A 5-digit password is refused on the screen; it takes 6 digits.
        assertEquals("请输入6位数字密码", toast());
        type(find, R.id.new_password_edt, "112233");
        click(find, R.id.forget_finish_button);
        waitUntil(() -> find.isFinishing());
        // The server now holds the new service password.
        assertEquals("112233", server.user(NEW).get("service_password").getAsString());

        // The new password comes back to the check and is tried at once: it asks for the SMS code.
        returnResult(carrier, find);
        waitUntil(() -> carrier.findViewById(R.id.code_layout).getVisibility() == View.VISIBLE);
    }
}
