/*
 * Lets the user pick a refund reason for an order and submit the refund. onCreate shows the amount
 * passed in the intent and fetches the reasons into dataList, which backs the list. Tapping a
 * reason records its id in selectId and marks it in the adapter. The refund button requires a
 * chosen reason; refund() then sends the user's token, the order id and the reason id, and on
 * success opens the success screen with the returned order.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.ReasonAdapter;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.manage.ActivityManage;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.OrderModel;
import cn.alvirex.fenqi.model.ReasonModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class RefundActivity extends BaseActivity {
    private ListView mListView;
    private LoadingView mLoading;
    private TextView mCountText; // 退款金额
    private TextView mRefundBtn; // 退款按钮

    private ReasonAdapter mAdapter;

    private OrderModel mOrder;

    private String orderId; // 订单id
    private String mMoney; // 退款金额

    /**
     * -1 means no reason has been chosen; the refund button checks for a negative value before
     * sending.
     */
    private int selectId = -1; // 选中的退款原因

    private List<ReasonModel> dataList = new ArrayList<ReasonModel>();

    private static final String EXTRA_INTENT_KEY_MONEY = "extra_intent_key_money";
    private static final String EXTRA_INTENT_KEY_ORDER_ID = "extra_intent_key_order_id";

    /**
     * money is only displayed, after the currency sign; orderId is the value the refund request
     * sends.
     */
    public static void launchActivity(Context from, String money, String orderId) {
        Intent intent = new Intent(from, RefundActivity.class);
        intent.putExtra(EXTRA_INTENT_KEY_MONEY, money);
        intent.putExtra(EXTRA_INTENT_KEY_ORDER_ID, orderId);
        from.startActivity(intent);
    }

    private final int MSG_REFRESH_LIST = 0;
    /**
     * Created in a field initializer, so the adapter refresh runs on the activity's main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_refund);

        mCountText = (TextView) findViewById(R.id.refund_count_text);
        mListView = (ListView) findViewById(R.id.listView);
        mRefundBtn = (TextView) findViewById(R.id.refund_btn_text);
        mLoading = (LoadingView) findViewById(R.id.loading);

        mMoney = getIntent().getStringExtra(EXTRA_INTENT_KEY_MONEY);
        orderId = getIntent().getStringExtra(EXTRA_INTENT_KEY_ORDER_ID);

        mListView.setDividerHeight(0);
        mAdapter = new ReasonAdapter(mContext, dataList);
        mListView.setAdapter(mAdapter);

        setRightGone();
        setActivityTitle(R.string.order_refund_title);
        ActivityManage.push(this);

        // Without an amount extra, the count text keeps its layout value.
        if (!TextUtils.isEmpty(mMoney)) {
            mCountText.setText("¥" + mMoney);
        }

        requestReason();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is given the reason id rather than the position, so the highlight
                // follows the reason itself.
                mAdapter.select(dataList.get(position).getId());
                selectId = dataList.get(position).getId();
            }
        });

        mRefundBtn.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View view) {
                if (selectId < 0) {
                    ShowToast.show(mContext, R.string.order_refund_reason_select);
                } else {
                    refund();
                }
            }
        });
    }

    /**
     * Appends the reasons to dataList without clearing it, so each call adds another copy. A
     * failed request or error status leaves the list empty and shows a toast.
     */
    private void requestReason() {
        Request<String> request = HttpApi.getInstance().requestRefundReasons(new Response.Listener<String>() {

                    @Override public void onResponse(String response) {
                        BaseModel model = ParseTool.parseBase(response);
                        if (model.isSuccess()) {
                            List<ReasonModel> list = ParseTool.parseReasonList(model.getData());
                            if (list != null) {
                                dataList.addAll(list);
                                // Through the handler, so the adapter refresh runs on the main
                                // thread.
                                mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                            }
                        } else {
                            CodeError.errorToast(mContext, model.getStatus());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override public void onErrorResponse(VolleyError error) {
                ShowToast.show(mContext, "网络请求异常");
            }
        });
        FenqiApplication.getQueue(mContext).add(request);
    }

    /**
     * Does nothing when the user is not logged in. The success screen opens and this one closes
     * only when the response succeeds and parses to an order; a refused request shows the
     * server's code as a toast.
     */
    private void refund() {
        if (UserApi.isLogin(mContext)) {
            UserModel user = mApplication.getCurrentUser();
            // selectId is sent as a decimal string. The token is read only after UserApi.isLogin
            // passes.
            Request<String> request = HttpApi.getInstance().refundOrder(user.getToken(), orderId, selectId + "", new Response.Listener<String>() {

                        @Override public void onResponse(String response) {
                            // Hidden first, on both the success and the error path, before the
                            // response is parsed.
                            hiddenLoading();
                            BaseModel model = ParseTool.parseBase(response);
                            if (model.isSuccess()) {
                                mOrder = ParseTool.parseOrderModel(model.getData());
                                if (mOrder != null) {
                                    RefundSuccessActivity.launchActivity(mContext, mOrder);
                                    finish();
                                }
                            } else {
                                CodeError.errorToast(mContext, model.getStatus());
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override public void onErrorResponse(VolleyError error) {
                            hiddenLoading();
                        }
                    });
            FenqiApplication.getQueue(mContext).add(request);
            // Volley delivers its callbacks on the main thread, which is busy with this click, so
            // hiddenLoading cannot run before this call.
            loading();
        }
    }

    private void loading() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading() {
        mLoading.setVisibility(View.GONE);
        mLoading.stopLoading();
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
        // Removes this activity from ActivityManage, balancing the push in onCreate.
        ActivityManage.pop(this);
    }

}
