/*
 * Collects the new phone number for one step of changing a phone number and submits it with the
 * stored user's token. The Next button stays enabled only while the field has text. Pressing it
 * queues a Volley request and shows the loading view. A successful parsed reply replaces this
 * fragment in the container with ModifyPhoneFinishFragment, handing it the number under
 * ModifyPhoneActivity.INTENT_KEY_PHONE; a failed status shows the mapped error toast, and a
 * network error is only logged. The resume and pause hooks open and close a stats page under the
 * same name.
 */
package cn.alvirex.fenqi.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.activity.ModifyPhoneActivity;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.Slog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.stat.StatService;

public class ModifyNewPhoneFragment extends Fragment {

    private ClearEditText mPhoneEdt;
    private Button mNextBtn;
    private LoadingView mLoading;

    private TextWatcher mWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_new_phone, container,false);
        mPhoneEdt=(ClearEditText)view.findViewById(R.id.new_phone_edt);
        mNextBtn=(Button)view.findViewById(R.id.new_phone_next_button);
        mLoading=(LoadingView)view.findViewById(R.id.new_phone_loading);
        mPhoneEdt.setImageIcon(R.drawable.icon_mobile);
        // init runs after the lookups above because it attaches listeners to those views.
        init();
        return view;
    }

    private void init(){
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPhoneCode();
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
                // Runs after every edit. The clear button shows only while there is text and the
                // field has focus, and Next is enabled exactly when the content is non-empty, so
                // the button cannot submit an empty number.
                if (!TextUtils.isEmpty(mPhoneEdt.getContent()) && mPhoneEdt.isEditTextFocused())
                    mPhoneEdt.setCleanButton(true);
                else
                    mPhoneEdt.setCleanButton(false);
                String phone=mPhoneEdt.getContent();
                if (TextUtils.isEmpty(phone))
                    mNextBtn.setEnabled(false);
                else
                    mNextBtn.setEnabled(true);
            }
        };

        mPhoneEdt.setOnTextChangeListener(mWatcher);
    }

    private void requestPhoneCode() {
        // The request is tied to the account of the user stored on the device, through its token.
        UserModel userModel=UserApi.getUser(getActivity());
        String token=userModel.getToken();

        // The number is read here at click time, but changeFragment reads the field again when the
        // reply arrives instead of reusing this value.
        Request request= HttpApi.getInstance().modifyPhonethird(token, mPhoneEdt.getContent(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The loading view is hidden before the isAdded check, so it stops even when the
                // reply comes after the user has left.
                hiddenLoading();
                // The answer can come after the user left this step.
                if (!isAdded()) {
                    return;
                }
                // parseBase turns the raw body into a model; only isSuccess decides between moving
                // on and a toast keyed by the status.
                BaseModel model= ParseTool.parseBase(s);
                if(model.isSuccess())
                    changeFragment();
                else
                    CodeError.errorToast(getActivity(),model.getStatus());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport failure shows the user nothing but the loading view disappearing.
                Slog.e("http","error: "+volleyError.getMessage());
                hiddenLoading();
            }
        });
        FenqiApplication.getQueue(getActivity()).add(request);
        showLoading();
    }


    private void showLoading(){
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading(){
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }

    private void changeFragment(){
        if (isAdded()) {
            ModifyPhoneFinishFragment mFragment=new ModifyPhoneFinishFragment();
            Bundle bundle=new Bundle();
            bundle.putString(ModifyPhoneActivity.INTENT_KEY_PHONE,mPhoneEdt.getContent());
            mFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the swap happen even after the activity has saved its
            // state, where a plain commit would throw. addToBackStack(null) lets Back return to
            // this number step.
            getFragmentManager().beginTransaction().replace(R.id.contains, mFragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page opened in onResume; both calls use the same page name so the stats can
        // pair them.
        StatService.trackEndPage(getActivity(), "ModifyNewPhoneFragment");
    }


    @Override
    public void onResume() {
        super.onResume();
        StatService.trackBeginPage(getActivity(), "ModifyNewPhoneFragment");
    }
}
