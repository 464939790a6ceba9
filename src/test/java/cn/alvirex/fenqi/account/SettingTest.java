/*
 * Checks the settings rows, logout with its confirm dialog, and the about screen's update check
 * against the stub server. Dialogs are read as Robolectric's latest AlertDialog. Logout is
 * verified three ways: the activity finishes, the cached login is gone and the server holds no
 * token. The update test changes the server's version data between clicks to reach each dialog
 * form.
 */
package cn.alvirex.fenqi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.ui.activity.AboutActivity;
import cn.alvirex.fenqi.ui.activity.LoginActivity;
import cn.alvirex.fenqi.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen, logging out, and the about screen's update check. */
public class SettingTest extends AccountTestCase {

    /**
     * Returns the most recently shown AlertDialog, or null before any, which the update wait
     * allows for.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void logout(SettingActivity a) {
        click(a.getWindow().getDecorView(), R.id.setting_logout_layout);
        // In this dialog the confirming button is the negative one, labelled 确定.
        Button ok = dialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("确定", text(ok));
        ok.performClick();
        waitUntil(a::isFinishing);
        assertFalse(UserApi.isLogin(RuntimeEnvironment.getApplication()));
        // The token map is read while holding the server object's lock, so the check cannot
        // interleave with code synchronized on it.
        synchronized (server) {
            assertTrue(server.tokens.isEmpty());
        }
    }

    @Test
    public void rowsOpenTheirScreensAndLogoutEndsTheLogin() {
        login();
        SettingActivity a = open(SettingActivity.class);
        View root = a.getWindow().getDecorView();
        // Rows and screen names are paired by index; each click must start the activity named at
        // the same position.
        int[] rows = {R.id.setting_user_info_layout, R.id.user_center_modify_layout, R.id.user_center_modify_phone_layout,
                R.id.user_center_help_layout, R.id.user_center_about_layout};
        String[] screens = {"ModifyInfoActivity", "ModifyPasswordActivity", "ModifyPhoneActivity", "PersonalInfoActivity", "AboutActivity"};
        for (int i = 0; i < rows.length; i++) {
            click(root, rows[i]);
            assertEquals(screens[i], nextStarted(a));
        }
        logout(a);
    }

    @Test
    public void logoutAfterLoggingInFromSettings() {
        SettingActivity a = open(SettingActivity.class);
        // Opening settings while logged out starts the login screen, which the test opens and
        // fills.
        LoginActivity login = next(a, LoginActivity.class);
        View root = login.getWindow().getDecorView();
        type(root, R.id.login_username_text, PHONE);
        type(root, R.id.login_password_text, PASSWORD);
        click(root, R.id.login_submit_btn);
        // Once that login finishes, the settings screen underneath must log the new session out.
        waitUntil(login::isFinishing);
        logout(a);
    }

    @Test
    public void logoutWithoutLoggingInAsksForALogin() {
        SettingActivity a = open(SettingActivity.class);
        assertEquals("LoginActivity", nextStarted(a));
        click(a.getWindow().getDecorView(), R.id.setting_logout_layout);
        // button2 is the dialog's negative, confirming button; logged out, confirming leads to
        // another login screen rather than a logout.
        click(dialog().getWindow().getDecorView(), android.R.id.button2);
        assertEquals("LoginActivity", nextStarted(a));
    }

    @Test
    public void aboutShowsTheVersionAndOffersANewerOne() {
        AboutActivity a = open(AboutActivity.class);
        View root = a.getWindow().getDecorView();
        assertEquals("V1.0", text(root, R.id.ymj_about_version));
        click(root, R.id.ymj_about_update_layout);
        // While the server's newest version is not above the shown one, the check only toasts that
        // it is current.
        waitToast("已是最新版本");

        // Raising the newest version makes the check show a dialog with a visible ignore button.
        server.data.getAsJsonObject("version").addProperty("newest_version", 2);
        click(root, R.id.ymj_about_update_layout);
        waitUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals(View.VISIBLE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals("忽略", text(dialog().getButton(DialogInterface.BUTTON_POSITIVE)));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Raising the minimum version as well hides the ignore button, leaving only 立即更新.
        server.data.getAsJsonObject("version").addProperty("min_version", 2);
        click(root, R.id.ymj_about_update_layout);
        waitUntil(() -> dialog().isShowing());
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals("立即更新", text(dialog().getButton(DialogInterface.BUTTON_NEGATIVE)));
    }
}
