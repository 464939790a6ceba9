/*
 * Collects a phone number and an image verification code, then asks the server to text a
 * password-reset SMS. When the activity is created it fetches a captcha image. A shared text
 * watcher enables the next button only while both fields hold text. Tapping next checks the phone
 * length and sends the SMS request, passing the captcha's vcode along. On success the screen swaps
 * in ForgetVerifyFragment, carrying the phone number; on any failure a new captcha image is
 * fetched. The back key and the title-bar back arrow return to LoginActivity unless a fragment is
 * on the back stack, in which case that fragment is popped.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.ImageCodeModel;
import cn.alvirex.fenqi.ui.fragment.ForgetVerifyFragment;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ForgetActivity extends BaseActivity {


    /**
     * Bundle key under which changeFragment hands the entered phone number to
     * ForgetVerifyFragment.
     */
    public static final String INTENT_KEY_PHONE = "intent_key_phone";
    public static final String INTENT_KEY_CODE = "intent_key_code";

    private ClearEditText mCodeEdt;
    private ClearEditText mPhoneEdt;
    private ImageView mCodeImg;
    private Button mNextBtn;
    private TextWatcher mWatcher;
    /**
     * Last captcha parsed from the server; its vcode goes with the SMS request. It stays null
     * until a fetch succeeds, and an empty string is sent in its place.
     */
    private ImageCodeModel mImageCode;
    private LoadingView mLoading;

    /**
     * Starts this screen with no extras; it needs no input from the caller.
     */
    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, ForgetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_forget);
        mCodeEdt = (ClearEditText) findViewById(R.id.forget_code_edt);
        mPhoneEdt = (ClearEditText) findViewById(R.id.forget_phone_edt);
        mCodeImg = (ImageView) findViewById(R.id.forget_code_img);
        mNextBtn = (Button) findViewById(R.id.forget_next_btn);
        mLoading = (LoadingView) findViewById(R.id.forget_code_loading);
        mPhoneEdt.setTextHint(R.string.ymj_user_register_phone_hint);
        mCodeEdt.setTextHint(R.string.ymj_user_register_notice_image_code);
        mPhoneEdt.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhoneEdt.setImageIcon(R.drawable.icon_mobile);
        mCodeEdt.setImageIcon(R.drawable.icon_code);
        setRightGone();
        setActivityTitle(R.string.title_forget_password);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void initData() {
        requestImageCode();

        // One watcher serves both fields, so afterTextChanged reads both fields' contents again
        // rather than using the edited text s.
        mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = mPhoneEdt.getContent();
                String code = mCodeEdt.getContent();
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
                    mNextBtn.setEnabled(true);
                } else {
                    mNextBtn.setEnabled(false);
                }

                // A field's clear button shows only while that field is focused and non-empty; an
                // edit in one field also updates the other field's button.
                if (!TextUtils.isEmpty(mPhoneEdt.getContent()) && mPhoneEdt.isEditTextFocused()) {
                    mPhoneEdt.setCleanButton(true);
                } else {
                    mPhoneEdt.setCleanButton(false);
                }
                if (!TextUtils.isEmpty(mCodeEdt.getContent()) && mCodeEdt.isEditTextFocused()) {
                    mCodeEdt.setCleanButton(true);
                } else {
                    mCodeEdt.setCleanButton(false);
                }
            }
        };

        // The title-bar back arrow always goes to login, even when a fragment is showing, unlike
        // back() which pops the fragment first.
        setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.launchActivity(mContext);
                finish();
            }
        });
        mPhoneEdt.setOnTextChangeListener(mWatcher);
        mCodeEdt.setOnTextChangeListener(mWatcher);

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // verify checks only the phone; that the code field is non-empty is already
                // guaranteed, because the button is enabled only then.
                if (verify()) {
                    requestSMS();
                }
            }
        });


        mCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestImageCode();
            }
        });
    }

    /**
     * 发送短信提示
     */
    private void requestSMS() {
        // The loader stays visible until either callback calls hiddenLoading.
        showLoading();
        Request<String> request = HttpApi.getInstance().requestPhoneSMS(mPhoneEdt.getContent(), Constants.TYPE_SMS_FIND_PASSWORD,
                mCodeEdt.getContent(), mImageCode != null ? mImageCode.getVcode() : "", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        hiddenLoading();
                        BaseModel result = ParseTool.parseBase(response);
                        if (result.isSuccess()) {
                            changeFragment();
                        } else {
                            // A server rejection shows a toast mapped from its status, then
                            // fetches a new captcha so the next attempt pairs a fresh vcode with a
                            // fresh code.
                            CodeError.errorToast(mContext, result.getStatus());
                            requestImageCode();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hiddenLoading();
                // A network error shows no toast; it only hides the loader and refreshes the
                // captcha.
                requestImageCode();
            }
        });

        FenqiApplication.getQueue(mContext).add(request);

    }


    /**
     * 请求imageCode
     */
    private void requestImageCode() {
        // Clears the typed code first, so a code entered for the previous image is not sent with
        // the new one.
        mCodeEdt.setText("");
        Request<String> request = HttpApi.getInstance().imageCode(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel result = ParseTool.parseBase(response);
                if (result.isSuccess()) {
                    mImageCode = ParseTool.parseImageCode(result.getData());
                    // A successful response with an empty URL shows the same placeholder as a
                    // failed request.
                    if (!TextUtils.isEmpty(mImageCode.getUrl())) {
                        ImageLoader.getInstance().displayImage(mImageCode.getUrl(), mCodeImg);
                    } else {
                        mCodeImg.setImageResource(R.drawable.icon_nocode);
                    }
                } else {
                    mCodeImg.setImageResource(R.drawable.icon_nocode);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mCodeImg.setImageResource(R.drawable.icon_nocode);
            }
        });

        FenqiApplication.getQueue(mContext).add(request);
    }

    /**
     * 信息校验
     */
    private boolean verify() {
        // Example: "1380013800" (10 digits) shows the invalid-phone toast and returns false; an
        // 11-character entry returns true; an empty entry returns false with no toast.
        boolean result = false;
        String phone = mPhoneEdt.getContent();
        if (!TextUtils.isEmpty(phone)) {
            if (phone.length() != 11) {
                ShowToast.show(mContext, R.string.ymj_user_register_notice_valid_phone);
            } else {
                result = true;
            }
        }


        return result;
    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading() {
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);

    }

    private void changeFragment() {

        ForgetVerifyFragment mFragment = new ForgetVerifyFragment();
        Bundle bundle = new Bundle();
        // Only the phone is passed on; the image code is not forwarded.
        bundle.putString(INTENT_KEY_PHONE, mPhoneEdt.getContent());
        mFragment.setArguments(bundle);

        // commitAllowingStateLoss is used because this runs from a network callback that may
        // arrive after the activity state is saved, when commit() would throw. addToBackStack
        // makes the back-stack count at least 1, so back() pops the fragment instead of leaving.
        getFragmentManager().beginTransaction()
                .replace(R.id.forget_contains, mFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it goes through back() rather than the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void back() {
        // With nothing stacked, this is the phone-entry step, so it leaves for login; otherwise
        // onBackPressed pops the verify fragment and the phone form shows again.
        if (getFragmentManager().getBackStackEntryCount() < 1) {
            LoginActivity.launchActivity(mContext);
            finish();
        } else {
            onBackPressed();
        }
    }


}
