/*
 * Base for ordinary screens: it wraps each subclass's content in a shared frame with a title bar
 * and a dismissible notice banner. onCreate installs the frame layout and looks up the title and
 * notice views. It shows the stored notice when SystemApi allows, wires the back, right-icon and
 * notice-close buttons, and copies a stored login into the application object. Subclasses must
 * call super.onCreate before setContentLayout or the title setters, because those work on views
 * found there. onResume and onPause report the start and end of the page to the statistics
 * service.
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

import com.tencent.stat.StatService;

public class BaseActivity extends FragmentActivity {

    /**
     * Set to this in onCreate so that anonymous listeners can use the activity as a Context.
     */
    protected Context mContext;

    protected FenqiApplication mApplication;

    /**
     * Container inside the frame layout that receives the subclass content.
     */
    private RelativeLayout mLayout;

    private View mContentView;

    private TextView mTvRight;

    // 两种类型的右标题样式，一种为文字，另一种为图标
    protected RelativeLayout mLayoutDown;
    protected RelativeLayout mLayoutRight;

    private TextView mTitleText;
    private ImageView mTitleBack;
    private ImageView mRightImage;

    /**
     * Notice banner views. The banner becomes visible only through showNotice, and the close
     * button hides it again and also calls SystemApi.closeNotice.
     */
    private LinearLayout mNoticeLayout;
    private ImageView mNoticeClose;
    private ImageView mNoticeIcon;
    private MarqueeTextView mNoticeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame is installed here. A subclass that calls setContentView itself would replace
        // the title bar and notice frame, so content goes through setContentLayout instead.
        setContentView(R.layout.layout_base_activity);

        mContext = this;

        mLayout = (RelativeLayout) findViewById(R.id.base_container_content);

        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mRightImage = (ImageView) findViewById(R.id.title_download);
        mTitleText = (TextView) findViewById(R.id.title_title);
        mTvRight = (TextView) findViewById(R.id.title_edt_text);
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
            // Passing -1 as the icon resource makes showNotice hide the icon and show only the
            // text.
            String notice = SystemApi.getNotice(this).getNotice();
            showNotice(-1, notice);
        }

        // 返回事件
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 右边事件
        mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By default the right icon opens SettingActivity. No setter here replaces this
                // listener, because setRightClick targets the right text instead.
                SettingActivity.launchActivity(mContext);
            }
        });

        // 公告关闭
        mNoticeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoticeLayout.setVisibility(View.GONE);
                SystemApi.closeNotice(mContext);
            }
        });

        // 已登录情况下，获取本地用户信息
        if (UserApi.isLogin(this)) {
            // Every screen copies the stored login into the shared application object when it is
            // created.
            mApplication.setLogin(UserApi.getLogin(this));
        }
    }

    protected void setContentLayout(int resId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's own layout params, so full-size
        // RelativeLayout params are set explicitly before the view is added.
        mContentView = inflater.inflate(resId, null);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        mContentView.setLayoutParams(layoutParams);

        // Clearing the content background lets the frame's background show through.
        mContentView.setBackgroundDrawable(null);
        // If the frame has no content container, the inflated view is never attached and the
        // screen shows only the frame.
        if (mLayout != null) {
            mLayout.addView(mContentView);
        }
    }

    /**
     * Adds the view as-is, keeping whatever layout params it already carries.
     */
    protected void setContentLayout(View view) {
        if (mLayout != null) {
            mLayout.addView(view);
        }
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
     * Replaces the default listener set in onCreate, which only calls finish().
     */
    public void setBackClick(View.OnClickListener listener) {
        if (mTitleBack != null) {
            mTitleBack.setOnClickListener(listener);
        }
    }

    /**
     * 右边TitleBar文字点击事件
     */
    public void setRightClick(View.OnClickListener listener) {
        if (mTvRight != null) {
            mTvRight.setOnClickListener(listener);
        }
    }

    /**
     * 右边内容隐藏
     */
    public void setRightGone() {
        // INVISIBLE hides the right text and icon but keeps their space in the title bar.
        if (mTvRight != null) {
            mTvRight.setVisibility(View.INVISIBLE);
        }

        if (mRightImage != null) {
            mRightImage.setVisibility(View.INVISIBLE);
        }
    }

    public void setLeftGone() {
        if (mTitleBack != null) {
            mTitleBack.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 右边图片资源
     */
    public void setRightImage(int resId) {
        // Unlike the setters above, these do not check for null, so they must run after
        // super.onCreate has looked up the views.
        mRightImage.setImageResource(resId);
    }

    /**
     * 右边标题文字
     */
    public void setRightText(String text) {
        mTvRight.setText(text);
    }

    public void setRightText(int resId) {
        mTvRight.setText(resId);
    }

    /**
     * true shows the text-style right area and hides the icon area; false does the reverse.
     * Exactly one of the two is visible afterwards.
     */
    public void setTitleRightTextType(boolean isEdt) {
        if (isEdt) {
            mLayoutRight.setVisibility(View.VISIBLE);
            mLayoutDown.setVisibility(View.GONE);
        } else {
            mLayoutRight.setVisibility(View.GONE);
            mLayoutDown.setVisibility(View.VISIBLE);
        }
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
        // The page name is the package name, so every screen that extends this class reports under
        // the same name.
        StatService.trackBeginPage(this, this.getPackageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.trackEndPage(this, this.getPackageName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
