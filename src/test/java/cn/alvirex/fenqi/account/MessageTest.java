package cn.alvirex.fenqi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.TabMainActivity;
import cn.alvirex.fenqi.adapter.MessageAdapter;
import cn.alvirex.fenqi.ui.activity.MessageActivity;
import cn.alvirex.fenqi.ui.activity.MessageDetailActivity;
import cn.alvirex.fenqi.ui.view.StatusView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The message list (pages, open and mark read, delete) and the new-message mark on the title. */
public class MessageTest extends AccountTestCase {

    /**
     * Set by openList and shared by the helpers below. Each test opens its own screen.
     */
    private MessageActivity activity;
    private PullToRefreshListView list;

    private void openList() {
        activity = open(MessageActivity.class);
        list = activity.findViewById(R.id.message_listview);
    }

    /**
     * The refreshable ListView reports a HeaderViewListAdapter around the screen's adapter. Counts
     * are taken from the wrapped MessageAdapter so that header or footer views are not counted.
     */
    private MessageAdapter adapter() {
        return (MessageAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /**
     * A pull on the list in that direction: the list hands it to the listener the screen gave it
     * (the touch gesture itself is the library's, left out here).
     */
    @SuppressWarnings("unchecked")
    private void pull(boolean up) {
        try {
            // The private listener field is read by reflection. If the field cannot be found or
            // read, the test fails with an AssertionError.
            Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
            if (up) {
                l.onPullUpToRefresh(list);
            } else {
                l.onPullDownToRefresh(list);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private JsonArray messages() {
        return standInUser(PHONE).getAsJsonArray("messages");
    }

    private void openLoaded() {
        login();
        openList();
        // Waiting for the full first page makes the later pulls ask for the next page instead of
        // racing the first load.
        waitUntil(() -> adapter().getCount() == 10);
    }

    @Test
    public void listPagesWithPullUp() {
        openLoaded();
        pull(true);
        // The second page adds two rows (10 + 2 = 12). The next pull finds nothing more: its toast
        // is set without a wait and the count stays at 12.
        waitUntil(() -> adapter().getCount() == 12);
        pull(true);
        assertEquals("没有更多了", toast());
        assertEquals(12, adapter().getCount());
    }

    @Test
    public void openingAMessageShowsItAndMarksItRead() {
        openLoaded();
        ListView lv = list.getRefreshableView();
        tapRow(lv, 1);
        MessageDetailActivity detail = next(activity, MessageDetailActivity.class);
        assertEquals("本月账单已出", text(detail, R.id.title_title));
        assertEquals("您本月的账单已出，请按时还款。", text(detail, R.id.message_detail_content));
        waitUntil(() -> messages().get(0).getAsJsonObject().get("read").getAsBoolean());
    }

    @Test
    public void manageModeDeletesAMessage() {
        openLoaded();
        click(activity.getWindow().getDecorView(), R.id.title_edt_text);
        // Runs the main looper over 100 ms of clock so the rows are laid out again in manage mode
        // before the scan below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView lv = list.getRefreshableView();
        View row = null;
        // Scans from the last child to the first and keeps the latest match, so row ends as the
        // topmost child that has a delete button. Children without one are skipped.
        for (int i = lv.getChildCount() - 1; i >= 0; i--) {
            row = lv.getChildAt(i).findViewById(R.id.item_message_delete) != null ? lv.getChildAt(i) : row;
        }
        String title = text(row, R.id.item_message_title);
        click(row, R.id.item_message_delete);
        waitUntil(() -> adapter().getCount() == 9);
        assertEquals(11, messages().size());
        for (JsonElement m : messages()) {
            assertFalse(title.equals(m.getAsJsonObject().get("title").getAsString()));
        }
    }

    @Test
    public void titleMarkFollowsUnreadMessages() {
        login();
        ImageView mark = open(TabMainActivity.class).findViewById(R.id.title_download);
        // The icon is identified by the drawable resource it was created from. With unread
        // messages it must be the red one.
        waitUntil(() -> shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.home_info_red);
        for (JsonElement m : messages()) {
            call("POST", "messages/" + m.getAsJsonObject().get("id").getAsInt() + "/read", "token=" + token());
        }
        ImageView after = open(TabMainActivity.class).findViewById(R.id.title_download);
        waitUntil(() -> after.getDrawable() != null && shadowOf(after.getDrawable()).getCreatedFromResId() == R.drawable.home_info);
    }

    @Test
    public void pullUpBeforeAnyPageHasLoaded() {
        login();
        server.tokens.clear();
        openList();
        StatusView status = activity.findViewById(R.id.message_status);
        waitUntil(() -> status.isShown() && toast() != null);
        pull(true);
        assertEquals("没有更多了", toast());
    }

    @Test
    public void aFailedPageIsAskedForAgain() {
        openLoaded();
        // The single token entry from the login is kept so it can be put back. The first pull
        // fails while the map is empty; after the restore, the second pull must still fetch page
        // two (12 rows).
        Integer uid = server.tokens.values().iterator().next();
        String token = server.tokens.keySet().iterator().next();
        server.tokens.clear();
        pull(true);
        waitUntil(() -> toast() != null);
        server.tokens.put(token, uid);
        pull(true);
        waitUntil(() -> adapter().getCount() == 12);
    }

    @Test
    public void emptyRefreshDropsTheOldRows() {
        openLoaded();
        // Empties the array returned for the seeded user. A pull down then refreshes from page one
        // and is expected to come back with no rows.
        while (messages().size() > 0) {
            messages().remove(0);
        }
        pull(false);
        StatusView status = activity.findViewById(R.id.message_status);
        waitUntil(() -> adapter().getCount() == 0 && status.isShown());
    }

    @Test
    public void detailByIdWhileLoggedOutAsksForOneLogin() {
        // Starts the detail from the application context with id "1". The intent it fired is taken
        // from the application's shadow and opened as the system would.
        MessageDetailActivity.launchActivity(RuntimeEnvironment.getApplication(), "1");
        MessageDetailActivity detail = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // While logged out, the detail asks for LoginActivity exactly once: the second poll finds
        // no further start, and a detail opened without the id starts nothing.
        assertEquals("LoginActivity", nextStarted(detail));
        assertNull(nextStarted(detail));
        assertNull(nextStarted(open(MessageDetailActivity.class)));
    }
}
