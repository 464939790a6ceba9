/*
 * Lists the account settings. Each row opens another screen, and the logout row asks for
 * confirmation before ending the session on the server. onCreate reads the current user from the
 * application and launches login on top when there is no user or token. A successful logout clears
 * the saved login and the application's login, then closes this screen.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mUserInfoLayout;
    private RelativeLayout mModifyPasswordLayout;
    private RelativeLayout mModifyPhoneLayout;
    private RelativeLayout mHelpLayout;
    private RelativeLayout mAboutLayout;
    private RelativeLayout mLogoutLayout;

    /**
     * Current user taken from the application; read in onCreate and again in logout.
     */
    private UserModel mUser ;

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_setting);

        mUserInfoLayout = (RelativeLayout) findViewById(R.id.setting_user_info_layout);
        mModifyPasswordLayout = (RelativeLayout) findViewById(R.id.user_center_modify_layout);
        mModifyPhoneLayout = (RelativeLayout) findViewById(R.id.user_center_modify_phone_layout);
        mHelpLayout = (RelativeLayout) findViewById(R.id.user_center_help_layout);
        mAboutLayout = (RelativeLayout) findViewById(R.id.user_center_about_layout);
        mLogoutLayout = (RelativeLayout) findViewById(R.id.setting_logout_layout);

        mUserInfoLayout.setOnClickListener(this);
        mModifyPasswordLayout.setOnClickListener(this);
        mModifyPhoneLayout.setOnClickListener(this);
        mHelpLayout.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mLogoutLayout.setOnClickListener(this);

        mUser = mApplication.getCurrentUser();
        setActivityTitle(R.string.title_setting);
        setRightGone();

        // Login is launched without finishing this screen, so this screen stays beneath the login
        // screen.
        if(mUser == null || TextUtils.isEmpty(mUser.getToken())){
            LoginActivity.launchActivity(mContext);
        }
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
    public void onClick(View v) {
        // Dispatches on the id of the tapped row; all six rows registered in onCreate share this
        // listener.
        switch (v.getId()) {
            case R.id.setting_user_info_layout:
                ModifyInfoActivity.launchActivity(mContext);
                break;
            case R.id.user_center_modify_layout:
                ModifyPasswordActivity.launchActivity(mContext);
                break;
            case R.id.user_center_modify_phone_layout:
                ModifyPhoneActivity.launchActivity(mContext);
                break;
            case R.id.user_center_help_layout:
                // The help row opens PersonalInfoActivity.
                PersonalInfoActivity.launchActivity(mContext);
                break;
            case R.id.user_center_about_layout:
                AboutActivity.launchActivity(mContext);
                break;
            case R.id.setting_logout_layout:
                showLogoutDialog();
                break;
        }
    }

    /**
     * 网络请求退出登陆
     */
    private void logout() {
        // Read again here: the user may have logged in on top of this screen after onCreate.
        mUser = mApplication.getCurrentUser();
        // Without a login there is none to end: login is launched on top, as onCreate does.
        if(mUser == null){
            LoginActivity.launchActivity(mContext);
            return;
        }
        // The logout request carries the current user's token.
        Request<String> request = HttpApi.getInstance().logout(mUser.getToken(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel model = ParseTool.parseBase(response);
                // On success the saved login is overwritten with an empty string and the
                // application's login is set to null before finishing. A failure status shows its
                // error toast and the screen stays open.
                if(model.isSuccess()){
                    UserApi.saveLogin(mContext, "");
                    mApplication.setLogin(null);
                    finish();
                }else{
                    CodeError.errorToast(mContext, model.getStatus());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves the login data untouched and only shows a toast.
                ShowToast.show(mContext, "请求失败");
            }
        });
        // Nothing is shown while the request runs; the screen closes only in the success branch.
        FenqiApplication.getQueue(mContext).add(request);
    }

    /**
     * 显示退出的dialog
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.ymj_about_logout_notice);
        // The dialog cannot be cancelled, so it closes only through one of its two buttons.
        builder.setCancelable(false);

        // The positive button carries the cancel text and only dismisses the dialog; the negative
        // button carries the OK text and starts logout.
        builder.setPositiveButton(R.string.btn_text_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setNegativeButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
