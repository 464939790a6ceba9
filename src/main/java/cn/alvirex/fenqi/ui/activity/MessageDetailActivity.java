/*
 * Shows one message's title, content and date, taking them from the launching intent or, when
 * content is missing and an id is given, fetching them from the server with the current user's
 * token. A fetch shows a loading status, then either hides it and hands the parsed message to
 * mHandler, which fills the views and calls read(), or shows an error status whose click retries.
 * Without a logged-in user the fetch opens the login screen instead, and onResume repeats the
 * fetch on later resumes while content is still empty. read() sends the readMessage request for
 * the id whenever the user is logged in.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.MessageModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.StatusView;
import cn.alvirex.fenqi.utils.DateTimeTools;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class MessageDetailActivity extends BaseActivity {

    /**
     * Extra keys shared by the two launchers and onCreate; an extra left out reads back as null,
     * or as 0 for the time.
     */
    private static final String INTENT_EXTRA_KEY_MESSAGE_ID = "intent_extra_key_message_id";
    private static final String INTENT_EXTRA_KEY_MESSAGE_TITLE = "intent_extra_key_message_title";
    private static final String INTENT_EXTRA_KEY_MESSAGE_CONTENT = "intent_extra_key_message_content";
    private static final String INTENT_EXTRA_KEY_MESSAGE_TIME = "intent_extra_key_message_time";
    private String mContent;
    private String mTitle;
    private long time;
    private String id;
    private TextView mContentText;
    private TextView mDateText;
    private MessageModel mMessage;
    private StatusView mStatus;
    /** Set by the first onResume, which follows onCreate's own fetch. */
    private boolean mResumed;

    /**
     * Passes everything to show, so onCreate skips the fetch whenever the content is non-empty.
     */
    public static void launchActivity(Context context, String id, String title, String content, long time) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_MESSAGE_ID, id);
        intent.putExtra(INTENT_EXTRA_KEY_MESSAGE_TITLE, title);
        intent.putExtra(INTENT_EXTRA_KEY_MESSAGE_CONTENT, content);
        intent.putExtra(INTENT_EXTRA_KEY_MESSAGE_TIME, time);
        context.startActivity(intent);
    }

    /**
     * Passes only the id, so the content is empty and onCreate fetches the message.
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the screen.
     */
    public static void launchActivity(Context context, String id) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_MESSAGE_ID, id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Receives the signal sent after a successful fetch and copies the fetched message into the
     * fields and views; it reads mMessage, so it must only run after detail() has set it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mTitle = mMessage.getTitle();
            mContent = mMessage.getContent();
            time = mMessage.getCreated_at();

            // Empty values leave the title and content from the intent on screen, but the date is
            // always rewritten from the fetched time.
            if (!TextUtils.isEmpty(mTitle)) {
                setActivityTitle(mTitle);
            }

            if (!TextUtils.isEmpty(mContent)) {
                mContentText.setText(mContent);
            }

            mDateText.setText(DateTimeTools.formatDateTime(time));

            read();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_message_detail);

        mContentText = (TextView) findViewById(R.id.message_detail_content);
        mDateText = (TextView) findViewById(R.id.message_detail_date);
        mStatus = (StatusView) findViewById(R.id.message_detail_status);

        mTitle = getIntent().getStringExtra(INTENT_EXTRA_KEY_MESSAGE_TITLE);
        mContent = getIntent().getStringExtra(INTENT_EXTRA_KEY_MESSAGE_CONTENT);
        // A missing time defaults to 0, which is still formatted and shown.
        time = getIntent().getLongExtra(INTENT_EXTRA_KEY_MESSAGE_TIME, 0);
        id = getIntent().getStringExtra(INTENT_EXTRA_KEY_MESSAGE_ID);

        // Fetches only when no content came in; the views below show whatever the intent held
        // until mHandler replaces it.
        if (TextUtils.isEmpty(mContent) && !TextUtils.isEmpty(id)) {
            detail();
        }

        setRightGone();
        if (!TextUtils.isEmpty(mTitle)) {
            setActivityTitle(mTitle);
        }

        if (!TextUtils.isEmpty(mContent)) {
            mContentText.setText(mContent);
        }

        mDateText.setText(DateTimeTools.formatDateTime(time));

        // Runs when an id arrived. After a successful fetch, mHandler calls read() again, so a
        // fetched message is reported twice.
        read();
    }

    private void read() {

        // Does nothing when logged out or without an id. The response and any error are ignored,
        // so a failure changes nothing on screen.
        if (UserApi.isLogin(mContext) && !TextUtils.isEmpty(id)) {
            // The token here comes from UserApi, not from the user object that detail() reads.
            Request<String> request = HttpApi.getInstance().readMessage(UserApi.getUser(mContext).getToken(), id, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    BaseModel model = ParseTool.parseBase(response);
                    if (model.isSuccess()) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            FenqiApplication.getQueue(mContext).add(request);
        }
    }

    private void detail() {

        // A null user or an empty token sends the user to login instead of fetching; onResume then
        // retries on return.
        UserModel mUser = mApplication.getCurrentUser();

        if (mUser != null && !TextUtils.isEmpty(mUser.getToken())) {

            Request<String> request = HttpApi.getInstance().requestMessage(mUser.getToken(), id, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // The status view is hidden for any response, and error() shows it again when
                    // the body reports failure.
                    showView();

                    BaseModel bm = ParseTool.parseBase(response);
                    if (bm.isSuccess()) {
                        mMessage = ParseTool.parseMessage(bm.getData());
                        // Sends an empty message so that mHandler does the view updates.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        error();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error();
                }
            });

            FenqiApplication.getQueue(mContext).add(request);

            // Volley delivers the response on the main thread after this call returns, so the
            // loading status appears before showView hides it.
            loading();

        } else {
            LoginActivity.launchActivity(mContext);
        }
    }

    private void loading() {
        mStatus.setVisibility(View.VISIBLE);
        mStatus.showStatus(StatusView.STATUS_LOADING);
    }

    /**
     * Each failure sets a fresh click listener; a click reruns detail(), which shows the loading
     * status again or opens login.
     */
    private void error() {
        mStatus.setVisibility(View.VISIBLE);
        mStatus.showStatus(StatusView.STATUS_ERROR);
        mStatus.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detail();
            }
        });
    }

    private void showView() {
        mStatus.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries after returning from the login screen while content is still empty. The first
        // resume follows onCreate, which has already fetched or opened the login screen.
        if (mResumed && TextUtils.isEmpty(mContent) && !TextUtils.isEmpty(id)) {
            detail();
        }
        mResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
