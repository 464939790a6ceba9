/*
 * Shows the "me" tab: the signed-in user's avatar, nickname, amounts due, overdue mark and coupon
 * count, plus entries that open account, order, message, coupon, accumulate, invite and settings
 * screens. Each lazy resume sets the content view and runs init. init binds views and listeners,
 * draws from the stored user through initData, then fetches fresh user info. A successful fetch
 * stores the parsed result in mUserInfo and posts to mHandler, which makes initData redraw with
 * the amounts. Most entries check for a token and open the login screen instead when none is held.
 */
package cn.alvirex.fenqi.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.UserInfoModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.activity.AccountActivity;
import cn.alvirex.fenqi.ui.activity.AccumulateActivity;
import cn.alvirex.fenqi.ui.activity.CouponActivity;
import cn.alvirex.fenqi.ui.activity.InviteActivity;
import cn.alvirex.fenqi.ui.activity.LoginActivity;
import cn.alvirex.fenqi.ui.activity.MessageActivity;
import cn.alvirex.fenqi.ui.activity.OrderListActivity;
import cn.alvirex.fenqi.ui.activity.SettingActivity;
import cn.alvirex.fenqi.utils.Slog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;

/**
 * 类名：主界面中我
 */
public class UserCenterFragment extends TabPageFragmentBase implements View.OnClickListener {
    private ImageView mHeadImage;
    private TextView mNickNameText;
    private TextView mSetting;
    private TextView mCurrentDateText;
    private TextView mCurrentText;
    private TextView mNextText;
    private LinearLayout mAccountLayout;
    private RelativeLayout mOrderLayout;
    private RelativeLayout mMessageLayout;
    private RelativeLayout mInviteLayout;
    /**
     * Reloaded from UserApi on each initData call; null means no stored user.
     */
    private UserModel mUser;
    private TextView mCouponText;
    private TextView mAccumulateText;
    private LinearLayout mCouponLayout;
    private LinearLayout mBeautifulAccumulateLayout;

    /**
     * Lets initData open the login screen by itself only once per fragment instance, even though
     * initData runs on every resume and after each fetch.
     */
    private boolean isFirst = true;

    /**
     * Only calls super; the layout is set in onResumeLazy instead.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
    }

    @Override
    protected void onResumeLazy() {

        super.onResumeLazy();
        // Runs on every lazy resume, so views are found, listeners set and user info requested
        // again each time the tab comes back.
        setContentView(R.layout.fragment_user_center);
        init();
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        // Pairs with trackEndPage in onFragmentStopLazy under the same page name.
        StatService.trackBeginPage(getActivity(), "UserCenterFragment");
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        StatService.trackEndPage(getActivity(), "UserCenterFragment");
    }

    private void init() {
        mHeadImage = (ImageView) findViewById(R.id.user_center_icon);
        mNickNameText = (TextView) findViewById(R.id.user_center_nickname);
        mSetting = (TextView) findViewById(R.id.setting_text);
        mCurrentDateText = (TextView) findViewById(R.id.user_center_pay_date);
        mCurrentText = (TextView) findViewById(R.id.user_center_pay_current);
        mNextText = (TextView) findViewById(R.id.user_center_pay_next);
        mAccountLayout = (LinearLayout) findViewById(R.id.user_center_my_order_layout);
        mOrderLayout = (RelativeLayout) findViewById(R.id.user_center_all_order_layout);
        mMessageLayout = (RelativeLayout) findViewById(R.id.user_center_message_layout);
        mInviteLayout = (RelativeLayout) findViewById(R.id.user_center_invite_layout);
        mCouponLayout = (LinearLayout) findViewById(R.id.user_center_coupon_layout);
        mBeautifulAccumulateLayout = (LinearLayout) findViewById(R.id.user_center_my_accumulate_layout);
        mCouponText = (TextView) findViewById(R.id.user_center_fund_count_text);
        mAccumulateText = (TextView) findViewById(R.id.user_center_accumulate_count_text);

        mCouponLayout.setOnClickListener(this);
        mBeautifulAccumulateLayout.setOnClickListener(this);
        mAccountLayout.setOnClickListener(this);
        mOrderLayout.setOnClickListener(this);
        mMessageLayout.setOnClickListener(this);
        mInviteLayout.setOnClickListener(this);
        mSetting.setOnClickListener(this);

        // initData runs first because it loads mUser, which user_info reads to decide whether to
        // send the request and which token to send.
        initData();
        user_info();
    }

    // Refreshes the page once the user info has been loaded
    private Handler mHandler = new Handler() {

        // Any message redraws; user_info sends what 0 only after mUserInfo is set, so the redraw
        // sees the new amounts.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initData();
        }
    };

    /**
     * Last successful user-info answer. It stays null until one arrives and is kept in this
     * instance across resumes, so a failed fetch leaves the previous figures in place.
     */
    private UserInfoModel mUserInfo;

