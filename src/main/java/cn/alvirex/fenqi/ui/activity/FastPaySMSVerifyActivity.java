/*
 * Runs the SMS check for a quick-pay trade. On open it asks the server to send a code for the
 * trade's first card protocol, starts the resend countdown and shows the phone number in a notice.
 * A watcher on the code field enables the next button once there is text, and submitting posts the
 * code with the trade and protocol ids. On success it shows a toast and calls
 * ActivityManage.clean. The countdown is kept in mHandler, which ticks once a second off the
 * shared time field, and reSetTimeBtn restores it once it reaches zero.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.manage.ActivityManage;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.TradeModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;
import cn.alvirex.fenqi.utils.TextTools;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

public class FastPaySMSVerifyActivity extends BaseActivity {

    //存储的Intent参数
    private static final String EXTRA_INTENT_PHONE_NUMBER = "extra_intent_phone_number";
    private static final String EXTRA_INTENT_TRADE = "extra_intent_trade";

    private ClearEditText mCodeEdt;
    private TextView mNoticeText;
    private Button mTimeBtn;
    private Button mNextBtn;
    /**
     * Seconds left on the resend countdown. mHandler decrements it and reSetTimeBtn refills it
     * from Constants.SMS_TIME.
     */
    private int time = Constants.SMS_TIME;
    private TextWatcher mWatcher;
    private LoadingView mLoading;
    /**
     * The only message code the handler acts on; any other what value falls through the switch.
     */
    private final int MSG_TIME = 0;
    private String mPhoneNumber;
    private TradeModel mTrade;
    /**
     * Set in onCreate before init runs, because init's first sendCode reads the token from it.
     */
    private UserModel mUser = null;


    /**
     * init reads both extras back. With a null trade, or one without card protocols, sendCode and
     * submitCode do nothing. With a null or empty phone, the notice text is left unset.
     */
    public static void launchActivity(Context context, String phone, TradeModel trade) {
        Intent intent = new Intent(context, FastPaySMSVerifyActivity.class);
        intent.putExtra(EXTRA_INTENT_PHONE_NUMBER, phone);
        intent.putExtra(EXTRA_INTENT_TRADE, trade);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_sms_fastpay_verify);

        mCodeEdt = (ClearEditText) findViewById(R.id.sms_code_edt);
        mNoticeText = (TextView) findViewById(R.id.sms_verify_notice_text);
        mTimeBtn = (Button) findViewById(R.id.sms_code_time_btn);
        mNextBtn = (Button) findViewById(R.id.sms_submit_button);
        mLoading = (LoadingView) findViewById(R.id.sms_verify_loading);

        mCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCodeEdt.setImageIcon(R.drawable.icon_code);

        // Must come before init(), since sendCode dereferences mUser for the token on the very
        // first request.
        mUser = mApplication.getCurrentUser();

        // Paired with pop in onDestroy. A successful submit calls ActivityManage.clean instead of
        // finishing this activity directly.
        ActivityManage.push(this);

        setRightGone();

        init();
    }


    private void init() {

        mPhoneNumber = getIntent().getStringExtra(EXTRA_INTENT_PHONE_NUMBER);
        // Either extra may be null. mTrade is checked before every request, while mPhoneNumber
        // only decides whether the notice is filled in.
        mTrade = (TradeModel) getIntent().getSerializableExtra(EXTRA_INTENT_TRADE);

        //获得短信
        sendCode();

        // The countdown starts at once, before the server replies. Each tick removes pending
        // MSG_TIME messages before it schedules the next one. So this send and the one below
        // collapse into a single loop: the first tick decrements time once and drops the second
        // message.
        mHandler.sendEmptyMessage(MSG_TIME);
        mTimeBtn.setEnabled(false);
        if (!TextUtils.isEmpty(mPhoneNumber)) {
            String noticeFormat = getResources().getString(R.string.ymj_user_register_sms_notice);
            String notice = String.format(noticeFormat, mPhoneNumber);
            mNoticeText.setText(notice);
            // The highlight offsets 6 and 17 are fixed and do not change with the length of the
            // phone number.
            TextTools.difColorText(mNoticeText, getResources().getColor(R.color.register_verify_notice), 6, 17);
        }

        //点击计时，短信重发
        mHandler.sendEmptyMessage(MSG_TIME);
        mTimeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新获得短信
                sendCode();
            }
        });

        //下一步
        mNextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is checked again here even though the watcher keeps the button
                // disabled while it is empty.
                if (!TextUtils.isEmpty(mCodeEdt.getContent())) {
                    //提交验证码
                    submitCode();
                } else {
                    ShowToast.show(mContext, "请填写验证码");
                }
            }
        });

        //检测短信填写
        mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //１、只有当短信被填写，并且输入焦点在输入框时，才显示清除按钮
                if (!TextUtils.isEmpty(mCodeEdt.getContent()) && mCodeEdt.isEditTextFocused()) {
                    mCodeEdt.setCleanButton(true);
                } else {
                    mCodeEdt.setCleanButton(false);
                }
                //２、只有当短信被填写时，才启用下一步按钮
                String code = mCodeEdt.getContent();
                // The next button follows whether the code field holds any text at all.
                if (TextUtils.isEmpty(code)) {
                    mNextBtn.setEnabled(false);
                } else {
                    mNextBtn.setEnabled(true);
                }
                if (!TextUtils.isEmpty(mCodeEdt.getContent()) && mCodeEdt.isEditTextFocused()) {
                    mCodeEdt.setCleanButton(true);
                } else {
                    mCodeEdt.setCleanButton(false);
                }
            }
        };
        // Attached last, after both click listeners are in place.
        mCodeEdt.setOnTextChangeListener(mWatcher);
    }

    /**
     * Built on the thread that sets up the activity, so it can update views. Example, with time at
     * 3: the ticks show 2, then 1, then 0, one second apart. The next tick finds 0 and calls
     * reSetTimeBtn.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TIME:
                    if (time > 0) {
                        mTimeBtn.setEnabled(false);
                        time--;
                        mTimeBtn.setText(time + "秒后重发");
                        //保证只有一个计时循环
                        mHandler.removeMessages(MSG_TIME);
                        mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000);
                    } else {
                        //可以重试
                        reSetTimeBtn();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManage.pop(this);
    }

    /**
     * 还原按钮状态
     */
    private void reSetTimeBtn() {
        mTimeBtn.setEnabled(true);
        mTimeBtn.setText(getString(R.string.ymj_user_register_code_retry));
        // Refilling time here lets the next successful sendCode run a full countdown from
        // Constants.SMS_TIME.
        time = Constants.SMS_TIME;
    }


    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading() {
        mLoading.setVisibility(View.GONE);
        mLoading.stopLoading();
    }

    //请求短信验证码
    private void sendCode() {
        // Does nothing without a trade or without a card protocol in it. mUser must be set. The
        // first card protocol of the trade is used.
        if (mTrade != null && mTrade.getCard_protocols() != null && mTrade.getCard_protocols().size() > 0) {
            // The token, the trade id and the first protocol id are sent as strings; the "" +
            // concatenation turns each id into text.
            Request<String> request = HttpApi.getInstance().fastPayCode(mUser.getToken(),
                    "" + mTrade.getId(),
                    "" + mTrade.getCard_protocols().get(0).getId(),
                    new Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hiddenLoading();
                            BaseModel bm = ParseTool.parseBase(response);
                            // A successful send restarts the countdown. After a reset this runs
                            // from Constants.SMS_TIME; during a run, the handler's removeMessages
                            // keeps it to one loop.
                            if (bm.isSuccess()) {
                                mHandler.sendEmptyMessage(MSG_TIME);
                            } else {
                                CodeError.errorToast(mContext, bm.getStatus());
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hiddenLoading();
                            ShowToast.show(mContext, "请求错误，请重试");
                        }
                    });

            // The loading view is shown right after queueing. Both listeners hide it, so it ends
            // hidden whether the request succeeds or fails.
            FenqiApplication.getQueue(mContext).add(request);
            showLoading();
        }
    }

    private void submitCode() {
        // Same guard and ids as sendCode, plus the code typed in the field; with no trade or no
        // card protocol, a tap sends nothing.
        if (mTrade != null && mTrade.getCard_protocols() != null && mTrade.getCard_protocols().size() > 0) {
            Request<String> request = HttpApi.getInstance()
                    .fastPaySubmitCode(mUser.getToken(),
                            "" + mTrade.getId(),
                            "" + mTrade.getCard_protocols().get(0).getId(),
                            mCodeEdt.getContent(),
                            new Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    hiddenLoading();
                                    BaseModel bm = ParseTool.parseBase(response);
                                    if (bm.isSuccess()) {
                                        ShowToast.show(mContext, "还款成功");
                                        // The flow ends here rather than through finish(). This
                                        // activity was registered with ActivityManage in onCreate.
                                        ActivityManage.clean();
                                    } else {
                                        CodeError.errorToast(mContext, bm.getStatus());
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hiddenLoading();
                            ShowToast.show(mContext, "请求错误，请重试");
                        }
                    });

            FenqiApplication.getQueue(mContext).add(request);
            showLoading();
        }
    }


}
