/*
 * A Scroller that ignores any duration it is given and runs every scroll for mScrollDuration
 * milliseconds, 250 unless setScrollDuration changes it; initViewPagerScroll installs it into a
 * ViewPager.
 */
package cn.alvirex.fenqi.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 修改ViewPager切换动画的时间
 */
public class ViewPagerScroller extends Scroller {

    private int mScrollDuration = 250;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public void setScrollDuration(int duration) {
        mScrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Both overloads pass mScrollDuration, so the duration the caller computed is dropped; a
        // later setScrollDuration affects the next scroll.
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    // ViewPager keeps its Scroller in a private field, so it is replaced through reflection.
    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            // On failure the pager keeps its own scroller and the error is only printed.
            e.printStackTrace();
        }
    }
}
