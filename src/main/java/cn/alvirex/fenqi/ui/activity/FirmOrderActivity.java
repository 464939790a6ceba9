/*
 * Confirms the purchase of one product. It shows the amount to pay online, loads the coupons
 * usable for that product, and lets the user choose one or none. Submitting creates the order with
 * the chosen coupon and then pays it: two requests in a row under one loading view. Whichever way
 * payment ends, OrderDetailActivity opens and this screen finishes. The displayed total is
 * computed locally from payAmount and the coupon, while the order itself is created on the server
 * from the product id and the coupon id.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.OrderCouponAdapter;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.CouponModel;
import cn.alvirex.fenqi.model.GoodsModel;
import cn.alvirex.fenqi.model.OrderModel;
import cn.alvirex.fenqi.model.ProductCouponModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单：商品、应付金额、可用优惠券，提交后创建订单并支付，然后进入订单详情
 */
public class FirmOrderActivity extends BaseActivity {

    /**
     * Intent key for the serializable product that onCreate reads back; launchActivity always sets
     * it.
     */
    private static final String EXTRA_INTENT_PRODUCT = "extra_intent_product";

    private TextView mCouponCountText; // 可用优惠券数
    private TextView mCouponValueText; // 选中的优惠券
    private TextView mTotalText; // 合计
    private ListView mCouponList;
    private LoadingView mLoading;

    private GoodsModel mProduct;
    private UserModel mUser;
    /**
     * Filled once by requestCoupons; showCoupon builds the list's adapter from it.
     */
    private List<CouponModel> mCoupons = new ArrayList<CouponModel>();
    private CouponModel mCoupon; // 选中的优惠券，null为不使用

    public static void launchActivity(Context from, GoodsModel product) {
        Intent intent = new Intent(from, FirmOrderActivity.class);
        intent.putExtra(EXTRA_INTENT_PRODUCT, product);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_firm_order);
        setActivityTitle(R.string.order_firm_title);
        setRightGone();

        mCouponCountText = (TextView) findViewById(R.id.order_coupon_count_text);
        mCouponValueText = (TextView) findViewById(R.id.order_coupon_value_text);
        mTotalText = (TextView) findViewById(R.id.pay_total_value_text);
        mCouponList = (ListView) findViewById(R.id.order_coupon_list);
        mLoading = (LoadingView) findViewById(R.id.loading);

        mProduct = (GoodsModel) getIntent().getSerializableExtra(EXTRA_INTENT_PRODUCT);
        mUser = mApplication.getCurrentUser();

        ((TextView) findViewById(R.id.order_product_name_text)).setText(mProduct.getTitle());
        // The hospital row keeps its layout text when the product has no hospital.
        if (mProduct.getHospital() != null) {
            ((TextView) findViewById(R.id.pay_hospital_value_text)).setText(mProduct.getHospital().getName());
        }
        ((TextView) findViewById(R.id.pay_online_value_text)).setText("¥" + money(payAmount()));
        ((TextView) findViewById(R.id.pay_phone_text)).setText(mUser.getMobile_number());
        // This first call runs before coupons arrive, so it shows zero available and the total
        // with no coupon taken off.
        showCoupon();

        ((LinearLayout) findViewById(R.id.order_coupon_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the list: a shown list is hidden, and the list never opens while there
                // are no coupons.
                mCouponList.setVisibility(mCouponList.isShown() || mCoupons.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
        mCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 再次点选已选中的优惠券即不使用
                mCoupon = mCoupons.get(position) == mCoupon ? null : mCoupons.get(position);
                // The reference check above works because mCoupon is only ever null or an element
                // of mCoupons. Closing the list and redrawing applies the new choice.
                mCouponList.setVisibility(View.GONE);
                showCoupon();
            }
        });
        ((Button) findViewById(R.id.pay_submit_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });

