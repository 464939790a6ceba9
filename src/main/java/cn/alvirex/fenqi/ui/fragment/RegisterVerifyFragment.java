/*
 * Second registration step: shows the phone number the code was sent to, runs a resend countdown
 * on a main-thread handler, and checks the typed code with the server. The phone number comes from
 * the fragment arguments. Both the resend request and the verify request use it, and a successful
 * verify passes it on to the finish step, which replaces this fragment. The countdown lives in
 * time and in pending MSG_TIME messages, and the resend button stays disabled while ticks are
 * pending. Both requests share one loading overlay.
 */
package cn.alvirex.fenqi.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.ui.activity.RegisterActivity;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;
import cn.alvirex.fenqi.utils.TextTools;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.stat.StatService;

import java.util.Properties;

public class RegisterVerifyFragment extends Fragment {
    private ClearEditText mCodeEdt;
    private TextView mNoticeText;
    private Button mTimeBtn;
    private Button mNextBtn;
    private LoadingView mLoading;
    /**
     * Seconds left before a resend is allowed. It drops by one per tick, and reSetTimeBtn puts it
     * back to Constants.SMS_TIME so the next countdown starts from the full value.
     */
    private int time = Constants.SMS_TIME;
    private TextWatcher mWatcher;
    private final int MSG_TIME = 0x00;
    /**
     * Stays null when no arguments were set, in which case the notice keeps its layout text.
     */
    private String mPhoneNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_verify, container, false);
        mCodeEdt = (ClearEditText) view.findViewById(R.id.register_code_edt);
        mNoticeText = (TextView) view.findViewById(R.id.register_verify_notice_text);
        mTimeBtn = (Button) view.findViewById(R.id.register_code_time_btn);
        mNextBtn = (Button) view.findViewById(R.id.register_verify_next_button);
        mLoading = (LoadingView) view.findViewById(R.id.register_verify_loading);

        if (getArguments() != null) {
            mPhoneNumber = getArguments().getString(RegisterActivity.INTENT_KEY_PHONE);
        }

        mCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCodeEdt.setImageIcon(R.drawable.icon_code);
        // init must run after the views are found and mPhoneNumber is read, since it formats the
        // notice and wires the buttons.
        init();
        return view;
    }

    @SuppressWarnings("ResourceType")
    private void init() {

        if (!TextUtils.isEmpty(mPhoneNumber)) {
            String noticeFormat = getResources().getString(R.string.ymj_user_register_sms_notice);
            String notice = String.format(noticeFormat, mPhoneNumber);
            mNoticeText.setText(notice);
            // The fixed offsets 6 and 17 index into the formatted notice, so they only fit while
            // the format string keeps its current shape.
            TextTools.difColorText(mNoticeText, getResources().getColor(R.color.register_verify_notice), 6, 17);
        }

        // Starts the countdown as soon as the view is built, so the resend button begins disabled
        // and the first tick runs at once rather than after a second.
        mHandler.sendEmptyMessage(MSG_TIME);

        mTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPhoneCode();
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPhone();
            }
        });

        mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputed on every edit: the clear button shows only with text and focus, and
                // next is enabled for any non-empty text, leaving the length check to verifyPhone.
                if (TextUtils.isEmpty(mCodeEdt.getContent()) || !mCodeEdt.isEditTextFocused()) {
                    mCodeEdt.setCleanButton(false);
                } else {
                    mCodeEdt.setCleanButton(true);
                }

                String code = mCodeEdt.getContent();
                if (TextUtils.isEmpty(code)) {
                    mNextBtn.setEnabled(false);
                } else {
                    mNextBtn.setEnabled(true);
                }

                if (TextUtils.isEmpty(mCodeEdt.getContent()) || !mCodeEdt.isEditTextFocused()) {
                    mCodeEdt.setCleanButton(false);

                } else {
                    mCodeEdt.setCleanButton(true);
                }
            }
        };

        mCodeEdt.setOnTextChangeListener(mWatcher);

        Properties prop = new Properties();
        prop.setProperty("second", "start RegisterVerifyFragment");
        StatService.trackCustomKVEvent(getActivity(), " register_second", prop);
    }

    // Counts down the resend button once per second
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TIME:
                    // Decrements before showing, so with time at 3 the button reads 2, 1 and 0 on
                    // successive ticks, and the tick after 0 calls reSetTimeBtn; each tick posts
                    // the next one 1000 ms later.
                    if (time > 0) {
                        mTimeBtn.setEnabled(false);
                        time--;
                        mTimeBtn.setText(time + "秒后重发");
                        mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000);
                    } else {
                        reSetTimeBtn();
                    }
                    break;
            }
        }
    };

    private void reSetTimeBtn() {
        // getString needs an attached fragment, so a detached one returns here, and the reset of
        // time is skipped too.
        if (!isAdded() || isDetached()) {
            return;
        }
        mTimeBtn.setEnabled(true);
        mTimeBtn.setText(getString(R.string.ymj_user_register_code_retry));
        time = Constants.SMS_TIME;
    }

    private void requestPhoneCode() {
        // The button is clickable only after a countdown ended, so time is full again and a
        // success restarts a whole countdown; a failure status shows a toast and leaves the button
        // enabled.
        Request<String> request = HttpApi.getInstance().requestPhoneSMS(mPhoneNumber, Constants.TYPE_SMS_RETRY, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Hidden before the isAdded check so the overlay clears even when the result
                // itself is dropped.
                hiddenLoading();
                // The answer can come after the user left this step.
                if (!isAdded()) {
                    return;
                }
                BaseModel model = ParseTool.parseBase(s);
                if (model.isSuccess()) {
                    mHandler.sendEmptyMessage(MSG_TIME);
                } else {
                    CodeError.errorToast(getActivity(), model.getStatus());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures only clear the overlay; the button stays enabled for another
                // try.
                hiddenLoading();
            }
        });
        FenqiApplication.getQueue(getActivity()).add(request);
        // Volley delivers callbacks on the main thread after this returns, so this show always
        // comes before the hide in a callback.
        showLoading();
    }

    /**
     * Empty input and anything not exactly six characters are stopped before any request; for
     * example "12345" gets the valid-code toast and no network call.
     */
    private void verifyPhone() {
        String code = mCodeEdt.getContent();
        if (TextUtils.isEmpty(code)) {
            ShowToast.show(getActivity(), R.string.ymj_user_register_notice_code_not_empty);
            return;
        } else if (code.length() != 6) {
            ShowToast.show(getActivity(), R.string.ymj_user_register_notice_valid_code);
            return;
        }
        Request<String> request = HttpApi.getInstance().verifyPhone(mPhoneNumber, code, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                hiddenLoading();
                if (!isAdded()) {
                    return;
                }
                BaseModel model = ParseTool.parseBase(s);
                if (model.isSuccess()) {
                    changeFragment();
                } else {
                    CodeError.errorToast(getActivity(), model.getStatus());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hiddenLoading();
            }
        });
        FenqiApplication.getQueue(getActivity()).add(request);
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

    private void changeFragment() {
        if (!isAdded()) {
            return;
        }
        // Drops the pending tick so the handler stops updating this button once the fragment is
        // replaced, then restores the button for when the user comes back.
        mHandler.removeMessages(MSG_TIME);
        reSetTimeBtn();
        RegisterFinishFragment mFragment = new RegisterFinishFragment();
        Bundle bundle = new Bundle();
        bundle.putString(RegisterActivity.INTENT_KEY_PHONE, mPhoneNumber);
        mFragment.setArguments(bundle);
        // The back stack entry lets Back return to this step; commitAllowingStateLoss lets the
        // switch go through even if the activity state was saved before the response arrived.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.register_contains, mFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with trackBeginPage in onResume under the same page name, so each visible stretch
        // counts once.
        StatService.trackEndPage(getActivity(), "RegisterVerifyFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "RegisterVerifyFragment");
    }
}
