/*
 * Second step of changing the phone number: the user enters the SMS code sent to the current
 * number, and a code the server accepts moves the flow on to a ModifyNewPhoneFragment.
 * onCreateView reads the phone number from the arguments and calls init, which fills the notice,
 * starts the resend countdown and wires the buttons and the text watcher. A Handler runs the
 * countdown one tick per second through the shared time field. The resend request restarts the
 * countdown and the move to the next step stops it. Both network calls go through the app's Volley
 * queue, with the loading view shown after queuing and hidden in each callback.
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
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.ui.activity.ModifyPhoneActivity;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;
import cn.alvirex.fenqi.utils.Slog;
import cn.alvirex.fenqi.utils.TextTools;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.stat.StatService;

/**
 * 修改手机号码，验证身份界面
 */
public class ModifyPhoneVerifyFragment extends Fragment
{
    private Button mTimeBtn, mNextBtn;
    private ClearEditText mCodeEdt;
    private TextView mNoticeText;
    private LoadingView mLoading;
    /**
     * Seconds left on the resend countdown; the Handler decrements it and reSetTimeBtn puts it
     * back to Constants.SMS_TIME once it reaches zero.
     */
    private int time = Constants.SMS_TIME;
    private String mPhoneNumber;
    private TextWatcher mWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_modify_phone_verify, container, false);
        mCodeEdt = (ClearEditText) view.findViewById(R.id.register_code_edt);
        mNoticeText = (TextView) view.findViewById(R.id.register_verify_notice_text);
        mTimeBtn = (Button) view.findViewById(R.id.register_code_time_btn);
        mNextBtn = (Button) view.findViewById(R.id.register_verify_next_button);
        mLoading = (LoadingView) view.findViewById(R.id.register_verify_loading);
        // Without arguments mPhoneNumber stays null, so init skips the notice text.
        if(getArguments() != null)
        {
            mPhoneNumber = getArguments().getString(ModifyPhoneActivity.INTENT_KEY_PHONE);
        }
        // Restricts the code field to digits, matching the six-character check in verifyPhone.
        mCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCodeEdt.setImageIcon(R.drawable.icon_code);
        init();
        return view;
    }

    private void init()
    {
        if(!TextUtils.isEmpty(mPhoneNumber))
        {
            String noticeFormat = getResources().getString(R.string.ymj_user_register_sms_notice);
            String notice = String.format(noticeFormat, mPhoneNumber);
            mNoticeText.setText(notice);
            // Applies the notice color to the fixed range 6 to 17 of the formatted text, so
            // changing the string resource can shift what that range covers.
            TextTools.difColorText(mNoticeText,
                    getResources().getColor(R.color.register_verify_notice), 6, 17);
        }
        // Starts the countdown as soon as the view is built, so the resend button stays disabled
        // until it runs out.
        mHandler.sendEmptyMessage(MSG_TIME);
        mTimeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                requestPhoneCode();
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                verifyPhone();
            }
        });
        mWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // The clear button shows only while the field has both text and focus; the next
                // button is enabled exactly when the field is non-empty, leaving the length check
                // to verifyPhone.
                if(!TextUtils.isEmpty(mCodeEdt.getContent()) && mCodeEdt.isEditTextFocused())
                {
                    mCodeEdt.setCleanButton(true);
                }
                else
                {
                    mCodeEdt.setCleanButton(false);
                }
                String code = mCodeEdt.getContent();
                if(TextUtils.isEmpty(code))
                {
                    mNextBtn.setEnabled(false);
                }
                else
                {
                    mNextBtn.setEnabled(true);
                }
                if(!TextUtils.isEmpty(mCodeEdt.getContent()) && mCodeEdt.isEditTextFocused())
                {
                    mCodeEdt.setCleanButton(true);
                }
                else
                {
                    mCodeEdt.setCleanButton(false);
                }
            }
        };
        mCodeEdt.setOnTextChangeListener(mWatcher);
    }

    /**
     * Message code for one countdown tick; changeFragment removes pending ticks by this code.
     */
    private final int MSG_TIME = 0;

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case MSG_TIME:
                    // Each tick decrements first, shows the new value and posts the next tick a
                    // second later: with time at 2 the button shows 1, then 0, and the third tick
                    // finds 0 and hands over to reSetTimeBtn.
                    if(time > 0)
                    {
                        mTimeBtn.setEnabled(false);
                        --time;
                        mTimeBtn.setText(time + "秒后重发");
                        mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000);
                    }
                    else
                    {
                        reSetTimeBtn();
                    }
                    break;
            }
        }
    };

    private void reSetTimeBtn()
    {
        // The reset is skipped once the fragment is no longer attached, because getString needs an
        // attached fragment; time then stays at zero.
        if(isAdded() && !isDetached())
        {
            mTimeBtn.setEnabled(true);
            mTimeBtn.setText(getString(R.string.ymj_user_register_code_retry));
            time = Constants.SMS_TIME;
        }
    }

    private void requestPhoneCode()
    {
        // Asks the server to send the code again with TYPE_SMS_RETRY; only a success status
        // restarts the countdown, and any other status is shown as a toast by CodeError.
        final Request<String> request = HttpApi.getInstance().requestPhoneSMS(mPhoneNumber, Constants.TYPE_SMS_RETRY,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        hiddenLoading();
                        // The answer can come after the user left this step.
                        if(!isAdded())
                        {
                            return;
                        }
                        BaseModel model = ParseTool.parseBase(response);
                        if(model.isSuccess())
                        {
                            mHandler.sendEmptyMessage(MSG_TIME);
                        }
                        else
                        {
                            CodeError.errorToast(getActivity(), model.getStatus());
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                hiddenLoading();
            }
        });
        // The loading view is shown after the request is queued, and both listeners hide it again.
        FenqiApplication.getQueue(getActivity()).add(request);
        showLoading();
    }

    private void verifyPhone()
    {
        String code = mCodeEdt.getContent();
        // Empty and wrong-length codes are rejected locally with a toast, so only six-character
        // codes reach the server; an entry such as 12345 shows the invalid-code notice.
        if(TextUtils.isEmpty(code))
        {
            ShowToast.show(getActivity(), R.string.ymj_user_register_notice_code_not_empty);
        }
        else if(code.length() != 6)
        {
            ShowToast.show(getActivity(), R.string.ymj_user_register_notice_valid_code);
        }
        else
        {
            // The request sends the stored user's token along with the code, so this step needs a
            // logged-in user.
            String token = UserApi.getUser(getActivity()).getToken();
            Request<String> request = HttpApi.getInstance().modifyPhoneSecond(token, code,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            hiddenLoading();
                            if(!isAdded())
                            {
                                return;
                            }
                            BaseModel model = ParseTool.parseBase(response);
                            if(model.isSuccess())
                            {
                                changeFragment();
                            }
                            else
                            {
                                CodeError.errorToast(getActivity(), model.getStatus());
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Slog.e("http", error.getMessage());
                    hiddenLoading();
                }
            });
            FenqiApplication.getQueue(getActivity()).add(request);
            showLoading();
        }
    }

    private void showLoading()
    {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading()
    {
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }

    private void changeFragment()
    {
        if(isAdded())
        {
            // Pending ticks are removed and the button is reset before leaving, so the countdown
            // stops updating this view once it is replaced.
            mHandler.removeMessages(MSG_TIME);
            reSetTimeBtn();
            ModifyNewPhoneFragment mFragment = new ModifyNewPhoneFragment();
            // Puts the new-number step in the R.id.contains container and adds the transaction to
            // the back stack, so Back returns here; commitAllowingStateLoss lets the commit go
            // through even after the activity state has been saved.
            getFragmentManager().beginTransaction().replace(R.id.contains, mFragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Ends the page timing started in onResume under the same page name.
        StatService.trackEndPage(getActivity(), "ModifyPhoneVerifyFragment");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "ModifyPhoneVerifyFragment");
    }
}
