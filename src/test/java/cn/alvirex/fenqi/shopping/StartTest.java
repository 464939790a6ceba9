/*
 * Checks what the main screen does as it starts (version dialog, notice bar, push registration)
 * and the service tab's conversation screen. Each test changes the server's data before openMain
 * so the start-up requests see the change, and reads dialogs and started intents through
 * Robolectric's shadows. ShadowAlertDialog keeps the latest dialog across screens, so a test that
 * expects a second dialog resets it first.
 */
package cn.alvirex.fenqi.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.TabMainActivity;
import cn.alvirex.fenqi.api.SystemApi;
import cn.alvirex.fenqi.ui.activity.ProductListActivity;

import com.google.gson.JsonObject;
import com.meiqia.core.MQManager;
import com.meiqia.meiqiasdk.activity.ConversationActivity;
import com.shizhefei.view.indicator.Indicator;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs at start (update check, notice bar, push registration) and the service tab. */
public class StartTest extends ShopTestCase {

    private static AlertDialog waitForDialog() {
        // Passes as soon as any dialog has been shown, so a dialog left from earlier in the same
        // test would satisfy it at once.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndAForcedOneCannotBeIgnored() {
        JsonObject version = server.data.getAsJsonObject("version");
        // Raising newest_version to 2 makes start-up offer an update; the positive button,
        // 'ignore', only dismisses the dialog and leaves the main screen open.
        version.addProperty("newest_version", 2);
        TabMainActivity main = openMain();
        AlertDialog dialog = waitForDialog();
        assertEquals("修复了一些问题，体验更流畅", text(dialog.findViewById(android.R.id.message)));
        assertEquals("忽略", text(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
        AlertDialog ignored = dialog;
        ignored.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !ignored.isShowing());
        assertTrue(!main.isFinishing());

        ShadowAlertDialog.reset();
        // Raising min_version as well makes the update forced: 'ignore' is hidden, and the
        // negative button finishes the screen and opens the download page with an ACTION_VIEW
        // intent.
        version.addProperty("min_version", 2);
        TabMainActivity forced = openMain();
        dialog = waitForDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(forced::isFinishing);
        Intent download = shadowOf(forced).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().endsWith("about/download"));
    }

    @Test
    public void theNoticeShowsOnEveryScreenUntilClosed() {
        // The bar shows once start-up has fetched the notice, with no dialog beside it; closing it
        // on another screen also hides it on a screen opened afterwards.
        TabMainActivity main = openMain();
        View bar = main.findViewById(R.id.base_notice_layout);
        waitUntil(bar::isShown);
        String notice = "平台系统升级期间部分功能可能短暂不可用，敬请谅解";
        assertEquals(notice, text(main, R.id.base_notice_text));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ProductListActivity other = open(ProductListActivity.class);
        assertEquals(notice, text(other, R.id.base_notice_text));
        other.findViewById(R.id.base_notice_close_image).performClick();
        assertEquals(View.GONE, other.findViewById(R.id.base_notice_layout).getVisibility());
        assertEquals(View.GONE, open(ProductListActivity.class).findViewById(R.id.base_notice_layout).getVisibility());
    }

    @Test
    public void anExpiredNoticeIsNotShown() {
        // An expires_at one second in the past makes the notice expired; waiting for
        // SystemApi.getNotice to return it shows the hidden bar is not just a load still in
        // flight.
        server.data.getAsJsonObject("notice").addProperty("expires_at", System.currentTimeMillis() - 1000);
        TabMainActivity main = openMain();
        waitUntil(() -> SystemApi.getNotice(main) != null);
        assertEquals(View.GONE, main.findViewById(R.id.base_notice_layout).getVisibility());
        assertEquals(View.GONE, open(ProductListActivity.class).findViewById(R.id.base_notice_layout).getVisibility());
    }

    @Test
    public void theDeviceRegistersForPushWithTheAccountWhenLoggedIn() {
        // Before login the server receives a push registration with value 0; after clearing and
        // logging in, a new start registers with value 1.
        openMain();
        waitUntil(() -> server.pushTokens.containsValue(0));
        server.pushTokens.clear();

        login();
        openMain();
        waitUntil(() -> server.pushTokens.containsValue(1));
    }

    @Test
    public void theServiceTabOpensTheConversationAndLeavingItReturnsToThePreviousTab() throws Exception {
        TabMainActivity main = openMain();
        Indicator tabs = (Indicator) main.findViewById(R.id.tabmain_indicator);
        ViewPager pager = (ViewPager) main.findViewById(R.id.tabmain_viewPager);
        // Opens the goods tab first, so that leaving the conversation can be checked to return to
        // tab 1.
        tabs.getItemView(1).performClick();

        // an agent's message that comes while the tab is not open marks it
        call("POST", "service/messages", "client_id=" + MQManager.getInstance(main).getClientId() + "&from=agent&content=您好");
        // Idling five seconds of main-looper time lets delayed work run; the service tab's icon
        // then becomes the red-dot drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> tabIcon(tabs) == R.drawable.service_red_dot);

        // Tapping the service tab restores its normal icon and starts the conversation screen
        // without changing the pager; going back from it returns RESULT_OK and the pager stays on
        // page 1.
        tabs.getItemView(2).performClick();
        assertEquals(R.drawable.maintab_5_selector, tabIcon(tabs));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        ConversationActivity conversation = open(chat);
        conversation.onBackPressed();
        returnResult(main, conversation);
        assertEquals(Activity.RESULT_OK, shadowOf(conversation).getResultCode());
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Reads the resource id that the service tab's top drawable (index 1 of the compound
     * drawables) was created from.
     */
    private static int tabIcon(Indicator tabs) {
        return shadowOf(((TextView) tabs.getItemView(2)).getCompoundDrawables()[1]).getCreatedFromResId();
    }
}