        requestCoupons();
    }

    /** 定金不足1元时全款支付，否则支付定金 */
    private double payAmount() {
        // Both strings are parsed with Double.valueOf, which throws on text that is not a number.
        // For example, a down payment of "0.5" with a price of "3000" pays 3000, while a down
        // payment of "500" pays 500.
        return Double.valueOf(mProduct.getDownpayment()) < 1 ? Double.valueOf(mProduct.getPrice())
                : Double.valueOf(mProduct.getDownpayment());
    }

    private static String money(double value) {
        // Always two decimals; for example, 450 becomes "450.00" and 1234.5 becomes "1234.50".
        return String.format("%.2f", value);
    }

    private void showCoupon() {
        mCouponCountText.setText(mCoupons.size() + "张可用");
        double total = payAmount();
        if (mCoupon == null) {
            mCouponValueText.setText(R.string.order_no_coupon_text);
        } else {
            mCouponValueText.setText(mCoupon.getTitle() + " -¥" + mCoupon.getAmount());
            // The coupon is subtracted from the online amount and the result is floored at zero.
            // For example, 500 with a 50 coupon gives 450.00, and 500 with a 600 coupon gives
            // 0.00.
            total = Math.max(0, total - Double.valueOf(mCoupon.getAmount()));
        }
        mTotalText.setText("¥" + money(total));
        // A new adapter is built on each change, carrying the selected id (or -1 for none), so the
        // list marks the current choice.
        mCouponList.setAdapter(new OrderCouponAdapter(mContext, mCoupons, mCoupon == null ? -1 : mCoupon.getId()));
    }

    private void requestCoupons() {
        Request<String> request = HttpApi.getInstance().requestProductCoupons(mUser.getToken(), "" + mProduct.getId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        BaseModel model = ParseTool.parseBase(response);
                        if (model.isSuccess()) {
                            ProductCouponModel coupons = ParseTool.parseProductCoupon(model.getData());
                            if (coupons != null && coupons.getCoupons() != null) {
                                // Appended, not replaced; requestCoupons runs only from onCreate,
                                // so the list is filled once. A success without coupon data leaves
                                // the list unchanged.
                                mCoupons.addAll(coupons.getCoupons());
                                showCoupon();
                            }
                        } else {
                            CodeError.errorToast(mContext, model.getStatus());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ShowToast.show(mContext, "网络请求异常");
                    }
                });
        FenqiApplication.getQueue(mContext).add(request);
    }

    private void createOrder() {
        Request<String> request = HttpApi.getInstance().createOrder(mUser.getToken(), "" + mProduct.getId(),
                mCoupon == null ? null : "" + mCoupon.getId(), mUser.getMobile_number(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        BaseModel model = ParseTool.parseBase(response);
                        OrderModel order = model.isSuccess() ? ParseTool.parseOrderModel(model.getData()) : null;
                        if (order != null) {
                            // The loading view stays up; pay continues the same flow, and
                            // showOrder hides the loading view at the end.
                            pay(order);
                        } else {
                            hiddenLoading();
                            CodeError.errorToast(mContext, model.getStatus());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hiddenLoading();
                        ShowToast.show(mContext, "网络请求异常");
                    }
                });
        FenqiApplication.getQueue(mContext).add(request);
        // Volley delivers answers on the main thread, so the loading view appears before any
        // answer even though the request is queued first.
        loading();
    }

    /** 支付新订单；无论结果如何都进入订单详情，未支付的订单可在那里再次付款 */
    private void pay(final OrderModel order) {
        Request<String> request = HttpApi.getInstance().payOrder(mUser.getToken(), "" + order.getId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        BaseModel model = ParseTool.parseBase(response);
                        OrderModel paid = model.isSuccess() ? ParseTool.parseOrderModel(model.getData()) : null;
                        if (paid == null) {
                            CodeError.errorToast(mContext, model.getStatus());
                        }
                        // If payment fails, the order returned by creation is shown instead, so
                        // the detail screen always receives an order.
                        showOrder(paid != null ? paid : order);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ShowToast.show(mContext, "网络请求异常");
                        showOrder(order);
                    }
                });
        FenqiApplication.getQueue(mContext).add(request);
    }

    private void showOrder(OrderModel order) {
        hiddenLoading();
        OrderDetailActivity.launchActivity(mContext, order);
        // Finishing here means pressing back from the order detail skips this screen.
        finish();
    }

    private void loading() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading() {
        mLoading.setVisibility(View.GONE);
        mLoading.stopLoading();
    }
}
