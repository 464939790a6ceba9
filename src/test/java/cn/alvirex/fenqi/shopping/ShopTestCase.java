package cn.alvirex.fenqi.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import cn.alvirex.fenqi.StubTestCase;
import cn.alvirex.fenqi.TabMainActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

/** Helpers of the shopping area's tests: starting the main screen, and pulling a list up as a user does. */
abstract class ShopTestCase extends StubTestCase {

    /**
     * Starts the app's main screen. The stand-in is held until the first frames are drawn, as a
     * device draws them long before any answer comes back: the tabs' fragments exist by then.
     */
    static TabMainActivity openMain() {
        synchronized (server) {
            TabMainActivity main = open(TabMainActivity.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return main;
        }
    }

    /** Scrolls the list to its end, then drags it up by most of its height and lets go, as a user pulls a list up. */
    static void pullUp(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        list.setSelection(list.getCount() - 2); // the last row (the footer is not selectable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int x = view.getWidth() / 2, from = view.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int y = from; y > 0; y -= 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0, 0));
    }
}
