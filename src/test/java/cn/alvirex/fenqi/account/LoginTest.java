package cn.alvirex.fenqi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.ui.activity.LoginActivity;
import cn.alvirex.fenqi.ui.view.ClearEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AccountTestCase {

    private LoginActivity submit(String phone, String password) {
        LoginActivity a = open(LoginActivity.class);
        type(a.getWindow().getDecorView(), R.id.login_username_text, phone);
        type(a.getWindow().getDecorView(), R.id.login_password_text, password);
        click(a.getWindow().getDecorView(), R.id.login_submit_btn);
        return a;
    }

    @Test
    public void logsInAndStoresTheLogin() {
        LoginActivity a = submit(PHONE, PASSWORD);
        // The screen finishes only after the answer is handled, so waiting here orders the
        // stored-user checks after the reply.
        waitUntil(a::isFinishing);
        assertEquals("小分", UserApi.getUser(RuntimeEnvironment.getApplication()).getNickname());
        assertTrue(UserApi.isLogin(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void wrongPasswordShowsTheServersCode() {
        LoginActivity a = submit(PHONE, "wrong-pass");
        waitToast("亲爱的，您输入的帐号密码不匹配哦");
        assertFalse(a.isFinishing());
        assertFalse(UserApi.isLogin(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void afterFailedTriesTheTypedImageCodeIsSent() {
        // Three refused logins made outside the app, each answered with 515, put the seeded user
        // in the state where the screen must ask for an image code.
        for (int i = 0; i < 3; i++) {
            assertEquals(515, loginStatus(PHONE, "wrong-pass"));
        }
        View root = submit(PHONE, PASSWORD).getWindow().getDecorView();
        View codeRow = root.findViewById(R.id.login_user_code_layout);
        // The code row appears only after the app's own submit is answered, so it is waited for
        // before the picture is read.
        waitUntil(codeRow::isShown);
        type(root, R.id.login_code_edt, imageCode(root, R.id.login_code_img));
        click(root, R.id.login_submit_btn);
        waitUntil(() -> UserApi.isLogin(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void invalidInputIsRefusedOnTheScreen() {
        // Ten digits instead of eleven. The screen refuses before sending anything, so the toast
        // is already there after click's idle and no wait is needed.
        submit("1380013800", PASSWORD);
        assertEquals("请输入11位有效手机号", toast());
        submit(PHONE, "abc12");
        assertEquals("密码须为6-16位，8位及以下不能为纯数字", toast());
        synchronized (server) {
            assertTrue(server.tokens.isEmpty());
        }
        assertNull(UserApi.getUser(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void showingThePasswordKeepsATextField() {
        ClearEditText password = open(LoginActivity.class).findViewById(R.id.login_password_text);
        // Two clicks on the checkbox inside the password field. Afterwards the field must still
        // have the text class with the visible-password variation.
        click(password, R.id.view_password_checkbox);
        click(password, R.id.view_password_checkbox);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getEditText().getInputType());
    }
}
