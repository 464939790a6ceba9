/*
 * Final step of changing the phone number: the user enters the SMS code sent to the number taken
 * from the arguments. A verify request carrying the stored token, the number and the code replaces
 * the saved login on success. A Handler drives a resend countdown on the code button with one
 * MSG_TIME message per second, starting as soon as the view is built. When the countdown runs out,
 * the button becomes a retry button that asks for a new SMS and, on success, starts the countdown
 * again. The code must be exactly six characters before anything is sent.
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
import cn.alvirex.fenqi.model.UserModel;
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

public class ModifyPhoneFinishFragment extends Fragment {

    private ClearEditText mCodeEdt;

    private TextView mNoticeText;

    private Button mTimeBtn;

    private Button mFinishBtn;

    private LoadingView mLoading;

    private TextWatcher mWatcher;

    private String mPhoneNumber;

    /**
     * Seconds left in the countdown. Each MSG_TIME decrements it, and reSetTimeBtn sets it back to
     * Constants.SMS_TIME.
     */
    private int time=Constants.SMS_TIME;

    private final int MSG_TIME=0;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Each
     * tick reschedules itself, so one chain of MSG_TIME should be pending at a time; a second send
     * during a countdown would tick twice per second.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case MSG_TIME:
                    // Example with time starting at 3: the first message shows 2, then 1, then 0,
                    // one second apart. The fourth message, with time at 0, calls reSetTimeBtn. So
                    // the retry state arrives SMS_TIME seconds after the start.
                    if(time>0){
                        mTimeBtn.setEnabled(false);
                        time--;
                        mTimeBtn.setText(time+"秒后重发");
                        mHandler.sendEmptyMessageDelayed(MSG_TIME,1000);
                    }else{
                        reSetTimeBtn();
                    }
                    break;
            }

        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_modify_phone_finish, container,false);
        mCodeEdt=(ClearEditText)view.findViewById(R.id.register_code_edt);
        mNoticeText=(TextView)view.findViewById(R.id.register_verify_notice_text);
        mTimeBtn=(Button)view.findViewById(R.id.register_code_time_btn);
        mFinishBtn=(Button)view.findViewById(R.id.register_verify_finish_button);
        mLoading=(LoadingView)view.findViewById(R.id.register_verify_loading);
        if(getArguments()!=null){
            mPhoneNumber=getArguments().getString(ModifyPhoneActivity.INTENT_KEY_PHONE);
        }
        mCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCodeEdt.setImageIcon(R.drawable.icon_code);
        init();
        return view;
    }

    private void init(){
        if(!TextUtils.isEmpty(mPhoneNumber)){
            String verRes=getResources().getString(R.string.ymj_user_register_sms_notice);
            // The resource string is a format template whose placeholder receives the phone
            // number.
            String message=String.format(verRes,mPhoneNumber);
            mNoticeText.setText(message);
            TextTools.difColorText(mNoticeText, getResources().getColor(R.color.register_verify_notice), 6, 17);
        }

        // Starts the countdown at once, and each tick keeps the resend button disabled until it
        // ends.
        mHandler.sendEmptyMessage(MSG_TIME);

        mTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPhoneCode();
            }
        });
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPhone();
            }
        });

        mWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(mCodeEdt.getContent()) && mCodeEdt.isEditTextFocused())
                    mCodeEdt.setCleanButton(true);
                else
                    mCodeEdt.setCleanButton(false);

                // Finish is enabled exactly when the code is non-empty; the length rule is left to
                // verifyPhone.
                String code=mCodeEdt.getContent();
                if (TextUtils.isEmpty(code))
                    mFinishBtn.setEnabled(false);
                else
                    mFinishBtn.setEnabled(true);

                if (!TextUtils.isEmpty(mCodeEdt.getContent()) && mCodeEdt.isEditTextFocused())
                    mCodeEdt.setCleanButton(true);
                else
                    mCodeEdt.setCleanButton(false);
            }
        };
        mCodeEdt.setOnTextChangeListener(mWatcher);
    }

    /**
     * 重置倒计时按钮
     */
    private void reSetTimeBtn(){
        // Resets only while attached; otherwise the button and time stay as they were. The chain
        // stops either way, because the else branch in handleMessage sends no new message.
        if(isAdded()&&!isDetached()){
            mTimeBtn.setEnabled(true);
            mTimeBtn.setText(getString(R.string.ymj_user_register_code_retry));
            this.time=Constants.SMS_TIME;
        }

    }
    private void requestPhoneCode(){

        // The resend uses Constants.TYPE_SMS_RETRY and the number from the arguments; no token is
        // sent.
        Request request= HttpApi.getInstance().requestPhoneSMS(mPhoneNumber,Constants.TYPE_SMS_RETRY, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                hiddenLoading();
                // The answer can come after the user left this step.
                if (!isAdded()) {
                    return;
                }
                BaseModel model= ParseTool.parseBase(s);
                if(model.isSuccess()){
                    // Starts a new countdown from time, which reSetTimeBtn put back to SMS_TIME
                    // when the previous one ended.
                    mHandler.sendEmptyMessage(MSG_TIME);
                }else{
                    CodeError.errorToast(getActivity(),model.getStatus());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network failure the retry button stays enabled, so the user can press it
                // again.
                hiddenLoading();
            }
        });
        FenqiApplication.getQueue(getActivity()).add(request);
        showLoading();

    }

    private void verifyPhone(){
        String codeStr=mCodeEdt.getContent();
        if(TextUtils.isEmpty(codeStr)){
            ShowToast.show(getActivity(),R.string.ymj_user_register_notice_code_not_empty);
        }else if(codeStr.length()!=6){
            ShowToast.show(getActivity(),R.string.ymj_user_register_notice_valid_code);
        }else{
            UserModel userModel=UserApi.getUser(getActivity());
            String token=userModel.getToken();

            Request request= HttpApi.getInstance().modifyPhonefourth(token, mPhoneNumber, codeStr, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    hiddenLoading();
                    if (!isAdded()) {
                        return;
                    }
                    BaseModel model= ParseTool.parseBase(s);
                    if(model.isSuccess()){

                        // Replaces the saved login with the data object from the reply.
                        UserApi.saveLogin(getActivity(),model.getData());

                        // finish only schedules the activity to close, so getActivity() still
                        // returns it for the toast below.
                        getActivity().finish();

                        ShowToast.show(getActivity(),R.string.setting_modify_phone_success);

                    } else {
                        CodeError.errorToast(getActivity(),model.getStatus());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Slog.e("http", volleyError.getMessage());
                    hiddenLoading();
                }
            });
            FenqiApplication.getQueue(getActivity()).add(request);
            showLoading();
        }
    }

    private void showLoading(){
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading(){
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Stops the pending tick and resets the button, then swaps in ModifyNewPhoneFragment at
     * R.id.register_contains with the number under INTENT_KEY_PHONE. The back stack entry lets
     * Back return here.
     */
    private void changeFragment(){
        if (isAdded()) {
            mHandler.removeMessages(MSG_TIME);
            reSetTimeBtn();
            ModifyNewPhoneFragment mFragment=new ModifyNewPhoneFragment();
            Bundle bundle=new Bundle();
            bundle.putString(ModifyPhoneActivity.INTENT_KEY_PHONE,mPhoneNumber);
            mFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.register_contains, mFragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.trackEndPage(getActivity(), "ModifyPhoneFinishFragment");
    }


    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "ModifyPhoneFinishFragment");
    }
}
