/*
 * Drives the registration screen under Robolectric against the stub server: phone entry, SMS code
 * check, then password with an optional invite code. verifiedPhone walks the first two steps and
 * keeps the ActivityController in screen, so tests can move the activity through its lifecycle;
 * the other tests use open(). Requests answer asynchronously, so the tests poll with waitUntil
 * until the screen or the server's state changes. Assertions check both what the screen shows
 * (toasts, which step's fields exist) and what the server records (users, points, login).
 */
package cn.alvirex.fenqi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.stub.StubServer;
import cn.alvirex.fenqi.ui.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class RegisterTest extends AccountTestCase {

    /**
     * A number the server has no user for, so registering with it can succeed; PHONE, from the
     * base class, is already registered.
     */
    private static final String NEW_PHONE = "13900139000";

    /**
     * Kept so a test can restart, resume or leave the activity after driving it.
     */
    private ActivityController<RegisterActivity> screen;

    /** Steps 1 and 2: the phone gets its SMS code and the code is verified; returns the screen at step 3. */
    private View verifiedPhone() {
        screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        View root = screen.get().getWindow().getDecorView();
        type(root, R.id.register_phone_edt, NEW_PHONE);
        click(root, R.id.register_next_button);
        // The code field exists only after the send-code request answers and the screen moves to
        // step 2, so typing earlier would find no view.
        waitUntil(() -> root.findViewById(R.id.register_code_edt) != null);
        // sms reads the code the server issued for this phone and purpose, so the test types the
        // real code.
        type(root, R.id.register_code_edt, sms(NEW_PHONE, StubServer.SMS_REGISTER));
        click(root, R.id.register_verify_next_button);
        waitUntil(() -> root.findViewById(R.id.register_password_edt) != null);
        return root;
    }

    @Test
    public void registersWithInviteCodeAndIsLoggedIn() {
        View root = verifiedPhone();
        // FQ0001 is the code whose owner, the PHONE user, is credited in the last assertion.
        type(root, R.id.register_request_code_edt, "FQ0001");
        type(root, R.id.register_password_edt, "pass1234");
        click(root, R.id.register_finish_button);
        waitUntil(() -> UserApi.isLogin(RuntimeEnvironment.getApplication()));
        assertEquals(NEW_PHONE, UserApi.getUser(RuntimeEnvironment.getApplication()).getMobile_number());
        // loginStatus checks the new password against the server directly, apart from the app's
        // cached login.
        assertEquals(200, loginStatus(NEW_PHONE, "pass1234"));
        // The inviter's points are expected to be 50 above 260 once the invited user registers.
        assertEquals(260 + 50, standInUser(PHONE).get("points").getAsInt());
    }

    @Test
    public void registeredPhoneIsRefused() {
        View root = open(RegisterActivity.class).getWindow().getDecorView();
        type(root, R.id.register_phone_edt, PHONE);
        click(root, R.id.register_next_button);
        // Step 1 refuses a registered phone with a toast and stays there, so the code field never
        // appears.
        waitToast("亲爱的，手机号已注册了哟");
        assertNull(root.findViewById(R.id.register_code_edt));
    }

    @Test
    public void smsCodeIsCheckedOnTheScreenAndByTheServer() {
        RegisterActivity a = open(RegisterActivity.class);
        View root = a.getWindow().getDecorView();
        type(root, R.id.register_phone_edt, NEW_PHONE);
        click(root, R.id.register_next_button);
        waitUntil(() -> root.findViewById(R.id.register_code_edt) != null);
        type(root, R.id.register_code_edt, "12345");
        click(root, R.id.register_verify_next_button);
        // Five digits are refused on the screen before any request, so the toast is checked
        // without waiting.
        assertEquals("请输入6位验证码", toast());
        // Picks a six-digit code sure to differ from the issued one: 111111 if the issued code is
        // 000000, otherwise 000000.
        String wrong = sms(NEW_PHONE, StubServer.SMS_REGISTER).equals("000000") ? "111111" : "000000";
        type(root, R.id.register_code_edt, wrong);
        click(root, R.id.register_verify_next_button);
        // The code passes the length check, so this refusal comes from the server and must be
        // waited for.
        waitToast("亲爱的，短信验证码输入错误啦，请重新输入一下下");
        assertNull(root.findViewById(R.id.register_password_edt));
    }

    @Test
    public void shortDigitOnlyPasswordIsRefused() {
        View root = verifiedPhone();
        type(root, R.id.register_password_edt, "12345678");
        click(root, R.id.register_finish_button);
        // 12345678 is eight characters, all digits, so the screen refuses it and no user is
        // created.
        assertEquals("密码须为6-16位，8位及以下不能为纯数字", toast());
        assertNull(standInUser(NEW_PHONE));
        // Nine digits pass, since only passwords of eight or fewer characters may not be all
        // digits.
        type(root, R.id.register_password_edt, "123456789");
        click(root, R.id.register_finish_button);
        waitUntil(() -> UserApi.isLogin(RuntimeEnvironment.getApplication()));
        assertTrue(standInUser(NEW_PHONE) != null);
    }

    @Test
    public void smsCodeSentWhileInTheBackground() {
        screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        View root = screen.get().getWindow().getDecorView();
        type(root, R.id.register_phone_edt, NEW_PHONE);
        // Sends the code request and moves the activity to the background before the answer
        // arrives.
        clickThenBackground(screen, R.id.register_next_button);
        waitUntil(() -> root.findViewById(R.id.register_loading).getVisibility() == View.GONE);
        // Back in front, step 2 must still be reached from the answer handled in the background.
        screen.restart().resume();
        waitUntil(() -> root.findViewById(R.id.register_code_edt) != null);
    }

    @Test
    public void registerAnswerAfterLeavingTheLastStep() {
        // The loading view is fetched before leaving so it stays reachable afterwards.
        View loading = verifiedPhone().findViewById(R.id.register_finish_loading);
        type(screen.get(), R.id.register_password_edt, "pass1234");
        clickThenLeave(screen, R.id.register_finish_button);
        // The answer, arriving after the screen was left, must still hide the loading view.
        waitUntil(() -> loading.getVisibility() == View.GONE);
    }
}
