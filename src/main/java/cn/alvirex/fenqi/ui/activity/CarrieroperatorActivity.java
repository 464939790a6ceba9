/*
 * Runs the carrier-account check for the signed-in user. onCreate reads the current user and
 * starts mobileService, which fills mMobile and posts MSG_NUMBER so the handler writes the
 * carrier's number into the locked phone field. Submitting calls identification with the service
 * password and the SMS code. If the server asks for an SMS code, the code row appears and MSG_TIME
 * drives a one-second countdown on the resend button. Success returns RESULT_OK to the caller and
 * closes the screen, and a new password from the password-reset screen is submitted at once in
 * onActivityResult.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
* 验证运营商界面
*/
public class CarrieroperatorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for startActivityForResult; on success the caller gets RESULT_OK with the
     * boolean extra "EXTRA_INTENT_Identification" set to true.
     */
    public static final int IDENTIFICATION = 1;//请求码
    /**
     * Key onActivityResult reads to get the new service password from the reset screen's result
     * Intent.
     */
    public static final String EXTRA_INTENT_PASSWORD = "extra_intent_password";
    private ClearEditText mPhoneEdt, mPasswordEdt, mCodeEdt;
    private Button mButton, mTimeBtn;
    private TextView mForgetText;
    private UserModel mUser;
    /**
     * Carrier data from mobileService; it stays null until that request succeeds, so the
     * forget-password, SMS and phone-refresh paths all check it first.
     */
    private MobileServiceModel mMobile;
    private LinearLayout mIdentificationLayout, mCodeLayout;
    private LoadingView mLoading;
    /**
     * Set only when the carrier lookup fails with PHONE_SERVICE_CODE_ERROR; the forget-password
     * tap shows it when mMobile is still null.
     */
    private String errorStr = "";//错误警告语
    private TextWatcher mWatcher;

    public static void launchActivity(Activity activity) {
        Intent intent = new Intent(activity, CarrieroperatorActivity.class);
        activity.startActivityForResult(intent, IDENTIFICATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_carrieroperator_layout);

        mPhoneEdt = (ClearEditText) findViewById(R.id.phone_text);
        mPasswordEdt = (ClearEditText) findViewById(R.id.password_text);
        mForgetText = (TextView) findViewById(R.id.user_forget_text);
        mButton = (Button) findViewById(R.id.submit_btn);
        mLoading = (LoadingView) findViewById(R.id.loading);
        mIdentificationLayout = (LinearLayout) findViewById(R.id.identification_notice_layout);
        mCodeLayout = (LinearLayout) findViewById(R.id.code_layout);
        mCodeEdt = (ClearEditText) findViewById(R.id.code_edt);
        mTimeBtn = (Button) findViewById(R.id.code_time_btn);


        setRightGone();
        mPhoneEdt.setTextHint(R.string.ymj_user_register_phone_hint);
        mPhoneEdt.setImageIcon(R.drawable.icon_mobile);
        mPasswordEdt.setTextHint(R.string.ymj_user_register_password_hint);
        mPasswordEdt.setPasswordType(true);
        mPasswordEdt.setImageIcon(R.drawable.icon_password);
        mPasswordEdt.setTextHint(R.string.info_service_password_text);
        mPasswordEdt.getEditText().requestFocus();
        mCodeEdt.setImageIcon(R.drawable.icon_code);
        // The number cannot be typed here; the cancel-text action opens ModifyPhoneActivity, and
        // onResume writes mMobile's number back into the field.
        mPhoneEdt.getEditText().setEnabled(false);
        mPhoneEdt.showCancelText();
        mPhoneEdt.setCancelText(R.string.info_modify_phone_text);
        mPhoneEdt.setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyPhoneActivity.launchActivity(mContext);
            }
        });

        setActivityTitle(R.string.title_authentication);

        // Without a user the login screen is opened but this screen stays; mobileService and
        // identification then send nothing because both require mUser.
        mUser = mApplication.getCurrentUser();
        if (mUser != null) {
            mPhoneEdt.setText(mUser.getMobile_number());
        } else {
            LoginActivity.launchActivity(mContext);
        }

        // Starts the carrier lookup; until it returns, mMobile is null.
        mobileService();

        mButton.setOnClickListener(this);
        mForgetText.setOnClickListener(this);
        mTimeBtn.setOnClickListener(this);
        mIdentificationLayout.setOnClickListener(this);

        mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = mPasswordEdt.getContent();
                if (!TextUtils.isEmpty(password)) {
                    mButton.setEnabled(true);
                } else {
                    mButton.setEnabled(false);
                }

                if (!TextUtils.isEmpty(mPasswordEdt.getContent()) && mPasswordEdt.isEditTextFocused()) {
                    mPasswordEdt.setCleanButton(true);
                } else {
                    mPasswordEdt.setCleanButton(false);
                }

            }
        };

        mPasswordEdt.setOnTextChangeListener(mWatcher);
    }

    /**
     * Sends the token, password and code, which may be empty, in one request. The reply decides
     * the next step: success finishes the screen, and PHONE_SERVICE_SMS_ERROR opens the code row
     * and restarts the countdown. Other statuses show an error toast.
     */
    private void identification(String pass, String code) {
        if (mUser != null) {
            showLoading();
            Request<String> request = HttpApi.getInstance().submitMobileService(mUser.getToken(), pass, code, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Slog.e("http", s);
                    hiddenLoading();
                    BaseModel bm = ParseTool.parseBase(s);
                    if (bm.isSuccess()) {
                        ShowToast.show(mContext, "身份验证通过，么么哒");
                        identificationOk();
                    } else {
                        if (bm.getStatus() == CodeError.PHONE_SERVICE_SMS_ERROR) {
                            // The SMS branch needs mMobile; without it the code row stays hidden
                            // and the error toast below shows instead.
                            if (mMobile != null) {
                                ShowToast.show(mContext, "动态密码已经发送到您手机,请查收");
                                mCodeLayout.setVisibility(View.VISIBLE);
                                // Clears any pending tick first, so a second SMS reply during a
                                // countdown does not start a second chain that would count down
                                // twice per second.
                                mHandler.removeMessages(MSG_TIME);
                                mHandler.sendEmptyMessage(MSG_TIME);
                            }
                        }
                        // isShown is true only while the code row is visible, so once it has
                        // appeared, failed replies such as a wrong code give no toast.
                        if (!mCodeLayout.isShown())
                            CodeError.errorToast(mContext, bm.getStatus(), bm.getStatusText());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hiddenLoading();
                    ShowToast.show(mContext, "请求错误，请重试");
                }
            });

            FenqiApplication.getQueue(mContext).add(request);
        }
    }

    /**
     * what codes for mHandler: MSG_NUMBER copies the carrier number into the phone field, and
     * MSG_TIME is one countdown tick.
     */
    private final int MSG_NUMBER = 0;
    private final int MSG_TIME = 1;
    /**
     * Seconds left on the resend button; reSetTimeBtn puts it back to SMS_TIME when a countdown
     * ends.
     */
    private int time = Constants.SMS_TIME;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NUMBER://电话数据获取完成
                    if (mMobile != null) {
                        mPhoneEdt.setText(mMobile.getMobile_number());
                    }
                    break;
                case MSG_TIME:
                    // Starting from time N, the first tick shows N-1 and the tick that shows 0
                    // still schedules one more. That extra tick resets the button, about N seconds
                    // after the first tick.
                    if (time > 0) {
                        mTimeBtn.setEnabled(false);
                        time -= 1;
                        mTimeBtn.setText(time + "秒后重发");
                        mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000);
                    } else {
                        reSetTimeBtn();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_btn:
                // Empty passwords are refused here, and the code field is sent as it is, even when
                // empty.
                if (!TextUtils.isEmpty(mPasswordEdt.getContent())) {
                    identification(mPasswordEdt.getContent(), mCodeEdt.getContent());
                } else {
                    ShowToast.show(mContext, "密码不能为空");
                }
                break;
            case R.id.code_time_btn://重获短信
                // Resending does not check the password; it repeats the full submit, and the
                // server's SMS status starts a new countdown.
                identification(mPasswordEdt.getContent(), mCodeEdt.getContent());
                break;
            case R.id.user_forget_text://忘记密码
                if (mMobile != null) {
                    if (mMobile.getReset_pwd_method() == 0)
                        forgetDialog();//运营商不支持，弹出提示
                    else
                        FindServicePasswordActivity.launchActivity(this, mMobile);
                } else {
                    // With no carrier data, the server's message is shown if the lookup stored
                    // one; otherwise a generic retry hint is shown.
                    if (TextUtils.isEmpty(errorStr)) {
                        ShowToast.show(mContext, "数据获取异常，请返回重试");
                    } else {
                        ShowToast.show(mContext, errorStr);
                    }
                }
                break;
            case R.id.identification_notice_layout:
                H5Activity.launchActivity(mContext, Constants.URL_OPERATOR_PROTOCOL, "运营商授权协议");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows mMobile's number each time the screen comes to the front; mMobile is not fetched
        // again here.
        if (mMobile != null) {
            mPhoneEdt.setText(mMobile.getMobile_number());
        }
    }

    /**
     * Loads the carrier details for the user's token. On success it parses them into mMobile and
     * posts MSG_NUMBER, which replaces the number set in onCreate. PHONE_SERVICE_CODE_ERROR also
     * keeps the server text in errorStr, and a network error only hides the loader.
     */
    private void mobileService() {
        if (mUser != null) {
            showLoading();
            Request<String> request = HttpApi.getInstance().mobileService(mUser.getToken(), new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Slog.e("http", s);
                    hiddenLoading();
                    BaseModel bm = ParseTool.parseBase(s);
                    if (bm.isSuccess()) {
                        mMobile = ParseTool.parseMobileService(bm.getData());
                        mHandler.sendEmptyMessage(MSG_NUMBER);
                    } else if (bm.getStatus() == CodeError.PHONE_SERVICE_CODE_ERROR) {
                        errorStr = bm.getStatusText();
                        CodeError.errorToast(mContext, bm.getStatus(), bm.getStatusText());
                    } else {
                        CodeError.errorToast(mContext, bm.getStatus());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hiddenLoading();
                }
            });

            FenqiApplication.getQueue(mContext).add(request);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void forgetDialog() {
        // Stays empty if mMobile is null; the only caller runs after that null check.
        String content = "";
        if (mMobile != null) {
            // The message is the operator name and hotline placed between two string resources.
            content = mMobile.getOperator_name() + getString(R.string.info_reset_service_notice_1)
                    + mMobile.getOperator_hotline() + getString(R.string.info_reset_service_notice_2);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.info_forget_password_text);
        builder.setMessage(content);
        // The dialog cannot be closed with back or by tapping outside; only the button dismisses
        // it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The returned password is submitted straight away with an empty code, then shown
                // in the field so a later retry resends it.
                case FindServicePasswordActivity.FIND_SERVICE_CODE://重置服务密码成功回传回来的密码，需要马上验证
                    String pass = data.getStringExtra(EXTRA_INTENT_PASSWORD);
                    if (!TextUtils.isEmpty(pass)) {
                        identification(pass, "");
                        mPasswordEdt.setText(pass);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showLoading() {
        // Shown before every request; both response paths hide it again through hiddenLoading.
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading() {
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * 认证成功
     */
    private void identificationOk() {
        // The caller reads this flag together with RESULT_OK; finish returns the result to the
        // screen that launched this one.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_INTENT_Identification", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 重置短信验证码按钮
     */
    private void reSetTimeBtn() {
        // Re-enables resend and restores the full countdown, so the next SMS reply starts again
        // from SMS_TIME.
        mTimeBtn.setEnabled(true);
        mTimeBtn.setText(getString(R.string.ymj_user_register_code_retry));
        time = Constants.SMS_TIME;
    }
}