    private void initData() {
        mUser = UserApi.getUser(getActivity());
        // Without a token the login screen opens by itself only on the first call; later calls
        // just redraw.
        if (!isLogin() && isFirst) {
            isFirst = false;
            LoginActivity.launchActivity(getActivity());
        }

        // The default picture is set first so it remains when the user has no avatar URL.
        mHeadImage.setImageResource(R.drawable.defult);
        if (mUser != null) {
            if (!TextUtils.isEmpty(mUser.getAvatar_url())) {
                // URLs containing "http" are used as they are; anything else is treated as a path
                // on the API host, so "/avatar/1.png" becomes the base URL followed by that path.
                if (mUser.getAvatar_url().contains("http")) {
                    ImageLoader.getInstance().displayImage(mUser.getAvatar_url(), mHeadImage);
                } else {
                    ImageLoader.getInstance().displayImage(HttpApi.getInstance().getBaseUrl() + mUser.getAvatar_url(), mHeadImage);
                }
            }
            mNickNameText.setText(mUser.getNickname());
            // Amounts appear only after user_info has succeeded; an empty amount is shown as "0".
            if (mUserInfo != null) {
                if (!TextUtils.isEmpty(mUserInfo.getTotal_remain_amount())) {
                    mCurrentText.setText(mUserInfo.getTotal_remain_amount());
                }else {
                    mCurrentText.setText("0");
                }
                if (!TextUtils.isEmpty(mUserInfo.getNext_amount())) {
                    mNextText.setText(mUserInfo.getNext_amount());
                }else {
                    mNextText.setText("0");
                }
                // An overdue count above zero puts a marker drawable at the end of the date text.
                if (mUserInfo.getOverdue_days() > 0) {
                    mCurrentDateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_out_date, 0);
                }

                // A count of zero writes nothing, so the layout's own text stays.
                if (mUserInfo.getCoupon_count() > 0) {
                    mCouponText.setText(mUserInfo.getCoupon_count() + "");
                }
            }
        } else {
            // Reached only when no user is stored, and the nickname becomes a login link; a stored
            // user without a token still takes the branch above.
            mNickNameText.setText("登录");
            mNickNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.launchActivity(getActivity());
                }
            });
        }

    }

    @Override
    protected void onPauseLazy() {

        super.onPauseLazy();
    }

    @Override
    protected void onDestroyViewLazy() {

        super.onDestroyViewLazy();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    private void user_info() {
        // Skipped without a stored user; otherwise the token is sent as stored, even when it is
        // empty.
        if (mUser != null) {
            Request<String> request = HttpApi.getInstance().user_info(mUser.getToken(), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Slog.e("http", response);
                    // The answer can come after the tab left its activity.
                    if (!isAdded()) {
                        return;
                    }
                    BaseModel bm = ParseTool.parseBase(response);
                    // Only a success status updates mUserInfo; other statuses and network errors
                    // leave the page as it was drawn.
                    if (bm.isSuccess()) {
                        mUserInfo = ParseTool.parseUserInfo(bm
                                .getData());
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            FenqiApplication.getQueue(getActivity()).add(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_text:
                // Same test as isLogin, written inline.
                if (mUser != null && !TextUtils.isEmpty(mUser.getToken())) {
                    SettingActivity.launchActivity(getActivity());
                } else {
                    LoginActivity.launchActivity(getActivity());
                }
                break;
            case R.id.user_center_my_order_layout:
                if (isLogin()) {
                    AccountActivity.launchActivity(getActivity());
                } else {
                    LoginActivity.launchActivity(getActivity());
                }
                break;

            case R.id.user_center_my_accumulate_layout:
                if (isLogin()) {
                    AccumulateActivity.launchActivity(getActivity());
                } else {
                    LoginActivity.launchActivity(getActivity());
                }
                break;

            case R.id.user_center_coupon_layout:
                if (isLogin()) {
                    CouponActivity.launchActivity(getActivity());
                } else {
                    LoginActivity.launchActivity(getActivity());
                }
                break;
            case R.id.user_center_all_order_layout:
                if (isLogin()) {
                    OrderListActivity.launchActivity(getActivity());
                } else {
                    LoginActivity.launchActivity(getActivity());
                }
                break;
            case R.id.user_center_message_layout:
                if (isLogin()) {
                    MessageActivity.launchActivity(getActivity());
                } else {
                    LoginActivity.launchActivity(getActivity());
                }
                break;
            // The invite entry opens without a login check.
            case R.id.user_center_invite_layout:
                InviteActivity.launchActivity(getActivity());
                break;
            default:
                break;
        }
    }

    private boolean isLogin() {
        // Logged in means a stored user with a non-empty token; a user object alone is not enough.
        if (mUser != null && !TextUtils.isEmpty(mUser.getToken())) {
            return true;
        }
        return false;
    }

}
