/*
 * Shows the user's own invite code and, while no friend's code is recorded, lets the user submit
 * one. The load on create and the submit share one success listener and one error listener,
 * because both replies carry the same invite data, which showInvite renders. Loading needs a
 * logged-in user with a token; without one the screen opens login and closes itself.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友：显示我的邀请码；未填写过好友邀请码时可以填写提交。
 */
public class InviteActivity extends BaseActivity {

    private TextView mMyCodeText;
    private TextView mFriendCodeText;
    private ClearEditText mFriendCodeEdt;
    private Button mSubmitBtn;

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, InviteActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_invite);
        mMyCodeText = (TextView) findViewById(R.id.invite_my_code_text);
        mFriendCodeText = (TextView) findViewById(R.id.invite_friend_code_text);
        mFriendCodeEdt = (ClearEditText) findViewById(R.id.invite_friend_code_edt);
        mSubmitBtn = (Button) findViewById(R.id.invite_submit_btn);
        setActivityTitle(R.string.user_center_invite_friend);
        setRightGone();

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        requestInvite();
    }

    private void requestInvite() {
        UserModel user = mApplication.getCurrentUser();
        // A missing user or an empty token ends the screen before any request is queued.
        if (user == null || TextUtils.isEmpty(user.getToken())) {
            LoginActivity.launchActivity(mContext);
            finish();
            return;
        }
        Request<String> request = HttpApi.getInstance().requestInvite(user.getToken(), mInviteListener, mErrorListener);
        FenqiApplication.getQueue(mContext).add(request);
    }

    private void submit() {
        UserModel user = mApplication.getCurrentUser();
        String code = mFriendCodeEdt.getContent();
        // Returns silently for an empty code or no user; no toast is shown.
        if (user == null || TextUtils.isEmpty(code)) {
            return;
        }
        // The reply goes to the same listener as the initial load. A successful submit therefore
        // re-renders the screen and hides the input once invited_by comes back filled.
        Request<String> request = HttpApi.getInstance().submitInviteCode(user.getToken(), code, mInviteListener, mErrorListener);
        FenqiApplication.getQueue(mContext).add(request);
    }

    /** 查询和提交邀请码都返回邀请数据 */
    private Response.Listener<String> mInviteListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            BaseModel model = ParseTool.parseBase(response);
            if (model.isSuccess()) {
                showInvite(model.getData());
            } else {
                CodeError.errorToast(mContext, model.getStatus());
            }
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Serves both requests alike, so the message does not say which one failed.
            ShowToast.show(mContext, "请求失败，请重试");
        }
    };

    /**
     * data: {"invite_code": 我的邀请码, "invited_by": 已填写的好友邀请码（未填写为空）}
     */
    private void showInvite(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // optString yields an empty string when the key is absent, so the code text is blanked
            // rather than throwing.
            mMyCodeText.setText(json.optString("invite_code"));
            String invitedBy = json.optString("invited_by");
            // Once a friend's code exists, the input and button are hidden and nothing on this
            // screen shows them again.
            if (!TextUtils.isEmpty(invitedBy)) {
                mFriendCodeText.setText(invitedBy);
                mFriendCodeEdt.setVisibility(View.GONE);
                mSubmitBtn.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // On malformed data the views keep their previous content.
            e.printStackTrace();
        }
    }
}
