/*
 * Shows two categories side by side, each with a cover image, name, subtitle and background
 * colour; tapping a half opens the product list for that category's id. init inflates the layout
 * and gives both images the same width and height, derived from the screen width. initData then
 * fills each half independently, and a null model leaves that half untouched.
 */
package cn.alvirex.fenqi.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.model.CategoryModel;
import cn.alvirex.fenqi.ui.activity.ProductListActivity;
import cn.alvirex.fenqi.utils.Slog;
import cn.alvirex.fenqi.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 左右并排展示两个分类项目的视图
 */
public class ItemProjectDoubleView extends FrameLayout {
	
	private LinearLayout mLeftLayout,mRightLayout;
	/**
	 * Pixel size shared by both images, fixed once in init from the display width at construction
	 * time.
	 */
	private int imageW,imageH;
	private ImageView imageView,mRightImage;
	private TextView titleText,subtitleText,mRightTitleText,mRightSubText;

	public ItemProjectDoubleView(Context context) {
		super(context);
		init();
	}

	public ItemProjectDoubleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemProjectDoubleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_item_project_double_layout,this,true);
		imageView = (ImageView) findViewById(R.id.project_image);
		titleText = (TextView) findViewById(R.id.project_title_text);
		subtitleText = (TextView) findViewById(R.id.project_subtitle_text);
		mRightImage = (ImageView) findViewById(R.id.project_image_right);
		mRightTitleText = (TextView) findViewById(R.id.project_title_right_text);
		mRightSubText = (TextView) findViewById(R.id.project_subtitle_right_text);
		
		mLeftLayout = (LinearLayout) findViewById(R.id.project_left_layout);
		mRightLayout = (LinearLayout) findViewById(R.id.project_right_layout);
		//图片宽为屏宽减去18dp后的一半，高为宽的3/4
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Width of the default display in pixels, not the width this view is laid out in.
		int width = wm.getDefaultDisplay().getWidth();
		int dp = Utils.dip2px(getContext(), 18);
		// If the display is 1080px wide and 18dp converts to 54px, each image is (1080-54)/2 =
		// 513px wide and (int)(513*0.75) = 384px high, because the cast drops the .75.
		imageW = (width-dp)/2;
		imageH = (int) (imageW*0.75);

		ViewGroup.LayoutParams para;
        // The image must already carry layout params from the inflated layout; the new size is
        // written into them and set back so that the view requests a new layout.
        para = imageView.getLayoutParams();
        para.width=imageW;
        para.height=imageH;
        imageView.setLayoutParams(para);
        
        ViewGroup.LayoutParams rightPara;
        rightPara = mRightImage.getLayoutParams();
        rightPara.width=imageW;
        rightPara.height=imageH;
        mRightImage.setLayoutParams(rightPara);
	}
	
	public void initData(final CategoryModel leftModel,final CategoryModel rightModel){
		if (leftModel!=null) {
			// Empty or null fields are skipped, so that half keeps its previous image or text.
			if (!TextUtils.isEmpty(leftModel.getCover_url())) {
				ImageLoader.getInstance().displayImage(leftModel.getCover_url(), imageView);
			}
			if(!TextUtils.isEmpty(leftModel.getName())){
				titleText.setText(leftModel.getName());
			}
			if(!TextUtils.isEmpty(leftModel.getSubtitle())){
				subtitleText.setText(leftModel.getSubtitle());
			}
			// Applied without any check, so the model's int is used directly as an ARGB colour.
			mLeftLayout.setBackgroundColor(leftModel.getBackground_color());
			Slog.e("TAG","color: "+leftModel.getBackground_color());
			// The listener captures leftModel, so a later initData call replaces it with a
			// listener for the new model.
			mLeftLayout.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ProductListActivity.launchActivity(getContext(),"",leftModel.getId());
                }
            });
		}
		if (rightModel!=null) {
			if (!TextUtils.isEmpty(rightModel.getCover_url())) {
				ImageLoader.getInstance().displayImage(rightModel.getCover_url(), mRightImage);
			}
			if(!TextUtils.isEmpty(rightModel.getName())){
				mRightTitleText.setText(rightModel.getName());
			}
			if(!TextUtils.isEmpty(rightModel.getSubtitle())){
				mRightSubText.setText(rightModel.getSubtitle());
			}
			mRightLayout.setBackgroundColor(rightModel.getBackground_color());
			mRightLayout.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ProductListActivity.launchActivity(getContext(),"",rightModel.getId());
                }
            });
		}
	}
}
