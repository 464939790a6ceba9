/*
 * Loads the current user's delivery addresses from the server and lists them, with a status view
 * that covers the loading, empty and error states. Tapping a row opens AddressActivity with
 * request code 1001, and the add row opens the edit screen with 1002. When a delete, default or
 * edit result comes back, or the add screen returns, the whole list is reloaded. Each successful
 * non-empty load is shown through the main-thread handler. If the first entry is not flagged
 * default, a request is sent to make it the default, and its response is ignored.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.AddressAdapter;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.AddressModel;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.StatusView;
import cn.alvirex.fenqi.utils.Slog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址管理p列表界面
 */
public class AddressListActivity extends BaseActivity {

    private ListView mListView;
    private LinearLayout mAddLayout;
    private StatusView mStatusView;

    private AddressAdapter mAdapter;
    private UserModel mUser;
    /**
     * Replaced with a newly parsed list on each successful load; the adapter is rebuilt around the
     * new list.
     */
    private List<AddressModel> mDataList = new ArrayList<>();

    /**
     * Message code that mHandler turns into a list refresh.
     */
    private final int MSG_REFRESH_LIST = 0;

    /**
     * Request code for AddressActivity, which returns the same number as its result code;
     * onActivityResult matches on that.
     */
    private final int INTENT_RESULT_CODE = 1001;
    private final int INTENT_RESULT_CODE_ADD = 1002;

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, AddressListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_address_list);
        mListView = (ListView) findViewById(R.id.address_list);
        mAddLayout = (LinearLayout) findViewById(R.id.add_address_layout);
        mStatusView = (StatusView) findViewById(R.id.status_view);

        mListView.setDividerHeight(0);

        mAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdtAddressActivity.launchActivity(AddressListActivity.this, null, true, INTENT_RESULT_CODE_ADD);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDataList, the list the current adapter was built from.
                AddressActivity.launchActivity(AddressListActivity.this,  mDataList.get(position), INTENT_RESULT_CODE);
            }
        });

        // Tapping the error state retries the load.
        mStatusView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAddress();
            }
        });

        // Must be read before requestAddress, which does nothing while it is null.
        mUser = mApplication.getCurrentUser();

        requestAddress();
        setActivityTitle(R.string.title_address_manage);
        setRightGone();
    }

    private void requestAddress() {
        if (mUser == null)
            return;

        Request<String> request = HttpApi.getInstance().requestAddressList(mUser.getToken(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hiddenLoading();
                BaseModel model = ParseTool.parseBase(response);
                // A successful load with entries refreshes the list through the handler; with zero
                // entries it shows the empty notice. A failure status shows a toast and the error
                // state.
                if (model.isSuccess()) {
                    mDataList.clear();
                    mDataList = ParseTool.parseAddressList(model.getData());
                    if (mDataList.size() > 0) {
                        mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    } else {
                        empty();
                    }
                } else {
                    CodeError.errorToast(mContext, model.getStatus());
                    error();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failures show the error state, which can be tapped to retry.
                hiddenLoading();
                error();
            }
        });
        FenqiApplication.getQueue(mContext).add(request);
        showLoading();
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
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_LOADING);
    }

    private void hiddenLoading() {
        mStatusView.setVisibility(View.GONE);
    }

    private void empty() {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_EMPTY);
        mStatusView.setNotice(getString(R.string.address_empty_notice));
    }

    private void error() {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_LOADING);
        mStatusView.showStatus(StatusView.STATUS_ERROR);
    }

    /**
     * Created as a field initializer, so it binds to the main looper and the list is rebuilt on
     * the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    Slog.e("list", "refresh" + mDataList.size());
                    if (mStatusView.isShown())
                        mStatusView.setVisibility(View.GONE);
                    mAdapter = new AddressAdapter(mContext, mDataList);
                    mListView.setAdapter(mAdapter);
                    // Only reached with at least one entry, so index 0 is in range. The list is
                    // not reloaded afterwards, so the rows keep the flags from this load.
                    if (!mDataList.get(0).isIs_default()) {
                        defaultAddress();
                    }
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen is matched by resultCode, because it returns the request code 1001 as
        // its result code, while the add screen is matched by requestCode. Operate 3 (closed
        // unchanged) and a missing extra (-1) trigger no reload.
        if (resultCode == INTENT_RESULT_CODE) {
            int code = data.getIntExtra(AddressActivity.INTENT_EXTRA_KEY_OPERATE, -1);
            if (code == 1) {//删除
                requestAddress();
            } else if (code == 0) {//设置默认地址
                requestAddress();
            } else if (code == 2) {//编辑地址
                requestAddress();
            }
        } else if (requestCode == INTENT_RESULT_CODE_ADD) {//添加地址
            requestAddress();
        }
    }

    /**
     * Fire-and-forget: both callbacks are empty and no loading state is shown, so failures go
     * unnoticed by the user.
     */
    private void defaultAddress() {
        if (mUser == null)
            return;

        Request<String> request = HttpApi.getInstance().defaultAddress("" + mDataList.get(0).getId(), mUser.getToken(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        FenqiApplication.getQueue(mContext).add(request);
    }
}
