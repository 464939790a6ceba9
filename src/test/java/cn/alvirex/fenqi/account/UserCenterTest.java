/*
 * Checks the "me" tab of TabMainActivity: logged out, every entry leads to login; logged in, it
 * shows the user and amounts from the stub server, opens each row's screen, picks up a nickname
 * change made two screens deeper, and takes an invite code. openTab builds the main activity,
 * switches to the fifth tab and keeps the controller and decor view in fields, which the lifecycle
 * steps and view lookups use.
 */
package cn.alvirex.fenqi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.TabMainActivity;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.UserInfoModel;
import cn.alvirex.fenqi.ui.activity.InviteActivity;
import cn.alvirex.fenqi.ui.activity.ModifyInfoActivity;
import cn.alvirex.fenqi.ui.activity.SettingActivity;

import com.shizhefei.view.indicator.FixedIndicatorView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The "me" tab of the main screen, my info (nickname) and the invite screen. */
public class UserCenterTest extends AccountTestCase {

    /**
     * Kept so a test can pause, stop and restart the main activity around screens opened over it.
     */
    private ActivityController<TabMainActivity> main;
    private View tab;

    private void openTab() {
        main = Robolectric.buildActivity(TabMainActivity.class).setup();
        TabMainActivity a = main.get();
        ((FixedIndicatorView) a.findViewById(R.id.tabmain_indicator)).getItemView(4).performClick();
        // The tab's views appear after the click, so the wait makes sure the nickname view exists
        // before lookups.
        waitUntil(() -> a.findViewById(R.id.user_center_nickname) != null);
        tab = a.getWindow().getDecorView();
    }

    private String text(int id) {
        return text(tab, id);
    }

    @Test
    public void loggedOutEveryEntryLeadsToLogin() {
        openTab();
        // Opening the tab while logged out starts the login screen at once, before any click.
        assertEquals("LoginActivity", nextStarted(main.get()));
        assertEquals("登录", text(R.id.user_center_nickname));
        for (int id : new int[]{R.id.user_center_nickname, R.id.setting_text, R.id.user_center_coupon_layout, R.id.user_center_message_layout}) {
            click(tab, id);
            assertEquals("LoginActivity", nextStarted(main.get()));
        }
    }

    @Test
    public void loggedInShowsTheUserAndTheAmounts() {
        login();
        // Fetches the same user info the tab loads, through the app's own parser, so expected
        // amounts come from the server's data rather than fixed values.
        UserInfoModel info = ParseTool.parseUserInfo(ParseTool.parseBase(call("GET", "users/info?token=" + token(), null)).getData());
        openTab();
        assertEquals("小分", text(R.id.user_center_nickname));
        // The amounts fill in after the tab's own request answers, so this waits instead of
        // asserting at once.
        waitUntil(() -> text(R.id.user_center_pay_current).equals(info.getTotal_remain_amount()));
        assertEquals(info.getNext_amount(), text(R.id.user_center_pay_next));
        assertEquals(info.getCoupon_count() + "", text(R.id.user_center_fund_count_text));
        Drawable overdue = ((TextView) tab.findViewById(R.id.user_center_pay_date)).getCompoundDrawables()[2];
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right drawable;
        // it must be the overdue icon exactly when overdue days are above zero.
        assertEquals(info.getOverdue_days() > 0, overdue != null && shadowOf(overdue).getCreatedFromResId() == R.drawable.user_out_date);
        // A zero coupon count could match an unfilled field, so a nonzero count keeps the count
        // check meaningful.
        assertFalse(info.getCoupon_count() == 0);
    }

    @Test
    public void rowsOpenTheirScreens() {
        login();
        openTab();
        int[] rows = {R.id.setting_text, R.id.user_center_my_order_layout, R.id.user_center_my_accumulate_layout, R.id.user_center_coupon_layout,
                R.id.user_center_all_order_layout, R.id.user_center_message_layout, R.id.user_center_invite_layout};
        String[] screens = {"SettingActivity", "AccountActivity", "AccumulateActivity", "CouponActivity",
                "OrderListActivity", "MessageActivity", "InviteActivity"};
        for (int i = 0; i < rows.length; i++) {
            click(tab, rows[i]);
            assertEquals(screens[i], nextStarted(main.get()));
        }
    }

    @Test
    public void nicknameChangeReachesTheServerAndTheUserCenter() {
        login();
        openTab();
        click(tab, R.id.setting_text);
        // Stopping the main activity lets the later restart and resume reload the nickname, as
        // when returning from the settings screens.
        main.pause().stop();
        SettingActivity setting = next(main.get(), SettingActivity.class);
        click(setting.getWindow().getDecorView(), R.id.setting_user_info_layout);
        ModifyInfoActivity info = next(setting, ModifyInfoActivity.class);
        View root = info.getWindow().getDecorView();
        assertEquals("女", text(root, R.id.setting_user_info_sex));
        click(root, R.id.user_center_nickname_layout);
        type(root, R.id.modify_nickname_edt, "大分");
        click(root, R.id.modify_nickname_button);
        waitUntil(() -> "大分".equals(text(root, R.id.setting_user_info_nickname)));
        // The change must reach the server's record, not only the screen.
        assertEquals("大分", standInUser(PHONE).get("nickname").getAsString());
        main.restart().resume();
        waitUntil(() -> "大分".equals(text(R.id.user_center_nickname)));
    }

    @Test
    public void inviteShowsMyCodeAndTakesAFriendsCode() {
        // The second user, whose own invite code is FQ0002 and who can still enter a friend's
        // code.
        login("13800138001");
        openTab();
        click(tab, R.id.user_center_invite_layout);
        View root = next(main.get(), InviteActivity.class).getWindow().getDecorView();
        waitUntil(() -> "FQ0002".equals(text(root, R.id.invite_my_code_text)));
        type(root, R.id.invite_friend_code_edt, "FQ0001");
        click(root, R.id.invite_submit_btn);
        waitUntil(() -> "FQ0001".equals(text(root, R.id.invite_friend_code_text)));
        // Once a friend's code is bound, the submit button is hidden.
        assertFalse(root.findViewById(R.id.invite_submit_btn).isShown());
        assertEquals(1, standInUser("13800138001").get("invited_by").getAsInt());
        assertEquals(260 + 50, standInUser(PHONE).get("points").getAsInt());
    }
}
