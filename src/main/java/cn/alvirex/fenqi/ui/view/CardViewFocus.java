/*
 * Wraps a FocusViewPager and a dot-indicator RelativeLayout, inflated from one layout, into a
 * carousel card. initData hands one picture list to both the pager and its adapter, and then the
 * pager sets itself up. startRollTime then begins automatic paging, and destroyView stops it.
 */
package cn.alvirex.fenqi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.FocusViewPagerAdapter;
import cn.alvirex.fenqi.model.FocusPicturesModel;

import java.util.ArrayList;

/**
 * 卡片轮播图
 */
public class CardViewFocus extends RelativeLayout {
    private FocusViewPager mFocusViewPager; //轮播图ViewPager view
    private Context mContext;
    private FocusViewPagerAdapter mFocusViewPagerAdapter;
    private RelativeLayout mPointView; //切片布局

    public CardViewFocus(Context context) {
        super(context);
        this.mContext = context;
        this.initView();
    }

    public CardViewFocus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.initView();
    }

    /**
     * 初始化布局;
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_cardview_focus, this);
        this.mFocusViewPager = (FocusViewPager) findViewById(R.id.card_view_focus_viewpager);
        this.mPointView = (RelativeLayout) findViewById(R.id.card_view_focus_point_relative);
    }

    /**
     * 轮播图数据加载;
     */
    public void initData(ArrayList<FocusPicturesModel> pictures) {
        this.mFocusViewPagerAdapter = new FocusViewPagerAdapter<FocusPicturesModel>(this.mContext);
        this.mFocusViewPager.setAdapter(this.mFocusViewPagerAdapter);
        this.mFocusViewPager.setmDataArrayList(pictures);
        this.mFocusViewPagerAdapter.setmDataArrayList(pictures);
        // The list must be set on the pager before this call, because initView reads its size to
        // choose the start page; a null list fails there.
        this.mFocusViewPager.initView();
    }

    /**
     * 开始滚动定时器;
     */
    public void startRollTime() {
        // Works only after initData, because the pager creates its handler in its own initView;
        // until then each timer tick is dropped.
        this.mFocusViewPager.startRollTimer();
    }

    /**
     * 清除View内存对象;
     */
    public void destroyView() {
        // Guards against a missing pager view. Only the roll timer is cancelled; the adapter and
        // the picture list stay referenced.
        if (this.mFocusViewPager != null) {
            this.mFocusViewPager.destoryView();
        }
    }

    /***********setter,getter*************/
    public FocusViewPager getmFocusViewPager() {
        return mFocusViewPager;
    }

    public void setmFocusViewPager(FocusViewPager mFocusViewPager) {
        this.mFocusViewPager = mFocusViewPager;
    }

    public RelativeLayout getmPointView() {
        return mPointView;
    }

    public void setmPointView(RelativeLayout mPointView) {
        this.mPointView = mPointView;
    }
}
