/*
 * Shows the current user's avatar, nickname and sex, links to the address list, and edits the
 * nickname in place. initData reads everything from the application's current user. After a
 * successful rename, the new login data is therefore saved and set on the application before
 * initData runs again. The edit panel opens with the displayed nickname and closes only after a
 * successful save. A loading view is shown while the request runs.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的资料：头像、昵称、性别；点击昵称一行可修改昵称。
 */
public class ModifyInfoActivity extends BaseActivity {

    private ImageView mHeadImage;
    private TextView mNicknameText;
    private TextView mSexText;
    private RelativeLayout mNicknameLayout;
    private LinearLayout mModifyNicknameLayout;
    private ClearEditText mNicknameEdt;
    private Button mSaveBtn;
    private LoadingView mLoading;

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, ModifyInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_modify_info);
        mHeadImage = (ImageView) findViewById(R.id.setting_user_info_image);
        mNicknameText = (TextView) findViewById(R.id.setting_user_info_nickname);
        mSexText = (TextView) findViewById(R.id.setting_user_info_sex);
        mNicknameLayout = (RelativeLayout) findViewById(R.id.user_center_nickname_layout);
        mModifyNicknameLayout = (LinearLayout) findViewById(R.id.modify_nickname_layout);
        mNicknameEdt = (ClearEditText) findViewById(R.id.modify_nickname_edt);
        mSaveBtn = (Button) findViewById(R.id.modify_nickname_button);
        mLoading = (LoadingView) findViewById(R.id.modify_loading);
        setActivityTitle(R.string.title_user_info);
        setRightGone();
        mNicknameEdt.setTextHint(R.string.setting_modify_nickname_notice);

        mNicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit field is filled from the displayed text, not from the user model, so it
                // starts with what the screen currently shows.
                mModifyNicknameLayout.setVisibility(View.VISIBLE);
                mNicknameEdt.setText(mNicknameText.getText().toString());
            }
        });
        findViewById(R.id.user_center_address_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressListActivity.launchActivity(mContext);
            }
        });
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyNickname();
            }
        });
        initData();
    }

    private void initData() {
        UserModel user = mApplication.getCurrentUser();
        // With no current user, every view keeps its layout default.
        if (user == null) {
            return;
        }
        // Resetting to the placeholder first means an empty avatar URL still shows it, and a new
        // image load starts from it.
        mHeadImage.setImageResource(R.drawable.defult);
        if (!TextUtils.isEmpty(user.getAvatar_url())) {
            String url = user.getAvatar_url();
            // Any URL containing "http" anywhere is used as is. Any other URL is treated as a path
            // and prefixed with the API base URL; for example "/a.png" becomes the base URL
            // followed by "/a.png".
            ImageLoader.getInstance().displayImage(url.contains("http") ? url : HttpApi.getInstance().getBaseUrl() + url, mHeadImage);
        }
        mNicknameText.setText(user.getNickname());
        // 1 maps to male, 2 to female, and any other value to an empty label.
        mSexText.setText(user.getSex() == 1 ? "男" : user.getSex() == 2 ? "女" : "");
    }

    private void modifyNickname() {
        UserModel user = mApplication.getCurrentUser();
        final String nickname = mNicknameEdt.getContent();
        // An empty nickname or a missing user returns without a request or a message.
        if (user == null || TextUtils.isEmpty(nickname)) {
            return;
        }
        Request<String> request = HttpApi.getInstance().modifyNickname(user.getToken(), nickname, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hiddenLoading();
                BaseModel model = ParseTool.parseBase(response);
                if (model.isSuccess()) {
                    // 返回新的登录信息：保存后用户中心据此显示新昵称
                    UserApi.saveLogin(mContext, model.getData());
                    // The same reply data is parsed into the login model so the in-memory user
                    // matches what was stored. initData then reads the new nickname from it.
                    mApplication.setLogin(ParseTool.parseLoginModel(model.getData()));
                    mModifyNicknameLayout.setVisibility(View.GONE);
                    initData();
                } else {
                    // On a failed status the edit panel stays open with the typed nickname, so the
                    // user can retry.
                    CodeError.errorToast(mContext, model.getStatus());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hiddenLoading();
                ShowToast.show(mContext, "请求失败，请重试");
            }
        });
        FenqiApplication.getQueue(mContext).add(request);
        // The loading view is shown after queueing, and both listeners hide it first thing.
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
}
