/*
 * Asks for a new password and submits it with the old password from the fragment arguments and the
 * stored user's token. Input is masked and capped at Constants.PASSWORD_MAX_LENGTH characters. The
 * submit button is enabled only while the field is non-empty. A successful parsed reply shows a
 * success toast and finishes the hosting activity; a failed status shows the mapped error toast,
 * and a network error shows a retry toast.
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
import cn.alvirex.fenqi.ui.activity.ModifyPasswordActivity;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.stat.StatService;

public class ModifyPasswordFragment extends Fragment {

    private ClearEditText mPasswordEdt;

    private Button mSubmitBtn;

    private LoadingView mLoading;

    private TextWatcher mWatcher;
    /**
     * Read from the arguments under ModifyPasswordActivity.INTENT_EXTRA_KEY_PASSWORD. It stays
     * null when no arguments were set, and is sent as it is.
     */
    private String old_password;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_modify_password, container,false);
        mPasswordEdt=(ClearEditText)view.findViewById(R.id.fragment_modify_password_edt);
        mSubmitBtn=(Button)view.findViewById(R.id.modify_password_finish_button);
        mLoading =(LoadingView)view.findViewById(R.id.fragment_modify_loading);
        mPasswordEdt.setImageIcon(R.drawable.icon_password);
        initData();
        return view;
    }
    private void initData() {
        // setFilters replaces any filters already set on the inner EditText. The LengthFilter cuts
        // longer typed or pasted text to PASSWORD_MAX_LENGTH characters.
        mPasswordEdt.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constants.PASSWORD_MAX_LENGTH)});
        mPasswordEdt.setPasswordType(true);

        if(getArguments()!=null){
            old_password = getArguments().getString(ModifyPasswordActivity.INTENT_EXTRA_KEY_PASSWORD);
        }


        mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // After each edit the clear button shows only with text and focus, and submit is
                // enabled exactly when the password is non-empty. For example, deleting the last
                // character disables it.
                String password=mPasswordEdt.getContent();
                if (!TextUtils.isEmpty(password) && mPasswordEdt.isEditTextFocused())
                    mPasswordEdt.setCleanButton(true);
                else
                    mPasswordEdt.setCleanButton(false);

                if (TextUtils.isEmpty(password))
                    mSubmitBtn.setEnabled(false);
                else
                    mSubmitBtn.setEnabled(true);
            }
        };

        mPasswordEdt.setOnTextChangeListener(mWatcher);

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modifyPassword();
            }
        });

    }
    /**
     * 提交数据修改密码
     */
    private void modifyPassword(){
        UserModel userModel = UserApi.getUser(getActivity());
        // Without a stored user or token the method returns silently: no request and no toast.
        if (userModel==null||TextUtils.isEmpty(userModel.getToken())){
            return;
        }
        String token = userModel.getToken();
        String newPassword = mPasswordEdt.getContent();
        // The new password is sent as typed. It is not checked here beyond the length filter and
        // the non-empty button rule.
        Request stringRequest = HttpApi.getInstance().modifyPassword(token,old_password,newPassword, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                hiddenLoading();
                // The answer can come after the user left this step.
                if (!isAdded()) {
                    return;
                }
                BaseModel model= ParseTool.parseBase(s);
                if(model.isSuccess()){
                    ShowToast.show(getActivity(),"密码修改成功");
                    // Finishing the activity ends the whole flow on success.
                    getActivity().finish();
                }else{
                    CodeError.errorToast(getActivity(),model.getStatus());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hiddenLoading();
                // Once the fragment is no longer added, getActivity() may be null, so the toast is
                // skipped. hiddenLoading above touches only the view.
                if (!isAdded()) {
                    return;
                }
                ShowToast.show(getActivity(),"请求失败，请重试");
            }
        });
        FenqiApplication.getQueue(getActivity()).add(stringRequest);
    }




    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void showLoading(){
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading(){
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with trackBeginPage in onResume under the same page name.
        StatService.trackEndPage(getActivity(), "ModifyPasswordFragment");
    }


    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "ModifyPasswordFragment");
    }
}
