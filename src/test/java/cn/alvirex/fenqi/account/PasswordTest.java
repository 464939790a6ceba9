package cn.alvirex.fenqi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.stub.StubServer;
import cn.alvirex.fenqi.ui.activity.ForgetActivity;
import cn.alvirex.fenqi.ui.activity.ModifyPasswordActivity;
import cn.alvirex.fenqi.ui.view.ClearEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Forgotten password (reset by image code and SMS) and changing the password when logged in. */
public class PasswordTest extends AccountTestCase {

    /**
     * Kept as a controller rather than only the activity, so that tests can check it is finishing
     * or drive its lifecycle through clickThenLeave.
     */
    private ActivityController<ForgetActivity> forget;

    /** Steps 1 and 2 of the reset: the phone with its image code, then its SMS code; returns the step 3 form. */
    private View atNewPassword() {
        forget = Robolectric.buildActivity(ForgetActivity.class).setup();
        View root = forget.get().getWindow().getDecorView();
        type(root, R.id.forget_phone_edt, PHONE);
        type(root, R.id.forget_code_edt, imageCode(root, R.id.forget_code_img));
        click(root, R.id.forget_next_btn);
        // Step two reuses the id forget_code_edt. Searching inside this container targets that
        // step's field rather than the first match found from root.
        View step = root.findViewById(R.id.forget_contains);
        waitUntil(() -> step.findViewById(R.id.forget_verify_next_button) != null);
        type(step, R.id.forget_code_edt, sms(PHONE, StubServer.SMS_FIND_PASSWORD));
        click(step, R.id.forget_verify_next_button);
        waitUntil(() -> step.findViewById(R.id.forget_password_edt) != null);
        return step;
    }

    @Test
    public void resetPasswordLogsInAndTheOldOneNoLonger() {
        View step = atNewPassword();
        type(step, R.id.forget_password_edt, "newpass99");
        click(step, R.id.forget_finish_button);
        waitUntil(forget.get()::isFinishing);
        // After the reset, the new password logs in (200) and the old one is refused (515).
        assertEquals(200, loginStatus(PHONE, "newpass99"));
        assertEquals(515, loginStatus(PHONE, PASSWORD));
    }

    @Test
    public void wrongImageCodeIsRefusedAndANewPictureComes() {
        View root = open(ForgetActivity.class).getWindow().getDecorView();
        ImageView picture = root.findViewById(R.id.forget_code_img);
        String code = imageCode(root, R.id.forget_code_img);
        type(root, R.id.forget_phone_edt, PHONE);
        // Any code that differs from the real one will do: AAAA, unless AAAA is the real code, in
        // which case BBBB.
        type(root, R.id.forget_code_edt, code.equals("AAAA") ? "BBBB" : "AAAA");
        // Dropping the current drawable makes the later imageCode wait for the picture that comes
        // after the refusal, instead of returning at once on the old one.
        picture.setImageDrawable(null);
        click(root, R.id.forget_next_btn);
        waitToast("亲爱的，图片验证码错误啦，请返回重新输入吧");
        imageCode(root, R.id.forget_code_img);
        assertEquals("", ((ClearEditText) root.findViewById(R.id.forget_code_edt)).getContent());
        assertNull(server.lastSms(PHONE, StubServer.SMS_FIND_PASSWORD));
    }

    @Test
    public void nextBeforeThePictureComes() {
        View root;
        synchronized (server) {
            root = open(ForgetActivity.class).getWindow().getDecorView();
            type(root, R.id.forget_phone_edt, PHONE);
            type(root, R.id.forget_code_edt, "ABCD");
            click(root, R.id.forget_next_btn);
        }
        waitToast("亲爱的，图片验证码错误啦，请返回重新输入吧");
        assertNull(server.lastSms(PHONE, StubServer.SMS_FIND_PASSWORD));
    }

    @Test
    public void changePasswordChecksTheOldOneFirst() {
        login();
        ModifyPasswordActivity a = open(ModifyPasswordActivity.class);
        View root = a.getWindow().getDecorView();
        type(root, R.id.modify_password_edt, "wrong-pass");
        click(root, R.id.modify_password_next_button);
        waitToast("亲爱的，密码错误，在重新试试吧");
        // A wrong old password keeps the screen on step one, so the second step's field is never
        // added.
        assertNull(root.findViewById(R.id.fragment_modify_password_edt));

        type(root, R.id.modify_password_edt, PASSWORD);
        click(root, R.id.modify_password_next_button);
        waitUntil(() -> root.findViewById(R.id.fragment_modify_password_edt) != null);
        assertEquals("begin|ModifyPasswordFragment", lastTracked());
        type(root, R.id.fragment_modify_password_edt, "newpass99");
        click(root, R.id.modify_password_finish_button);
        waitToast("密码修改成功");
        assertTrue(a.isFinishing());
        assertEquals(200, loginStatus(PHONE, "newpass99"));
        assertEquals(515, loginStatus(PHONE, PASSWORD));
    }

    @Test
    public void oldPasswordAcceptedWhileInTheBackground() {
        login();
        ActivityController<ModifyPasswordActivity> screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup();
        View root = screen.get().getWindow().getDecorView();
        type(root, R.id.modify_password_edt, PASSWORD);
        clickThenBackground(screen, R.id.modify_password_next_button);
        // The answer arrives while the screen is stopped with its state saved, and the loading
        // view must still end hidden. After restart and resume, the second step must be shown.
        waitUntil(() -> root.findViewById(R.id.modify_loading).getVisibility() == View.GONE);
        screen.restart().resume();
        waitUntil(() -> root.findViewById(R.id.fragment_modify_password_edt) != null);
    }

    @Test
    public void resetAnswerAfterLeavingTheLastStep() {
        // Step three's loading view is taken before the screen is left, so it can still be checked
        // after the activity is destroyed.
        View loading = atNewPassword().findViewById(R.id.forget_finish_loading);
        type(forget.get(), R.id.forget_password_edt, "newpass99");
        clickThenLeave(forget, R.id.forget_finish_button);
        // The answer is handled after the screen has been destroyed, and the loading view it held
        // must still end up hidden.
        waitUntil(() -> loading.getVisibility() == View.GONE);
    }
}
