/*
 * Collects a phone number for registration and asks the server to send a registration SMS code to
 * it. On success it swaps in RegisterVerifyFragment, passing that number. The field may be
 * prefilled from the SIM's line number, and a text watcher keeps the Next button and the clear
 * icon in step with the field. Back returns to LoginActivity while no fragment is on the back
 * stack; otherwise it pops the verification fragment.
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
import android.view.KeyEvent;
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
import cn.alvirex.fenqi.ui.fragment.RegisterVerifyFragment;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.stat.StatService;

import java.util.Properties;

public class RegisterActivity extends BaseActivity {

    /**
     * Bundle key under which changeFragment passes the entered phone number to
     * RegisterVerifyFragment.
     */
    public static final String INTENT_KEY_PHONE = "intent_key_phone";

    /**
     * 手机号
     */
    private ClearEditText mEdtPhone;
    /**
     * 下一步
     */
    private Button mBtnNext;
    /**
     * 注册协议
     */
    private LinearLayout mLayoutNotice;

    /**
     * 加载框
     */
    private LoadingView mLoading;

    /**
     * Attached to the phone field at the end of onCreate; it drives the Next button's enabled
     * state and the clear icon.
     */
    private TextWatcher mWatcher;

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_register);
        setActivityTitle(R.string.ymj_user_register);

        mEdtPhone = (ClearEditText) findViewById(R.id.register_phone_edt);
        mBtnNext = (Button) findViewById(R.id.register_next_button);
        mLayoutNotice = (LinearLayout) findViewById(R.id.register_notice_layout);
        mLoading = (LoadingView) findViewById(R.id.register_loading);

        mEdtPhone.setTextHint(R.string.ymj_user_register_phone_hint);
        mEdtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        mEdtPhone.setImageIcon(R.drawable.icon_mobile);

        setRightGone();

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // When getLine1Number returns null or empty, TextUtils.isEmpty catches it and the field
        // stays blank.
        String phoneId = tm.getLine1Number();
        if (!TextUtils.isEmpty(phoneId)) {
            // A number given as +86 followed by 11 digits becomes just the 11 digits, which then
            // passes the length check below.
            if (phoneId.startsWith("+86")) {
                phoneId = phoneId.replace("+86", "");
            }
            // Only an 11-digit number that does not start with 0000 is prefilled. substring(0, 4)
            // cannot throw here because the length test runs first and && short-circuits.
            if (phoneId.length() == 11 && !phoneId.substring(0, 4).equals("0000")) {
                mEdtPhone.setText(phoneId);
            }
        }

        mLayoutNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                H5Activity.launchActivity(mContext, Constants.URL_REGISTER_PROTOCOL,
                        getString(R.string.ymj_user_register_title));
            }
        });

        // The title bar's back action leads to LoginActivity and finishes this screen, the same as
        // the back key does when the back stack is empty.
        setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.launchActivity(mContext);
                finish();
            }
        });

        // The prefill above happens before mWatcher is attached, so the watcher never sees it; the
        // button is enabled here by hand.
        if (!TextUtils.isEmpty(mEdtPhone.getContent())) {
            mBtnNext.setEnabled(true);
        }

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mEdtPhone.getContent();
                // An empty field shows the not-empty toast, and any other length than 11 shows the
                // invalid-phone toast; only 11 characters reach the request.
                if ((!TextUtils.isEmpty(phone))) {
                    if (phone.length() != 11) {
                        ShowToast.show(mContext, R.string.ymj_user_register_notice_valid_phone);
                    } else {
                        requestPhoneCode();
                    }
                } else {
                    ShowToast.show(mContext, R.string.ymj_user_register_notice_not_empty);
                }
            }
        });

        mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the field has both text and focus. The Next
                // button depends only on emptiness, so it is enabled for any text, and the length
                // is checked on click.
                if (!TextUtils.isEmpty(mEdtPhone.getContent())&&mEdtPhone.isEditTextFocused()){
                    mEdtPhone.setCleanButton(true);
                }else{
                    mEdtPhone.setCleanButton(false);
                }
                String phone = mEdtPhone.getContent();
                if ( TextUtils.isEmpty(phone)) {
                    mBtnNext.setEnabled(false);
                }else{
                    mBtnNext.setEnabled(true);
                }
            }
        };
        mEdtPhone.setOnTextChangeListener(mWatcher);

        Properties prop = new Properties();
        prop.setProperty("first", "start RegisterActivity");
        // Records a custom analytics event each time this screen is created.
        StatService. trackCustomKVEvent(this," register_first", prop);
    }

    /**
     * Every outcome hides the loading view. A parsed success moves to the verification step, a
     * server status shows its error toast, and a network error does nothing more.
     */
    private void requestPhoneCode() {
        String phone = mEdtPhone.getContent();
        Request<String> request = HttpApi.getInstance().requestPhoneSMS(phone, Constants.TYPE_SMS_REGISTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hiddenLoading();
                BaseModel model = ParseTool.parseBase(response);
                if (model.isSuccess()) {
                    changeFragment();
                } else {
                    CodeError.errorToast(mContext, model.getStatus());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hiddenLoading();
            }
        });
        // The loading view is shown after the request is queued.
        FenqiApplication.getQueue(mContext).add(request);
        showLoading();
    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading() {
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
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

    /**
     * The response may arrive after the activity has begun finishing, in which case the swap is
     * skipped. commitAllowingStateLoss lets the transaction go through even after state has been
     * saved. The transaction goes onto the back stack, which back() counts.
     */
    private void changeFragment() {
        if (!isFinishing()){
            RegisterVerifyFragment mFragment = new RegisterVerifyFragment();

            Bundle bundle = new Bundle();
            bundle.putString(INTENT_KEY_PHONE, mEdtPhone.getContent());
            mFragment.setArguments(bundle);

            getFragmentManager().beginTransaction().
                    replace(R.id.register_contains, mFragment).addToBackStack(null).commitAllowingStateLoss();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Every back key press is consumed here and routed through back(); other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void back() {
        // An empty back stack means the user is still on phone entry, so the screen returns to
        // login; otherwise onBackPressed pops the verification fragment.
        if (getFragmentManager().getBackStackEntryCount() < 1) {
            LoginActivity.launchActivity(mContext);
            finish();
        } else {
            onBackPressed();
        }
    }
}
