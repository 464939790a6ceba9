/*
 * Frame base for tab screens. It shares the content container and notice banner with BaseActivity.
 * Its title bar instead has a city area on the left that can be hidden, a configurable right icon,
 * and a switch for the whole bar. onCreate installs the tab frame, looks up the views, shows the
 * stored notice when SystemApi allows, wires only the notice close button, and restores a stored
 * login into the application. It sets no back or right-icon listener and reports no page
 * statistics, so subclasses attach their own click handlers.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.api.SystemApi;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.ui.view.MarqueeTextView;

public class BaseTabActivity extends FragmentActivity {

    protected Context mContext;

    protected FenqiApplication mApplication;

    private RelativeLayout mLayout;

    private View mContentView;

    /**
     * The whole title bar, shown or hidden through setTitleVisibility.
     */
    private LinearLayout mTitleLayout;

    // 两种类型的右标题样式，一种为文字，另一种为图标
    protected RelativeLayout mLayoutDown;
    protected RelativeLayout mLayoutRight;

    private TextView mTitleText;
    private TextView mCityText;
    private ImageView mRightImage;
    /**
     * Left area holding the city text; setLeftHidden uses INVISIBLE, so the area keeps its space.
     */
    private LinearLayout mLeftLayout;

    private LinearLayout mNoticeLayout;
    private ImageView mNoticeClose;
    private ImageView mNoticeIcon;
    private MarqueeTextView mNoticeText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame must be installed before the findViewById calls below, or they return null.
        setContentView(R.layout.layout_tab_base_activity);

        mContext = this;

        mLayout = (RelativeLayout) findViewById(R.id.base_container_content);

        mTitleLayout = (LinearLayout) findViewById(R.id.base_container_title);
        mLeftLayout = (LinearLayout) findViewById(R.id.title_city_layout);
        mCityText = (TextView) findViewById(R.id.title_city_text);
        mRightImage = (ImageView) findViewById(R.id.title_download);
        mTitleText = (TextView) findViewById(R.id.title_title);
        mLayoutDown = (RelativeLayout) findViewById(R.id.title_download_layout);
        mLayoutRight = (RelativeLayout) findViewById(R.id.title_edt_layout);

        mNoticeLayout = (LinearLayout) findViewById(R.id.base_notice_layout);
        mNoticeClose = (ImageView) findViewById(R.id.base_notice_close_image);
        mNoticeIcon = (ImageView) findViewById(R.id.base_notice_image);
        mNoticeText = (MarqueeTextView) findViewById(R.id.base_notice_text);

        mApplication = (FenqiApplication) getApplication();

        // 默认APP名字
        mTitleText.setText(R.string.app_name);

        // 是否显示公告
        if (SystemApi.isShowNotice(this)) {
            String notice = SystemApi.getNotice(this).getNotice();
            // -1 means no icon, so only the notice text is shown.
            showNotice(-1, notice);
        }

        // 公告关闭
        mNoticeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoticeLayout.setVisibility(View.GONE);
                // Hides the banner on this screen and calls SystemApi.closeNotice with the
                // activity as context.
                SystemApi.closeNotice(mContext);
            }
        });


        // 已登录情况下，获取本地用户信息
        if (UserApi.isLogin(this)) {
            // The stored login is copied into the shared application object each time a tab screen
            // is created.
            mApplication.setLogin(UserApi.getLogin(this));
        }
    }

    protected void setContentLayout(int resId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's layout params, which are replaced by
        // explicit full-size RelativeLayout params.
        mContentView = inflater.inflate(resId, null);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        mContentView.setLayoutParams(layoutParams);

        // Clearing the background lets the frame's background show through the content.
        mContentView.setBackgroundDrawable(null);
        if (mLayout != null) {
            mLayout.addView(mContentView);
        }
    }

    /**
     * Adds the view as-is; no layout params or background changes are applied.
     */
    protected void setContentLayout(View view) {
        if (mLayout != null) {
            mLayout.addView(view);
        }
    }

    /**
     * Accepts View.VISIBLE, INVISIBLE or GONE; GONE also frees the title bar's space for content.
     */
    public void setTitleVisibility(int visibility) {
        mTitleLayout.setVisibility(visibility);
    }

    public void setActivityTitle(int resid) {
        if (mTitleText != null) {
            mTitleText.setText(resid);
        }
    }

    public void setActivityTitle(String title) {
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    /**
     * INVISIBLE keeps the left area's space, so the title does not shift when it is hidden.
     */
    public void setLeftHidden() {
        mLeftLayout.setVisibility(View.INVISIBLE);
    }

    public void setLeftVisible() {
        mLeftLayout.setVisibility(View.VISIBLE);
    }

    public void setCityClick(View.OnClickListener listener) {
        if (mCityText != null) {
            mCityText.setOnClickListener(listener);
        }
    }

    /**
     * Unlike setCityClick, this does not check for null, so it must run after super.onCreate.
     */
    public void setCityName(String text) {
        mCityText.setText(text);
    }

    public void setRightImage(int resId) {
        mRightImage.setImageResource(resId);
    }

    /**
     * The right icon has no listener until this is called; before that, taps do nothing.
     */
    public void setRightClick(View.OnClickListener listener) {
        mRightImage.setOnClickListener(listener);
    }

    public void showNotice(int resid, String text) {
        mNoticeLayout.setVisibility(View.VISIBLE);

        // Only a positive resource id shows an icon; 0 or -1 hide the icon slot.
        if (resid > 0) {
            mNoticeIcon.setImageResource(resid);
            mNoticeIcon.setVisibility(View.VISIBLE);
        } else {
            mNoticeIcon.setVisibility(View.GONE);
        }
        mNoticeText.setText(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
