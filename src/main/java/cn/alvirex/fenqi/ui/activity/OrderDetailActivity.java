/*
 * Shows one order passed in by launchActivity and offers the actions allowed for its status.
 * setData fills every field from mOrder and sets up the two buttons. Each visible button stores
 * its operation code as a tag, and onClick dispatches on that tag either to a request or to the
 * refund screen. Every request goes through request, which shows the loading view. Its success
 * listener replaces mOrder with the returned order and calls setData again, or finishes the screen
 * after a delete. onResume reloads the order each time the screen comes to the foreground.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.OrderModel;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.DateTimeTools;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 订单详情：与订单列表相同的操作（付款、申请退款、取消退款、删除、取消订单），每次回到前台重新获取订单
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_INTENT_ORDER = "extra_intent_order";

    private TextView mStatusText;
    private TextView mBuyText; // 主操作
    private TextView mImproveText; // 次操作
    private LoadingView mLoading;

    /**
     * Replaced on each successful reply that carries data, so it holds the last order shown.
     */
    private OrderModel mOrder;

    public static void launchActivity(Context from, OrderModel order) {
        Intent intent = new Intent(from, OrderDetailActivity.class);
        intent.putExtra(EXTRA_INTENT_ORDER, order);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_order_detail);
        setActivityTitle(R.string.my_order_detail);
        setRightGone();

        mStatusText = (TextView) findViewById(R.id.order_status_text);
        mBuyText = (TextView) findViewById(R.id.order_btn_buy_text);
        mImproveText = (TextView) findViewById(R.id.order_btn_improve_text);
        mLoading = (LoadingView) findViewById(R.id.loading);
        mBuyText.setOnClickListener(this);
        mImproveText.setOnClickListener(this);

        // setData and onResume read mOrder directly, so launchActivity's order extra is required.
        mOrder = (OrderModel) getIntent().getSerializableExtra(EXTRA_INTENT_ORDER);
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 退款等页面返回后订单状态可能已变
        request(HttpApi.getInstance().requestOrder(mApplication.getCurrentUser().getToken(), "" + mOrder.getId(), listener(false), errorListener()));
    }

    private void setData() {
        ((TextView) findViewById(R.id.order_id_text)).setText("" + mOrder.getId());
        ((TextView) findViewById(R.id.order_time_text)).setText(DateTimeTools.formatDateSimpleTime(mOrder.getCreated_at()));
        ((TextView) findViewById(R.id.order_expiry_text)).setText(DateTimeTools.formatDateSimpleTime(mOrder.getValid_time()));
        ((TextView) findViewById(R.id.order_code_text)).setText(mOrder.getReservation_code());
        ((TextView) findViewById(R.id.order_phone_text)).setText(mOrder.getMobile_number());
        ((TextView) findViewById(R.id.order_product_price_text)).setText("¥" + mOrder.getPay_amount());
        // Product and hospital are optional. When they are absent, their text views keep their
        // previous content, which after a reload is the earlier order's values.
        if (mOrder.getProduct() != null) {
            ((TextView) findViewById(R.id.order_product_name_text)).setText(mOrder.getProduct().getTitle());
            if (mOrder.getProduct().getHospital() != null) {
                ((TextView) findViewById(R.id.order_hospital_name_text)).setText(mOrder.getProduct().getHospital().getName());
            }
        }

        // 状态与按钮同订单列表
        mImproveText.setVisibility(View.GONE);
        // Both buttons are reset on every call, so a status change on reload leaves no stale
        // secondary button. The secondary button reappears only in the cases that set it.
        mBuyText.setVisibility(View.VISIBLE);
        // For example, an unpaid order shows 付款 as the main action and 取消订单 as the second. A paid
        // order shows only 申请退款.
        switch (mOrder.getOrder_status()) {
            case Constants.TYPE_ORDER_NO_PAY:
                mStatusText.setText(R.string.order_status_no_pay);
                setOperate(mBuyText, Constants.ORDER_OPERATE_PAY, "付款");
                setOperate(mImproveText, Constants.ORDER_OPERATE_CANCEL, "取消订单");
                break;
            case Constants.TYPE_ORDER_PAY:
                mStatusText.setText(R.string.order_status_pay);
                setOperate(mBuyText, Constants.ORDER_OPERATE_REQUIRE_REFUND, "申请退款");
                break;
            case Constants.TYPE_ORDER_USED:
                mStatusText.setText(R.string.order_status_used);
                setOperate(mBuyText, Constants.ORDER_OPERATE_DELETE, "删除订单");
                break;
            case Constants.TYPE_ORDER_OUT_DATE:
                mStatusText.setText(R.string.order_status_out_date);
                setOperate(mBuyText, Constants.ORDER_OPERATE_REQUIRE_REFUND, "申请退款");
                setOperate(mImproveText, Constants.ORDER_OPERATE_DELETE, "删除订单");
                break;
            case Constants.TYPE_ORDER_CLOSE:
                mStatusText.setText(R.string.order_status_close);
                setOperate(mBuyText, Constants.ORDER_OPERATE_DELETE, "删除订单");
                break;
            case Constants.TYPE_ORDER_REFUND:
                mStatusText.setText(R.string.order_status_refund);
                setOperate(mBuyText, Constants.ORDER_OPERATE_CANCEL_REFUND, "取消退款");
                break;
            case Constants.TYPE_ORDER_HAD_REFUND:
                mStatusText.setText(R.string.order_status_had_refund);
                setOperate(mBuyText, Constants.ORDER_OPERATE_DELETE, "删除订单");
                break;
            default:
                // An unknown status hides the main button and leaves the status text as it was.
                mBuyText.setVisibility(View.GONE);
                break;
        }
    }

    private void setOperate(TextView button, int operate, String text) {
        button.setText(text);
        // The operation code is boxed into an Integer tag, which onClick unboxes to pick the
        // action.
        button.setTag(operate);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        String token = mApplication.getCurrentUser().getToken();
        String id = "" + mOrder.getId();
        // Any visible button has a tag. The main button is either given one by setOperate or
        // hidden in the default case, and the secondary button becomes visible only through
        // setOperate.
        switch ((Integer) v.getTag()) {
            case Constants.ORDER_OPERATE_PAY:
                request(HttpApi.getInstance().payOrder(token, id, listener(false), errorListener()));
                break;
            case Constants.ORDER_OPERATE_REQUIRE_REFUND:
                // Refund is a separate screen that receives the amount and id as strings. When it
                // returns, onResume reloads the order.
                RefundActivity.launchActivity(mContext, "" + mOrder.getPay_amount(), id);
                break;
            case Constants.ORDER_OPERATE_CANCEL_REFUND:
                request(HttpApi.getInstance().cancelRefund(token, id, listener(false), errorListener()));
                break;
            case Constants.ORDER_OPERATE_DELETE:
                // Only delete uses listener(true), so its success closes the screen instead of
                // redrawing it.
                request(HttpApi.getInstance().deleteOrder(token, id, listener(true), errorListener()));
                break;
            case Constants.ORDER_OPERATE_CANCEL:
                request(HttpApi.getInstance().cancelOrder(token, id, listener(false), errorListener()));
                break;
        }
    }

    private void request(Request<String> request) {
        FenqiApplication.getQueue(mContext).add(request);
        // Every listener built by listener and errorListener hides this loading view again.
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    /** 成功时显示返回的订单；删除成功则关闭页面 */
    private Response.Listener<String> listener(final boolean deleted) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hiddenLoading();
                BaseModel model = ParseTool.parseBase(response);
                // A failed status only shows a toast, and a successful delete finishes the screen.
                // Any other success with non-empty data redraws; a success with empty data leaves
                // the screen as it is.
                if (!model.isSuccess()) {
                    CodeError.errorToast(mContext, model.getStatus());
                } else if (deleted) {
                    finish();
                } else if (!TextUtils.isEmpty(model.getData())) {
                    mOrder = ParseTool.parseOrderModel(model.getData());
                    setData();
                }
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hiddenLoading();
                // A network failure keeps the current order on screen.
                ShowToast.show(mContext, "网络请求异常");
            }
        };
    }

    private void hiddenLoading() {
        mLoading.setVisibility(View.GONE);
        mLoading.stopLoading();
    }
}
