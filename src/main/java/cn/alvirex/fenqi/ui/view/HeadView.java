/*
 * Builds the home page header from one inflated layout: a carousel area, a season title and a
 * two-by-two grid of popular items. The constructors only inflate the layout and look up its child
 * views. initData then takes a HomeDataModel, fills the carousel, title and grid, and stores the
 * model in mHome. Grid slots route clicks to onClick, which reads the stored model's popular list
 * by slot position and opens the product list for that entry's link, so initData must run before
 * any slot is clicked.
 */
package cn.alvirex.fenqi.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.model.FocusPicturesModel;
import cn.alvirex.fenqi.model.HomeDataModel;
import cn.alvirex.fenqi.model.PopularModel;
import cn.alvirex.fenqi.ui.activity.ProductListActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HeadView extends FrameLayout implements View.OnClickListener {
	/**
	 * 和视图相关变量
	 */
	private RelativeLayout mFocusLayout,mMidLefttopLayout,mMidRighttopLayout,
			mMidLeftBtmLayout,mMidRightBtmLayout;
	private ImageView mTopRight1Image,mTopRight2Image,mTopLeftImage,mMidLefttopImage,
			mMidRighttopImage,mMidLeftbtmImage,mMidRightbtmImage;
	private TextView mLeftToptitle,mRightTopTitle,mLeftBtmtitle,mRightBtmtitle,
			mLeftTopContent,mRightTopContent,mLeftBtmContent,mRightBtmContent,
			mTitleText;
	
	private CardViewFocus mFocusView;
	//首页数据
	private HomeDataModel mHome;
	
	public HeadView(Context context) {
		super(context);
		init();
	}

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		
		// Inflated with attachToRoot true, so the layout's views become children of this
		// FrameLayout and the findViewById calls below can reach them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_home_head_layout,this,true);
		
		mFocusLayout = (RelativeLayout) findViewById(R.id.home_pic_focus_view_layout);
		mTopLeftImage = (ImageView) findViewById(R.id.home_left_pic_image);
		mTopRight1Image = (ImageView) findViewById(R.id.home_right_pic1_image);
		mTopRight2Image = (ImageView) findViewById(R.id.home_right_pic2_image);
		mTitleText = (TextView) findViewById(R.id.home_mid_title_text);
		
		mMidLefttopImage = (ImageView) findViewById(R.id.home_mid_left_top_image);
		mMidRighttopImage = (ImageView) findViewById(R.id.home_mid_right_top_image);
		mMidLeftbtmImage = (ImageView) findViewById(R.id.home_mid_left_btm_image);
		mMidRightbtmImage = (ImageView) findViewById(R.id.home_mid_right_btm_image);
		
		mMidLeftBtmLayout = (RelativeLayout) findViewById(R.id.home_mid_left_btm_layout);
		mMidLefttopLayout = (RelativeLayout) findViewById(R.id.home_mid_left_top_layout);
		mMidRighttopLayout = (RelativeLayout) findViewById(R.id.home_mid_right_top_layout);
		mMidRightBtmLayout = (RelativeLayout) findViewById(R.id.home_mid_right_btm_layout);
		
		mLeftToptitle = (TextView) findViewById(R.id.pop_left_top_title_text);
		mLeftTopContent = (TextView) findViewById(R.id.pop_left_top_content_text);
		mRightTopTitle = (TextView) findViewById(R.id.pop_right_top_title_text);
		mRightTopContent = (TextView) findViewById(R.id.pop_right_top_content_text);
		mLeftBtmtitle = (TextView) findViewById(R.id.pop_left_btm_title_text);
		mLeftBtmContent = (TextView) findViewById(R.id.pop_left_btm_content_text);
		mRightBtmtitle = (TextView) findViewById(R.id.pop_right_btm_title_text);
		mRightBtmContent = (TextView) findViewById(R.id.pop_right_btm_content_text);
	}
	
	/**
	 * 初始化页面各部分的数据
	 */
	public void initData(HomeDataModel model){
		// A null model changes nothing: every view, listener and mHome keep their previous state.
		if(model!=null){
			mHome = model;
			// The carousel and the slot loop work on fresh lists whose elements are copied from
			// the model's lists.
			final ArrayList<FocusPicturesModel> focus = new ArrayList<>();
			final ArrayList<PopularModel> list =new ArrayList<>();
			focus.addAll(model.getFocus_pictures());
			//初始化轮播数据
			if (focus!=null) {
				// Each call replaces the carousel of the previous data.
				CardViewFocus viewFocus = new CardViewFocus(getContext());
				mFocusLayout.removeAllViews();
				mFocusLayout.addView(viewFocus);
				viewFocus.initData(focus);
			}
			//初始化标题
			if (!TextUtils.isEmpty(model.getSeason_title())) {
				// When the season title is empty or null, the previous title text stays on screen.
				mTitleText.setText(model.getSeason_title());
			}
			// onClick reads indexes 0 to 3, so a slot gets the listener only when its entry exists.
			mMidLefttopLayout.setOnClickListener(model.getSeason_popular().size() > 0 ? this : null);
			mMidRighttopLayout.setOnClickListener(model.getSeason_popular().size() > 1 ? this : null);
			mMidRightBtmLayout.setOnClickListener(model.getSeason_popular().size() > 3 ? this : null);
			mMidLeftBtmLayout.setOnClickListener(model.getSeason_popular().size() > 2 ? this : null);
			//初始化爆款模块
			
			if (model.getSeason_popular().size()>0) {
				list.addAll(model.getSeason_popular());
				int count = list.size();
				// Index picks the slot: 0 is left top, 1 right top, 2 left bottom and 3 right
				// bottom, matching onClick. Entries from index 4 on match no case and are skipped.
				// With only two entries, slots 2 and 3 keep whatever image and text they showed
				// before, but their listeners were cleared above.
				for (int i=0;i<count;i++) {
					PopularModel pop = list.get(i);
					switch(i){
					case 0:
						ImageLoader.getInstance().displayImage(pop.getIcon(),mMidLefttopImage);
						mLeftToptitle.setText(pop.getName());
						mLeftTopContent.setText(pop.getSubtitle());
						break;
					case 1:
						ImageLoader.getInstance().displayImage(list.get(i).getIcon(),mMidRighttopImage);
						mRightTopTitle.setText(pop.getName());
						mRightTopContent.setText(pop.getSubtitle());
						break;
					case 2:
						ImageLoader.getInstance().displayImage(list.get(i).getIcon(),mMidLeftbtmImage);
						mLeftBtmtitle.setText(pop.getName());
						mLeftBtmContent.setText(pop.getSubtitle());
						break;
					case 3:
						ImageLoader.getInstance().displayImage(list.get(i).getIcon(),mMidRightbtmImage);
						mRightBtmtitle.setText(pop.getName());
						mRightBtmContent.setText(pop.getSubtitle());
						break;
					}
				}
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		// Slots are told apart by view id, so the list index used in each case must stay in step
		// with the slot order used in initData.
		switch(v.getId()){
		case R.id.home_mid_left_top_layout:
			// Passes the entry's link with -1 as the last argument, whereas the category views
			// pass an empty string and a category id.
			ProductListActivity.launchActivity(getContext(),
					mHome.getSeason_popular().get(0).getLink(),-1);
			break;
		case R.id.home_mid_right_top_layout:
			ProductListActivity.launchActivity(getContext(),
					mHome.getSeason_popular().get(1).getLink(),-1);
			break;
		case R.id.home_mid_left_btm_layout:
			ProductListActivity.launchActivity(getContext(),
					mHome.getSeason_popular().get(2).getLink(),-1);
			break;
		case R.id.home_mid_right_btm_layout:
			ProductListActivity.launchActivity(getContext(),
					mHome.getSeason_popular().get(3).getLink(),-1);
			break;
		}
	}
}
