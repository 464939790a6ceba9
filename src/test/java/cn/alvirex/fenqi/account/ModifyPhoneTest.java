package cn.alvirex.fenqi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.stub.StubServer;
import cn.alvirex.fenqi.ui.activity.ModifyPhoneActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Changing the phone number: old number with image code, its SMS code, the new number, its SMS code. */
public class ModifyPhoneTest extends AccountTestCase {

    /**
     * Not a number in use, so it is free to take. The number 13800138001 used below is expected to
     * belong to another user already.
     */
    private static final String NEW_PHONE = "13700137000";

    private ModifyPhoneActivity activity;
    private View root;

    /** Step 1 and 2: the current number is confirmed by image code and SMS; returns at step 3. */
    private void oldPhoneVerified() {
        login();
        activity = open(ModifyPhoneActivity.class);
        root = activity.getWindow().getDecorView();
        type(root, R.id.modify_phone_edt, PHONE);
        type(root, R.id.phone_code_edt, imageCode(root, R.id.phone_code_img));
        click(root, R.id.modify_phone_next_button);
        // This button exists only once step two's fragment has replaced step one's, so its
        // presence marks the switch.
        waitUntil(() -> root.findViewById(R.id.register_verify_next_button) != null);
        type(root, R.id.register_code_edt, sms(PHONE, StubServer.SMS_MODIFY_PHONE));
        click(root, R.id.register_verify_next_button);
        waitUntil(() -> root.findViewById(R.id.new_phone_edt) != null);
    }

    @Test
    public void fourStepsThenTheNewNumberLogsIn() {
        oldPhoneVerified();
        assertEquals("begin|ModifyNewPhoneFragment", lastTracked());
        type(root, R.id.new_phone_edt, NEW_PHONE);
        click(root, R.id.new_phone_next_button);
        waitUntil(() -> root.findViewById(R.id.register_verify_finish_button) != null);
        assertEquals("begin|ModifyPhoneFinishFragment", lastTracked());
        type(root, R.id.register_code_edt, sms(NEW_PHONE, StubServer.SMS_MODIFY_PHONE));
        click(root, R.id.register_verify_finish_button);
        waitToast("手机号修改成功");
        assertTrue(activity.isFinishing());
        assertEquals(NEW_PHONE, UserApi.getUser(RuntimeEnvironment.getApplication()).getMobile_number());
        assertTrue(UserApi.isLogin(RuntimeEnvironment.getApplication()));
        // After the change, the same password logs in with the new number (200) and is refused
        // with the old one (515).
        assertEquals(200, loginStatus(NEW_PHONE, PASSWORD));
        assertEquals(515, loginStatus(PHONE, PASSWORD));
    }

    @Test
    public void wrongOldNumberIsRefused() {
        login();
        root = open(ModifyPhoneActivity.class).getWindow().getDecorView();
        type(root, R.id.modify_phone_edt, "13800138001");
        type(root, R.id.phone_code_edt, imageCode(root, R.id.phone_code_img));
        click(root, R.id.modify_phone_next_button);
        waitToast("亲爱的，原手机号错误了");
        assertNull(root.findViewById(R.id.register_verify_next_button));
        assertNull(server.lastSms("13800138001", StubServer.SMS_MODIFY_PHONE));
    }

    @Test
    public void nextBeforeThePictureComes() {
        login();
        synchronized (server) {
            root = open(ModifyPhoneActivity.class).getWindow().getDecorView();
            type(root, R.id.modify_phone_edt, PHONE);
            type(root, R.id.phone_code_edt, "ABCD");
            click(root, R.id.modify_phone_next_button);
        }
        waitToast("亲爱的，图片验证码错误啦，请返回重新输入吧");
        assertNull(server.lastSms(PHONE, StubServer.SMS_MODIFY_PHONE));
    }

    @Test
    public void newNumberOfAnotherUserIsRefused() {
        oldPhoneVerified();
        type(root, R.id.new_phone_edt, "13800138001");
        click(root, R.id.new_phone_next_button);
        // A number that another user already has is refused at step three, so the final verify
        // step never appears.
        waitToast("亲爱的，更改的手机号码已经存在了");
        assertNull(root.findViewById(R.id.register_verify_finish_button));
    }
}
