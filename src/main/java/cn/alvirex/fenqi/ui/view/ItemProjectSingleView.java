/*
 * Shows one category across the full screen width with its large cover, name and subtitle; a tap
 * anywhere on the view opens the product list for the category's id. init inflates the layout and
 * sizes the image. initData fills the views and does nothing for a null model.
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
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.model.CategoryModel;
import cn.alvirex.fenqi.ui.activity.ProductListActivity;
import cn.alvirex.fenqi.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 单独展示一个分类项目的视图
 */
public class ItemProjectSingleView extends FrameLayout {
	
	private ImageView imageView;
	private TextView titleText,subtitleText;

	public ItemProjectSingleView(Context context) {
		super(context);
		init();
	}

	public ItemProjectSingleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemProjectSingleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_item_project_single_layout,this,true);
		imageView = (ImageView) findViewById(R.id.project_image);
		titleText = (TextView) findViewById(R.id.project_title_text);
		subtitleText = (TextView) findViewById(R.id.project_subtitle_text);
		//图片宽为屏宽，高与双列视图中图片的高一致
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int dp = Utils.dip2px(getContext(), 18);
		int imageW = (width-dp)/2;
		// The height uses the same formula as the double view, so single and double rows have
		// equal image heights. With a 1080px display and 18dp as 54px, the image is 1080px wide
		// and 384px high.
		int imageH = (int) (imageW*0.75);

		ViewGroup.LayoutParams para;
        para = imageView.getLayoutParams();
        para.width=width;
        para.height=imageH;
        imageView.setLayoutParams(para);
	}
	
	public void initData(final CategoryModel model){
		if (model!=null) {
			// Uses the big cover instead of the cover used by the double view; empty fields leave
			// the previous content in place.
			if (!TextUtils.isEmpty(model.getBig_cover_url())) {
				ImageLoader.getInstance().displayImage(model.getBig_cover_url(), imageView);
			}
			if(!TextUtils.isEmpty(model.getName())){
				titleText.setText(model.getName());
			}
			if(!TextUtils.isEmpty(model.getSubtitle())){
				subtitleText.setText(model.getSubtitle());
			}
			// The listener is set on this view itself, so a tap anywhere on the item opens the
			// list.
			setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ProductListActivity.launchActivity(getContext(),"",model.getId());
                    
                }
            });
		}
	}
}
