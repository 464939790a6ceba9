/*
 * Collects an SMS code, and in one mode a new password, for the mobile service account passed in
 * as a MobileServiceModel, and hands the result back to the activity that started it. On create it
 * requests an SMS with the current user's token, and a successful reply starts a one-second
 * countdown on the resend button. When getReset_pwd_method() is 1, the password field is hidden
 * and the code is returned directly. Otherwise the new password and the code go to
 * reSetServicePassword, and the password is returned on success. Results go back through
 * finish(String) with RESULT_OK.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.MobileServiceModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;
import cn.alvirex.fenqi.utils.Slog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FindServicePasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_INTENT_MODEL = "extra_intent_model";
    /**
     * Passed to startActivityForResult by launchActivity. The reply arrives with RESULT_OK and the
     * extra_intent_password extra set by finish(String).
     */
    public static final int FIND_SERVICE_CODE = 1;
    private ClearEditText mPhoneEdt;
    private ClearEditText mCodeEdt;
    private ClearEditText mPasswordEdt;
    private Button mButton;
    private Button mTimeBtn;
    /**
     * Seconds left before resending is allowed. The handler counts it down and reSetTimeBtn
     * refills it from Constants.SMS_TIME.
     */
    private int time = Constants.SMS_TIME;
    private TextWatcher mWatcher;
    private LoadingView mLoading;
    private final int MSG_TIME = 0;
    private MobileServiceModel mobileServiceModel;
    private UserModel mUser = null;
    private LinearLayout mIdentificationLayout;

    public static void launchActivity(Activity activity, MobileServiceModel mobileServiceModel) {
        Intent intent = new Intent(activity, FindServicePasswordActivity.class);
        intent.putExtra(EXTRA_INTENT_MODEL, mobileServiceModel);
        activity.startActivityForResult(intent, FIND_SERVICE_CODE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_find_service_password_layout);
        mPhoneEdt = (ClearEditText) findViewById(R.id.forget_phone_edt);
        mCodeEdt = (ClearEditText) findViewById(R.id.forget_code_edt);
        mPasswordEdt = (ClearEditText) findViewById(R.id.new_password_edt);
        mTimeBtn = (Button) findViewById(R.id.forget_code_time_btn);
        mButton = (Button) findViewById(R.id.forget_finish_button);
        mLoading = (LoadingView) findViewById(R.id.loading);
        mIdentificationLayout = (LinearLayout) findViewById(R.id.identification_notice_layout);
        setActivityTitle(R.string.info_find_service_password_title);
        setRightGone();

        mPhoneEdt.setTextHint(R.string.ymj_user_register_phone_hint);
        mPhoneEdt.setImageIcon(R.drawable.icon_mobile);
        // The phone field is for display only; it is filled from the model's mobile number below.
        mPhoneEdt.getEditText().setEnabled(false);
        mCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCodeEdt.setImageIcon(R.drawable.icon_code);
        // Focus starts on the code field, since the phone field cannot be edited.
        mCodeEdt.getEditText().requestFocus();
        mCodeEdt.setTextHint(R.string.info_sms_code_hint);
        mPasswordEdt.setTextHint(R.string.info_set_new_password_hint);
        mPasswordEdt.setPasswordType(true);
        mPasswordEdt.setImageIcon(R.drawable.icon_password);
        mTimeBtn.setOnClickListener(this);
        mButton.setOnClickListener(this);
        // Enabled from the start, because no watcher gates it; all validation happens in onClick.
        mButton.setEnabled(true);
        mIdentificationLayout.setOnClickListener(this);

        // If the model is null, a toast shows and the activity finishes. No watcher is attached,
        // mUser stays null and no SMS is requested.
        mobileServiceModel = (MobileServiceModel) getIntent().getSerializableExtra(EXTRA_INTENT_MODEL);

        if (mobileServiceModel != null) {
            mPhoneEdt.setText(mobileServiceModel.getMobile_number());
            // Method 1 needs only the code, so the password field is hidden; onClick makes the
            // same split.
            if (mobileServiceModel.getReset_pwd_method() == 1) {
                mPasswordEdt.setVisibility(View.GONE);
            }
            // One watcher shared by both fields. Any change in either field re-evaluates both
            // clear buttons, each shown only when its field has text and focus.
            mWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(mPasswordEdt.getContent()) && mPasswordEdt.isEditTextFocused()) {
                        mPasswordEdt.setCleanButton(true);
                    } else {
                        mPasswordEdt.setCleanButton(false);
                    }
                    if (!TextUtils.isEmpty(mCodeEdt.getContent()) && mCodeEdt.isEditTextFocused()) {
                        mCodeEdt.setCleanButton(true);
                    } else {
                        mCodeEdt.setCleanButton(false);
                    }
                }
            };
            mPasswordEdt.setOnTextChangeListener(mWatcher);
            mCodeEdt.setOnTextChangeListener(mWatcher);
            // Read only for a valid model; serviceSMS and reSetServicePassword both do nothing
            // while it is null.
            mUser = mApplication.getCurrentUser();
            // The first SMS is requested at once, but the countdown starts only after the server
            // reports success.
            serviceSMS();
        } else {
            ShowToast.show(mContext, "数据异常，请重试");
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.identification_notice_layout:
                H5Activity.launchActivity(mContext, Constants.URL_OPERATOR_PROTOCOL, "运营商授权协议");
                break;
            case R.id.forget_code_time_btn:
                //重新获得短信
                serviceSMS();
                break;
            case R.id.forget_finish_button:
                if (mobileServiceModel != null) {
                    if (mobileServiceModel.getReset_pwd_method() == 1) {
                        if (!TextUtils.isEmpty(mCodeEdt.getContent())) {
                            // In method 1 the code itself goes back to the caller under the
                            // extra_intent_password key, and no request is made here.
                            finish(mCodeEdt.getContent());
                        } else {
                            ShowToast.show(mContext, "验证码不能为空");
                        }
                    } else {
                        if (TextUtils.isEmpty(mCodeEdt.getContent())) {
                            ShowToast.show(mContext, "验证码不能为空");
                        } else if (TextUtils.isEmpty(mPasswordEdt.getContent())) {
                            ShowToast.show(mContext, "密码不能为空");
                        } else if (mPasswordEdt.getContent().length() != 6) {
                            ShowToast.show(mContext, "请输入6位数字密码");
                        } else {
                            reSetServicePassword();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Overload of finish that puts the value under extra_intent_password with RESULT_OK before
     * closing. It carries the code in method 1 and the new password otherwise.
     */
    private void finish(String password) {
        Intent intent = new Intent();
        intent.putExtra("extra_intent_password", password);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void serviceSMS() {
        // Without a current user nothing is sent and the loading view never appears.
        if (mUser != null) {
            showLoading();
            Request<String> request = HttpApi.getInstance().mobileServiceSMS(mUser.getToken(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hiddenLoading();
                            Slog.e("http", response);
                            BaseModel bm = ParseTool.parseBase(response);
                            if (bm.isSuccess()) {
                                // Starts the countdown from the current value of time, which is
                                // Constants.SMS_TIME on the first request and after any reset.
                                mHandler.sendEmptyMessage(MSG_TIME);
                            } else {
                                // The error toast gets both the status and the server's status
                                // text.
                                CodeError.errorToast(mContext, bm.getStatus(), bm.getStatusText());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hiddenLoading();
                            // A network failure leaves the countdown untouched, and hiddenLoading
                            // has already re-enabled the resend button.
                            ShowToast.show(mContext, "服务器超时，返回重试");
                            Slog.e("http", error.getMessage() + "error");
                        }
                    });

            FenqiApplication.getQueue(mContext).add(request);
        }
    }


    /**
     * Sends the new password and the SMS code with the user's token. On success it returns the
     * password field's content to the caller. The field is read again when the reply arrives, so
     * the text at that moment is what gets returned.
     */
    public void reSetServicePassword() {
        if (mUser != null) {
            showLoading();
            Request<String> request = HttpApi.getInstance().reSetServicePassword(mUser.getToken(),
                    mPasswordEdt.getContent(),
                    mCodeEdt.getContent(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Slog.e("http", response);
                            hiddenLoading();
                            BaseModel bm = ParseTool.parseBase(response);
                            if (bm.isSuccess()) {
                                if (!TextUtils.isEmpty(mPasswordEdt.getContent())) {
                                    finish(mPasswordEdt.getContent());
                                } else {
                                    ShowToast.show(mContext, "密码不能为空");
                                }
                            } else {
                                Slog.e("http", " " + bm.getStatusText());
                                CodeError.errorToast(mContext, bm.getStatus(), bm.getStatusText());
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hiddenLoading();
                            ShowToast.show(mContext, "服务器超时，返回重试");
                        }
                    });
            // Queued after showLoading, so the resend button stays disabled until a listener calls
            // hiddenLoading.
            FenqiApplication.getQueue(mContext).add(request);
        }
    }

    /**
     * Each tick decrements time and schedules the next one a second later. Example, starting at 2:
     * the button reads 1, then 0, and the following tick calls reSetTimeBtn. Each MSG_TIME sent
     * from outside starts its own chain of ticks.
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
                        mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000);
                    } else {
                        //可以重试
                        reSetTimeBtn();
                    }
                    break;
            }
        }
    };

    /**
     * 还原按钮状态
     */
    private void reSetTimeBtn() {
        mTimeBtn.setEnabled(true);
        mTimeBtn.setText(getString(R.string.ymj_user_register_code_retry));
        // Refilling time here means the next successful serviceSMS runs a full countdown.
        time = Constants.SMS_TIME;
    }


    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
        mLoading.showText("请求中，请等待");
        // The resend button is disabled while a request is in flight, and hiddenLoading enables it
        // again. A running countdown disables it once more on its next tick.
        mTimeBtn.setEnabled(false);

    }


    private void hiddenLoading() {
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
        // Runs from both listeners of each request, so the button is enabled whether the call
        // succeeded or failed.
        mTimeBtn.setEnabled(true);
    }
}
