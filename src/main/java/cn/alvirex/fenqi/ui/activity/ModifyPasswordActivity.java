/*
 * Asks the signed-in user to re-enter their current password, checks it with the server, and on
 * success swaps in ModifyPasswordFragment with that password in its arguments. A text watcher
 * keeps the Next button disabled until the input is at least the minimum length. Clicking Next
 * sends a Volley request and shows the loading view until either the response listener or the
 * error listener hides it. The current user is read once in onCreate, and when it is null, Next
 * does nothing.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.fragment.ModifyPasswordFragment;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ModifyPasswordActivity extends BaseActivity {
    /**
     * Key under which changeFragment puts the verified password into the fragment's argument
     * bundle.
     */
    public static final String INTENT_EXTRA_KEY_PASSWORD = "intent_extra_key_password";
    private ClearEditText mPasswordEdt; //密码
    private Button mNextBtn;  //下一步
    private UserModel mUser;
    private TextWatcher mWatcher;
    private LoadingView mLoading; //loading

    /**
     * Starts the screen with no extras, because everything it needs comes from the application's
     * current user.
     */
    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, ModifyPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_modify_password);
        mPasswordEdt = (ClearEditText) findViewById(R.id.modify_password_edt);
        mNextBtn = (Button) findViewById(R.id.modify_password_next_button);
        mLoading = (LoadingView) findViewById(R.id.modify_loading);
        setRightGone();

        setActivityTitle(R.string.title_modify_password);

        // Read only once; verifyPassword silently skips the request when this is null.
        mUser = mApplication.getCurrentUser();

        mPasswordEdt.setTextHint(R.string.setting_modify_pwd_old_input);
        // The length filter drops any typed or pasted characters beyond PASSWORD_MAX_LENGTH, so
        // the upper bound never needs checking on submit.
        mPasswordEdt.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constants.PASSWORD_MAX_LENGTH)});//最长16位
        mPasswordEdt.setPasswordType(true);
        mPasswordEdt.setImageIcon(R.drawable.icon_password);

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
                // The Next button follows the length while the field has text and focus, and is
                // disabled when the field is cleared. Losing focus leaves the button as it was and
                // only hides the clean button.
                if (!TextUtils.isEmpty(password) && mPasswordEdt.isEditTextFocused()) {
                    mPasswordEdt.setCleanButton(true);
                    // Below the minimum the button stays disabled; for example, if the minimum
                    // were 6, five characters keep it off and the sixth turns it on.
                    if ((password.length() < Constants.PASSWORD_MIN_LENGTH)) {
                        mNextBtn.setEnabled(false);
                    } else {
                        mNextBtn.setEnabled(true);
                    }
                } else {
                    mPasswordEdt.setCleanButton(false);
                    // Only an empty field forces the button off here, so unfocusing a valid entry
                    // keeps Next usable.
                    if (TextUtils.isEmpty(password)) {
                        mNextBtn.setEnabled(false);
                    }
                }
                if (!TextUtils.isEmpty(mPasswordEdt.getContent()) && mPasswordEdt.isEditTextFocused()) {
                    mPasswordEdt.setCleanButton(true);
                } else {
                    mPasswordEdt.setCleanButton(false);
                }
            }
        };

        mPasswordEdt.setOnTextChangeListener(mWatcher);

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPassword();
            }
        });
    }

    /**
     * 验证密码是否正确　
     */
    private void verifyPassword() {
        if (mUser != null) {
            // The password sent is read from the field at click time, not from a value cached by
            // the watcher.
            Request<String> request = HttpApi.getInstance().verifyPassword(mUser.getToken(), mPasswordEdt.getContent(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hiddenLoading();
                            BaseModel model = ParseTool.parseBase(response);
                            // A successful status moves on to the new-password step; any other
                            // status is turned into a toast by CodeError.
                            if (model.isSuccess()) {
                                changeFragment();
                            } else {
                                CodeError.errorToast(mContext, model.getStatus());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hiddenLoading();
                            // Network or HTTP failures leave the screen as it was so the user can
                            // press Next again.
                            ShowToast.show(mContext, "请求失败，请重试");
                        }
                    }
            );
            FenqiApplication.getQueue(mContext).add(request);
            // Volley delivers responses on the main thread, so the listeners can always hide this
            // loading view safely.
            showLoading();
        }
    }

    private void changeFragment() {
        // The fragment gets the already verified password, so the next step can send both old and
        // new values.
        ModifyPasswordFragment mFragment = new ModifyPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_EXTRA_KEY_PASSWORD, mPasswordEdt.getContent());
        mFragment.setArguments(bundle);
        // Added to the back stack so Back returns to this entry screen. commitAllowingStateLoss
        // lets the commit run even if the response arrives after the activity state is saved, but
        // the transaction may then be lost on restore.
        getFragmentManager().beginTransaction()
                .replace(R.id.contains, mFragment).addToBackStack(null).commitAllowingStateLoss();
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

    private void showLoading() {
        // The view is made visible before its animation starts, and hiddenLoading reverses these
        // steps in the opposite order.
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading() {
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }
}
