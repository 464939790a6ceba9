/*
 * Shows a looping frame-by-frame loading animation with an optional line of text. At construction
 * the isbigimage attribute (big by default) picks one frame set, and the frames are built into one
 * AnimationDrawable placed on the image view. startAnimation and stopLoading start and stop that
 * drawable. A stop callback can be stored through setOnLoadingViewStopCallBack and is kept in a
 * public field.
 */
package cn.alvirex.fenqi.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;

public class LoadingView extends RelativeLayout {
    /**
     * Assigned only through setOnLoadingViewStopCallBack in the code here.
     */
    public LoadingViewStopCallBack animationStop;

    public ImageView iv_progressbar;
    private TextView mTextView;
    private AnimationDrawable frameAnim;
    /**
     * Defaults to true. The attribute-taking constructors overwrite it from isbigimage before
     * InitView runs, and InitView reads it to choose the frames. The field initialiser runs right
     * after super() returns, so it cannot undo the attribute value.
     */
    private boolean isBigImage = true;

    public LoadingView(Context context) {
        super(context);
        InitView();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styled attributes are read and recycled before InitView, because the choice of
        // frames depends on them.
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.loadingview_attrs);
        isBigImage = typedArray.getBoolean(R.styleable.loadingview_attrs_isbigimage, true);
        typedArray.recycle();
        InitView();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.loadingview_attrs);
        isBigImage = typedArray.getBoolean(R.styleable.loadingview_attrs_isbigimage, true);
        typedArray.recycle();
        InitView();

    }

    /**
     * 初始化视图
     */

    public void InitView() {
        // Inflated with attachToRoot true, so the progress image and the text view become children
        // of this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.ymj_view_loading, this, true);
        iv_progressbar = (ImageView) findViewById(R.id.iv_progressbar_loadingac);
        mTextView = (TextView) findViewById(R.id.loading_text);
        // Twelve frames of 100 ms each make one cycle of 1.2 seconds, for either frame set.
        frameAnim = new AnimationDrawable();

        if (isBigImage) {
            frameAnim.addFrame(getResources().getDrawable(R.drawable.progress_image_big1), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.progress_image_big2), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.progress_image_big3), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.progress_image_big4), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.progress_image_big5), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.progress_image_big6), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.progress_image_big7), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.progress_image_big8), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.progress_image_big9), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.progress_image_big10), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.progress_image_big11), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.progress_image_big12), 100);
        } else {
            frameAnim.addFrame(getResources().getDrawable(R.drawable.pb_small_1), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.pb_small_2), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.pb_small_3), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.pb_small_4), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.pb_small_5), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.pb_small_6), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.pb_small_7), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.pb_small_8), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.pb_small_9), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.pb_small_10), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.pb_small_11), 100);
            frameAnim.addFrame(getResources().getDrawable(R.drawable.pb_small_12), 100);
        }
        // Not one-shot, so the drawable keeps cycling until stopLoading stops it.
        frameAnim.setOneShot(false);
        iv_progressbar.setImageDrawable(frameAnim);
    }

    // 加载动画开始
    public void startAnimation() {
        // This method and stopLoading both check isRunning first, so each does nothing when the
        // drawable is already in the requested state, and both skip a null drawable.
        if (frameAnim != null && !frameAnim.isRunning()) {
            frameAnim.start();
        }
    }

    // 加载动画结束
    public void stopLoading() {
        if (frameAnim != null && frameAnim.isRunning()) {
            frameAnim.stop();
        }
    }

    public void showText(String text) {
        // The text view is made visible on first use, and nothing here hides it again.
        mTextView.setVisibility(VISIBLE);
        mTextView.setText(text);
    }

    /**
     * 动画结束回调函数
     * 
     */
    public interface LoadingViewStopCallBack {
        void animationStop(int stopType);
    }

    /**
     * 设置回调接口
     * 
     * @param call
     *            回调动作
     */
    public void setOnLoadingViewStopCallBack(LoadingViewStopCallBack call) {

        animationStop = call;
    }

}
