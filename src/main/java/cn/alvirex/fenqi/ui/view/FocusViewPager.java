/*
 * Runs an auto-advancing ViewPager over FocusPicturesModel items and redraws a row of dot
 * indicators on every page selection. initView needs the list to be set through setmDataArrayList
 * first. It positions the pager, installs the page listener, sets a one-second scroll animation
 * and creates the handler. startRollTimer then schedules a java.util.Timer whose background task
 * only posts message 0, and handleMessage advances one page on the handler's thread. Page
 * positions are mapped back to items modulo the list size.
 */
package cn.alvirex.fenqi.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.model.FocusPicturesModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FocusViewPager<T> extends android.support.v4.view.ViewPager implements Handler.Callback {
    //公有成员
    protected Context mContext = null;                          //操作上下文;
    /**
     * Always this pager itself, assigned in the constructor.
     */
    protected android.support.v4.view.ViewPager viewPager = null;    //轮播图实例;

    //私有成员
    private ArrayList<FocusPicturesModel> mDataArrayList;       //数据源集合;
    /**
     * Both values are milliseconds: the first tick comes after five seconds, then one every five
     * seconds.
     */
    private final int DELAY_START_TIME = 5000;     //启动后延时启动定时器;
    private final int TIMER_PEROID = 5000;         //轮播图切换时间;
    private final int SCOLLER_DELAY_TIME = 1000;   //viewpager切换延时;
    private Timer mRollTimer;
    private Handler mHandler;                            //轮播图获取主线程handler
    private ViewPagerScroller viewScroller;

    public FocusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        this.viewPager = this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 初始化;
     */
    public void initView() {
        // The list must be non-null here. This first jump happens before the page listener is
        // attached; the second setCurrentItem, made after attaching it, sets the start page to
        // VIEW_PAGER_MAX_INDEX.
        this.setCurrentItem(this.getmDataArrayList().size() * Constants.VIEW_PAGER_MAX_INDEX);
        this.viewPager.setOnPageChangeListener(new FocusViewPager.MyPageChangeListener());
        this.viewPager.setCurrentItem(Constants.VIEW_PAGER_MAX_INDEX);

        //更改切换动画时间;
        viewScroller = new ViewPagerScroller(mContext);
        viewScroller.setScrollDuration(SCOLLER_DELAY_TIME);
        viewScroller.initViewPagerScroll(viewPager);
        // Bound to the looper of the thread that calls initView, so handleMessage runs there.
        mHandler = new Handler(this);
    }

    /**
     * startRollTimer ; 开始定时器;
     */
    public void startRollTimer() {
        mRollTimer = new Timer();
        // Timer tasks run off the UI thread, so the page change is posted through mHandler; while
        // the handler is still null, each tick is skipped.
        mRollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }, DELAY_START_TIME, TIMER_PEROID);
    }

    /**
     * destoryView , 释放View持有对象;
     */
    public void destoryView() {
        if (mRollTimer != null) {
            // Cancel stops future ticks, and clearing the field lets a later startRollTimer create
            // a fresh timer.
            mRollTimer.cancel();
            mRollTimer = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //自定义页面监听事件;内部类;
    private class MyPageChangeListener implements OnPageChangeListener {

        public MyPageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            ImageView imageView;
            RelativeLayout.LayoutParams params;

            //创建切片view;
            if (FocusViewPager.this.getmDataArrayList() != null && FocusViewPager.this.getmDataArrayList().size() != 0) {
                // Example: with three items, position 100 gives 100 % 3 = 1, so the second dot is
                // highlighted.
                int posi = position%FocusViewPager.this.getmDataArrayList().size();
                // The pager's direct parent must be a RelativeLayout that contains
                // card_view_focus_point_relative. All dots are removed and rebuilt on every
                // selection.
                RelativeLayout relaBackPoint = (RelativeLayout) ((RelativeLayout) FocusViewPager.this.viewPager.getParent()).findViewById(R.id.card_view_focus_point_relative);
                relaBackPoint.removeAllViews();
                for (int index = 0; index < FocusViewPager.this.mDataArrayList.size(); index++) {
                    imageView = new ImageView(FocusViewPager.this.mContext);
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Dots are 18 px squares spaced 35 px apart (18 plus a 17 px gap). With three
                    // dots, the left margins are 0, 35 and 70, each 32 px above the bottom.
                    params.setMargins(index * (18 + 17), 0, 50, 32);
                    params.width = 18;
                    params.height = 18;
                    if (index == posi) {
                        imageView.setBackgroundResource(R.drawable.card_view_point_onfofus);
                    } else {
                        imageView.setBackgroundResource(R.drawable.card_view_point_nofofus);
                    }
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setLayoutParams(params);
                    relaBackPoint.addView(imageView);
                }
            }
        }
    }

    /*********************************************************************
     * 自定义数据域区;
     *********************************************************************/
    public ArrayList<FocusPicturesModel> getmDataArrayList() {
        return mDataArrayList;
    }

    public void setmDataArrayList(ArrayList<FocusPicturesModel> mDataArrayList) {
        this.mDataArrayList = mDataArrayList;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                //切换到下一页;
                viewPager.setCurrentItem(getCurrentItem() + 1);
                break;
        }
        // Returning false reports the message as unhandled, so Handler then runs its own
        // handleMessage.
        return false;
    }
}
