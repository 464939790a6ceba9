/*
 * Runs the phone-and-password login screen. A single text watcher enables the submit button only
 * while both fields have text, and verify() checks lengths before login() posts the credentials
 * through HttpApi on the app's Volley queue. If the server answers with VERIFY_CODE_EMPTY, the
 * screen shows the image-code row and fetches a captcha into mImageCode, and every later login
 * sends that image code's vcode with the typed code. On success the returned data goes to
 * UserApi.saveLogin and the activity finishes. The register and forget-password links each open
 * their own screen and finish this one.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.ImageCodeModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;
import cn.alvirex.fenqi.utils.Slog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LoginActivity extends BaseActivity {
    private ClearEditText mUserNameEdt;
    private ClearEditText mPasswordEdt;
    private ClearEditText mCodeEdt;
    private ImageView mCodeImg;
    private LoadingView mLoading;
    private Button mLoginBtn;
    private TextView mForgetText;
    /**
     * One watcher is shared by both fields, so an edit in either one rechecks the button and both
     * clear buttons.
     */
    private TextWatcher mWatcher;
    private LinearLayout mLayoutCode;
    /**
     * Last image code from requestImageCode. It stays null until a code is first fetched, and it
     * is replaced only when a fetch succeeds.
     */
    private ImageCodeModel mImageCode;

    public static void launchActivity(Context context){
        // No flags are set, so the login screen joins the caller's task.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById lookups below rely on this layout having been set first.
        setContentLayout(R.layout.activity_login);
        mUserNameEdt = (ClearEditText) findViewById(R.id.login_username_text);
        mPasswordEdt = (ClearEditText) findViewById(R.id.login_password_text);
        mCodeEdt = (ClearEditText) findViewById(R.id.login_code_edt);
        mCodeImg = (ImageView) findViewById(R.id.login_code_img);
        mForgetText = (TextView) findViewById(R.id.login_user_forget_text);
        mLoginBtn = (Button) findViewById(R.id.login_submit_btn);
        mLoading = (LoadingView) findViewById(R.id.login_loading);
        mLayoutCode = (LinearLayout) findViewById(R.id.login_user_code_layout);
        mUserNameEdt.setTextHint(R.string.ymj_user_register_phone_hint);
        mPasswordEdt.setTextHint(R.string.ymj_user_register_password_hint);
        mPasswordEdt.setPasswordType(true);
        mUserNameEdt.setInputType(InputType.TYPE_CLASS_PHONE);
        mUserNameEdt.setImageIcon(R.drawable.icon_mobile);
        mPasswordEdt.setImageIcon(R.drawable.icon_password);
        mCodeEdt.setImageIcon(R.drawable.icon_code);
        setTitleRightTextType(true);
        setRightText(R.string.ymj_title_register);
        // Calling finish() after opening registration takes login off the back stack, so pressing
        // back from registration does not return here.
        setRightClick(new View.OnClickListener() {
            @Override public void onClick(View v) {
                RegisterActivity.launchActivity(mContext);
                finish();
            }
        });
        // This runs after all view lookups, because it writes into mUserNameEdt and attaches
        // listeners to the looked-up views.
        initData();
        setActivityTitle(R.string.title_login);
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    private void initData(){
        // Prefills the phone field from the device line number. TextUtils.isEmpty covers both null
        // and "". For example, "+8613812345678" loses "+86" and becomes the 11-character
        // "13812345678", which is filled in. Any other length is ignored, as is a number whose
        // first four characters are "0000".
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String phoneId = tm.getLine1Number();
        if(!TextUtils.isEmpty(phoneId)){
            if(phoneId.startsWith("+86")){
                phoneId = phoneId.replace("+86", "");
            }
            if(phoneId.length() == 11){
                if(!phoneId.substring(0,4).equals("0000")){
                    mUserNameEdt.setText(phoneId);
                }
            }
        }
        // This watcher is attached after the prefill above, so the prefill itself does not run
        // this check.
        mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String userName = mUserNameEdt.getContent();
                String password = mPasswordEdt.getContent();
                if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)){
                    mLoginBtn.setEnabled(true);
                } else {
                    mLoginBtn.setEnabled(false);
                }

                // A field shows its clear button only while it is focused and non-empty.
                if(!TextUtils.isEmpty(mUserNameEdt.getContent()) && mUserNameEdt.isEditTextFocused()){
                    mUserNameEdt.setCleanButton(true);
                } else {
                    mUserNameEdt.setCleanButton(false);
                }
                if(!TextUtils.isEmpty(mPasswordEdt.getContent()) && mPasswordEdt.isEditTextFocused()){
                    mPasswordEdt.setCleanButton(true);
                } else {
                    mPasswordEdt.setCleanButton(false);
                }
            }
        };
        mUserNameEdt.setOnTextChangeListener(mWatcher);
        mPasswordEdt.setOnTextChangeListener(mWatcher);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // verify() shows its own toasts on bad lengths. If either field is empty, it
                // returns false with no message.
                if(verify()){
                    // The typed image code goes as the third argument. The image-code token is
                    // added inside login() from mImageCode.
                    login(mUserNameEdt.getContent(), mPasswordEdt.getContent(), mCodeEdt.getContent());
                }
            }
        });
        mForgetText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ForgetActivity.launchActivity(mContext);
                finish();
            }
        });
        mCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                requestImageCode();
            }
        });
    }
    /**
     * Sends the credentials and the typed image code plus the vcode of the last fetched image code,
     * or "" if none has been fetched yet.
     */
    private void login(String phone, String password, String code){
        // The loading view is hidden again in both the success callback and the network-error
        // callback.
        showLoading();
        String vCode = "";
        if(mImageCode != null){
            vCode = mImageCode.getVcode();
        }
        Request<String> request = HttpApi.getInstance().login(phone, password, code, vCode,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        hiddenLoading();
                        Slog.d("http", response);
                        BaseModel model = ParseTool.parseBase(response);
                        // A failure with VERIFY_CODE_EMPTY does not toast. It reveals the code row
                        // and loads a fresh image for the user to retry with.
                        if(model.isSuccess()){
                            UserApi.saveLogin(mContext, model.getData());
                            finish();
                        } else {
                            if(model.getStatus() == CodeError.VERIFY_CODE_EMPTY){
                                mLayoutCode.setVisibility(View.VISIBLE);
                                requestImageCode();
                            } else {
                                CodeError.errorToast(mContext, model.getStatus());
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        // A network failure only hides the loading view and shows no message.
                        hiddenLoading();
                    }
                });
        // The request is queued, so the callbacks above run later and this method returns at once.
        FenqiApplication.getQueue(mContext).add(request);
    }


    private void requestImageCode(){
        // The typed code is cleared first so that old input is never paired with a newly fetched
        // image.
        mCodeEdt.setText("");
        Request<String> request = HttpApi.getInstance().imageCode(
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        BaseModel model = ParseTool.parseBase(response);
                        if(model.isSuccess()){
                            // mImageCode changes only on success. On a failure or network error
                            // the previous value stays, so its vcode is still sent, while the
                            // image shows icon_nocode.
                            mImageCode = ParseTool.parseImageCode(model.getData());
                            if(!TextUtils.isEmpty(mImageCode.getUrl())){
                                ImageLoader.getInstance().displayImage(mImageCode.getUrl(), mCodeImg);
                            } else {
                                mCodeImg.setImageResource(R.drawable.icon_nocode);
                            }
                        } else {
                            mCodeImg.setImageResource(R.drawable.icon_nocode);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        mCodeImg.setImageResource(R.drawable.icon_nocode);
                    }
                });
        FenqiApplication.getQueue(mContext).add(request);
    }

    /**
     * The phone must be exactly 11 characters. The password length must lie between
     * PASSWORD_MIN_LENGTH and PASSWORD_MAX_LENGTH, both inclusive. For example, the 10-digit
     * "1381234567" fails with the phone toast, and the password is not checked.
     */
    private boolean verify(){
        boolean valid = false;
        String userName = mUserNameEdt.getContent();
        String password = mPasswordEdt.getContent();
        if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)){
            if(userName.length() != 11){
                ShowToast.show(mContext, R.string.ymj_user_register_notice_valid_phone);
            } else if(password.length() < Constants.PASSWORD_MIN_LENGTH || password.length() > Constants.PASSWORD_MAX_LENGTH){
                ShowToast.show(mContext, R.string.ymj_user_register_notice_valid_password);
            } else {
                valid = true;
            }
        }
        return valid;
    }

    private void showLoading(){
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading(){
        // This undoes showLoading: the animation is stopped and the view is removed from layout.
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }
}
