/*
 * Last step of registration: the user types a code and a password, and a password that passes
 * verifyPassword is sent with the phone number from the arguments to create the account. init sets
 * the hints, caps the password length, installs a watcher that toggles the clear and finish
 * buttons, wires the finish click and records an analytics event. A successful register response
 * is parsed into a user and saved as the login, and then the hosting activity is finished. The
 * loading view is shown once the request is queued and hidden in both response listeners.
 */
package cn.alvirex.fenqi.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.activity.RegisterActivity;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;
import cn.alvirex.fenqi.utils.Slog;
import cn.alvirex.fenqi.utils.TextTools;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.stat.StatService;

import java.util.Properties;

public class RegisterFinishFragment extends Fragment
{

    private Button mFinishBtn;
    private LoadingView mLoading;
    private ClearEditText mCodeEdt, mPasswordEdt;
    private TextWatcher mWatcher;
    private String mPhoneNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_register_finish, container, false);
        mCodeEdt = (ClearEditText) view.findViewById(R.id.register_request_code_edt);
        mPasswordEdt = (ClearEditText) view.findViewById(R.id.register_password_edt);
        mFinishBtn = (Button) view.findViewById(R.id.register_finish_button);
        mLoading = (LoadingView) view.findViewById(R.id.register_finish_loading);
        // Without arguments mPhoneNumber stays null, and register then queues nothing.
        if(getArguments() != null)
        {
            mPhoneNumber = getArguments().getString(RegisterActivity.INTENT_KEY_PHONE);
        }
        init();
        mCodeEdt.setImageIcon(R.drawable.icon_code);
        mPasswordEdt.setImageIcon(R.drawable.icon_password);
        return view;
    }

    private void init()
    {
        mPasswordEdt.setTextHint(R.string.ymj_user_register_password_hint);
        mCodeEdt.setTextHint(R.string.ymj_user_register_invite_code);
        // The length filter stops input beyond PASSWORD_MAX_LENGTH in the field itself;
        // verifyPassword checks the same upper bound again.
        mPasswordEdt.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constants.PASSWORD_MAX_LENGTH)});
        mPasswordEdt.setPasswordType(true);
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
                String password = mPasswordEdt.getContent();
                // The finish button is updated only while the password field has focus and text:
                // it turns on at PASSWORD_MIN_LENGTH characters and off below that. Clearing the
                // field or losing focus keeps the last state, so the click handler still runs
                // verifyPassword.
                if(!TextUtils.isEmpty(password) && mPasswordEdt.isEditTextFocused())
                {
                    mPasswordEdt.setCleanButton(true);
                    if(password.length() < Constants.PASSWORD_MIN_LENGTH)
                    {
                        mFinishBtn.setEnabled(false);
                    }
                    else
                    {
                        mFinishBtn.setEnabled(true);
                    }
                }
                else
                {
                    mPasswordEdt.setCleanButton(false);
                }
                if(!TextUtils.isEmpty(mPasswordEdt.getContent()) && mPasswordEdt.isEditTextFocused())
                {
                    mPasswordEdt.setCleanButton(true);
                }
                else
                {
                    mPasswordEdt.setCleanButton(false);
                }
            }
        };
        mPasswordEdt.setOnTextChangeListener(mWatcher);
        mFinishBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String pwd = mPasswordEdt.getContent();
                // Only the password is checked; the code field is sent as typed, even when empty.
                if(verifyPassword(pwd))
                {
                    register();
                }
                else
                {
                    ShowToast.show(getActivity(), R.string.ymj_user_register_notice_valid_password);
                }
            }
        });
        // Records reaching this step as a custom key-value analytics event.
        Properties prop = new Properties();
        prop.setProperty("third", "start RegisterFinishFragment");
        StatService.trackCustomKVEvent(getActivity(), " register_third", prop);
    }


    private void register()
    {
        // With no phone number nothing is queued and no loading is shown, so the click has no
        // visible effect.
        if(!TextUtils.isEmpty(mPhoneNumber))
        {
            Request<String> request = HttpApi.getInstance().register(mPhoneNumber, mCodeEdt.getContent(),
                    mPasswordEdt.getContent(), new Response.Listener<String>()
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
                                // The success event is recorded before the parsed user is checked;
                                // when the user is null the screen stays as it is, with the
                                // loading view already hidden.
                                UserModel user = ParseTool.parseUserModel(model.getData());
                                Properties prop = new Properties();
                                prop.setProperty("register", "register success");
                                StatService.trackCustomKVEvent(getActivity(), " register", prop);
                                if(user != null)
                                {
                                    // Saves the raw data string, not the parsed model, as the
                                    // login, and then closes the registration activity.
                                    UserApi.saveLogin(getActivity(), model.getData());
                                    getActivity().finish();
                                }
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
                    Slog.d("http", error.toString());
                    hiddenLoading();
                }
            });
            FenqiApplication.getQueue(getActivity()).add(request);
            showLoading();
        }
    }

    /**
     * Rules are checked in order: empty or shorter than PASSWORD_MIN_LENGTH fails, lengths up to 8
     * pass only when not all digits, and longer ones pass unless they exceed PASSWORD_MAX_LENGTH.
     * Assuming the minimum is at most 8, 12345678 fails as digits only, while abc12345 and
     * 123456789 pass.
     */
    private boolean verifyPassword(String password)
    {
        if(TextUtils.isEmpty(password))
        {
            return false;
        }
        else if(password.length() < Constants.PASSWORD_MIN_LENGTH)
        {
            return false;
        }
        else if(password.length() < 9)
        {
            // short passwords must not be digits only
            return !TextTools.isNumberStr(password);
        }
        else if(password.length() > Constants.PASSWORD_MAX_LENGTH)
        {
            return false;
        }
        return true;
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

    @Override
    public void onPause()
    {
        super.onPause();
        // Ends the page timing started in onResume under the same page name.
        StatService.trackEndPage(getActivity(), "RegisterFinishFragment");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "RegisterFinishFragment");
    }
}
