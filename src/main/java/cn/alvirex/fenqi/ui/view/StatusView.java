/*
 * Switches one area between three states for list pages: a loading animation, an empty-data
 * message, and a connection-error message with a retry button. showStatus toggles between the
 * LoadingView and the message layout, starting or stopping the animation, and fills in default
 * title, notice and button text from string resources. The public setters change the image, the
 * texts and the button afterwards. Because showStatus rewrites the defaults, custom texts must be
 * set after calling it.
 */
package cn.alvirex.fenqi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;

/**
 * 状态视图，主要用于列表页加载数据中，加载出错，数据为空等几种状态提醒用户
 */
public class StatusView extends RelativeLayout {
	/**参数定义**/
	//正在加载状态
	public static final int STATUS_LOADING = 0;
	//列表页数据为空页面
	public static final int STATUS_EMPTY = 1;
	//链接错误页面
	public static final int STATUS_ERROR = 2;
	
	private RelativeLayout mLayout;
	private LoadingView mLoading;
	private TextView mTVNotice,mTvTitle;
	private ImageView mImage;
	private Button mBtn;
	
	public StatusView(Context context) {
		super(context);
		init();
	}

	public StatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		
		LayoutInflater.from(getContext()).inflate(R.layout.view_status_layout,this,true);
		mLayout = (RelativeLayout) findViewById(R.id.status_layout);
		mLoading = (LoadingView) findViewById(R.id.status_loading);
		mTVNotice = (TextView) findViewById(R.id.status_notice);
		mTvTitle = (TextView) findViewById(R.id.status_title);
		mImage = (ImageView) findViewById(R.id.status_image);
		mBtn = (Button) findViewById(R.id.status_button);
	}
	
	/**
	 * 为控件赋各种状态值, 主body中传入各个状态，转而根据不同的状态展现不同的数据
	 */
	public void showStatus(int status){
		// Any other value matches no case and leaves the view as it was.
		switch(status){
		case STATUS_LOADING:
			//展现加载动画
			mLayout.setVisibility(GONE);
			mLoading.setVisibility(VISIBLE);
			mLoading.startAnimation();
			break;
		case STATUS_EMPTY:
			//展现提示语
			mLoading.setVisibility(GONE);
			// The animation is stopped as well as hidden, so it does not keep running behind the
			// message.
			mLoading.stopLoading();
			mLayout.setVisibility(VISIBLE);
			mBtn.setVisibility(GONE);
			// The case hides the button with GONE, then setEmptyDefault makes it INVISIBLE, so in
			// the empty state the button is unseen but still takes layout space. The notice text
			// is not reset here and keeps whatever it last held.
			setEmptyDefault();
			break;
		case STATUS_ERROR:
			//展现提示语和btn
			mLoading.setVisibility(GONE);
			mLoading.stopLoading();
			mLayout.setVisibility(VISIBLE);
			mBtn.setVisibility(VISIBLE);
			setErrorDefault();
			break;
		}
	}
	
	/**
	 * 设置网络链接异常的默认值
	 */
	private void setErrorDefault(){
		mBtn.setText(R.string.status_view_net_connect_error_btn);
		mTvTitle.setText(R.string.status_view_net_connect_error_title);
		mTVNotice.setText(R.string.status_view_net_connect_error_content);
		// Both defaults hide the image view; setImage only changes the resource, so the image
		// stays hidden until something makes the view visible again.
		mImage.setVisibility(GONE);
	}
	
	/**
	 * 设置空数据的默认值
	 */
	private void setEmptyDefault(){
		mBtn.setVisibility(INVISIBLE);
		mTvTitle.setText(R.string.status_view_net_game_empty_title);
		mImage.setVisibility(GONE);
	}
	
	/**
	 * 返回按钮，供外部设置按钮的其它状态信息
	 */
	public Button getBtn(){
		return mBtn;
	}
	
	/**
	 * 设置 错误链接或空列表数据时候的重新点击事件
	 */
	public void setErrorClickListener(View.OnClickListener listener){
		// The button is shown even when the listener is null, and then any earlier listener stays
		// attached. A later showStatus(STATUS_EMPTY) hides the button again.
		mBtn.setVisibility(VISIBLE);
		if (listener!=null) {
			mBtn.setOnClickListener(listener);
		}
	}
	
	/**
	 * 设置显示异常信息的图片资源
	 */
	public void setImage(int resId){
		mImage.setImageResource(resId);
	}
	
	/**
	 * 设置显示异常信息的文字
	 */
	public void setNotice(int resId){
		mTVNotice.setText(resId);
	}
	
	public void setNotice(String text){
		mTVNotice.setText(text);
	}
	
	/**
	 * 设置显示异常信息的标题
	 */
	public void setTitle(int resId){
		mTvTitle.setText(resId);
	}
	
	public void setTitle(String text){
		mTvTitle.setText(text);
	}
	
	/**
	 * 设置按钮的文字
	 */
	public void setButtonText(int resId){
		mBtn.setText(resId);
	}
	
	public void setButtonText(String text){
		mBtn.setText(text);
	}
}
