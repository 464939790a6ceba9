/*
 * Lists every coupon of the current user by loading the server's pages one after another into a
 * single list, and lets the user redeem a code. requestCouponList clears the list on page 1 and
 * appends each page. After each successful page it asks for the next, until total_page is reached.
 * Only then does the status view give way to the list or switch to the empty state. A successful
 * redemption restarts that chain from page 1, and so does tapping the error view.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.CouponAdapter;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.CouponModel;
import cn.alvirex.fenqi.model.CouponPageModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.StatusView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coupons, every page of them, and redeeming a code for a new one.
 */
public class CouponActivity extends BaseActivity {

    private ListView mListView;
    private StatusView mStatusView;
    private ClearEditText mCodeEdt;
    private CouponAdapter mAdapter;
    /**
     * Shared with CouponAdapter, so it is changed in place and followed by notifyDataSetChanged
     * rather than replaced.
     */
    private List<CouponModel> mDataList = new ArrayList<CouponModel>();
    /**
     * Read once in onCreate; its token is sent with every request on this screen.
     */
    private UserModel mUser;

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, CouponActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_coupon);
        mListView = (ListView) findViewById(R.id.coupon_listView);
        mStatusView = (StatusView) findViewById(R.id.status_view);
        mCodeEdt = (ClearEditText) findViewById(R.id.coupon_code_edt);
        setRightGone();
        setActivityTitle(R.string.user_center_coupon);
        mCodeEdt.setTextHint(R.string.coupon_change_code);
        mUser = mApplication.getCurrentUser();

        mAdapter = new CouponAdapter(mDataList, mContext);
        mListView.setAdapter(mAdapter);
        findViewById(R.id.coupon_exchange_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchange();
            }
        });
        mStatusView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCouponList(1);
            }
        });
        requestCouponList(1);
    }

    /** Loads the given page; page 1 replaces the list, and each page asks for the next until the last. */
    private void requestCouponList(final int page) {
        // The status view stays on loading for every page of a chain, so the list is uncovered
        // only after the last page arrives.
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_LOADING);
        Request<String> request = HttpApi.getInstance().requestCouponList(mUser.getToken(), page, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel model = ParseTool.parseBase(response);
                CouponPageModel coupons = model.isSuccess() ? ParseTool.parseCouponPageModel(model.getData()) : null;
                if (coupons != null && coupons.getCoupons() != null) {
                    // Page 1 starts a fresh chain, so earlier entries are dropped before
                    // appending; later pages only append.
                    if (page <= 1) {
                        mDataList.clear();
                    }
                    mDataList.addAll(coupons.getCoupons());
                    mAdapter.notifyDataSetChanged();
                    // For example, with total_page 3, pages 1, 2 and 3 are requested in turn and
                    // the status view is hidden after page 3. With total_page 0 or 1, the first
                    // page ends the chain.
                    if (page < coupons.getTotal_page()) {
                        requestCouponList(page + 1);
                    } else if (mDataList.isEmpty()) {
                        mStatusView.showStatus(StatusView.STATUS_EMPTY);
                        mStatusView.setTitle(R.string.no_user_coupon);
                    } else {
                        mStatusView.setVisibility(View.GONE);
                    }
                } else {
                    // A failed or unparsable page stops the chain. The list keeps the pages
                    // already added, and the error view offers a retry from page 1.
                    CodeError.errorToast(mContext, model.getStatus());
                    mStatusView.showStatus(StatusView.STATUS_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mStatusView.showStatus(StatusView.STATUS_ERROR);
            }
        });
        FenqiApplication.getQueue(mContext).add(request);
    }

    /** Redeems the typed code; the new coupon shows once the list is loaded again. */
    private void exchange() {
        // Only an empty code is refused here; the code is sent exactly as typed, without trimming.
        if (TextUtils.isEmpty(mCodeEdt.getContent())) {
            ShowToast.show(mContext, R.string.coupon_change_code);
            return;
        }
        Request<String> request = HttpApi.getInstance().exchangeCoupon(mUser.getToken(), mCodeEdt.getContent(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel model = ParseTool.parseBase(response);
                if (model.isSuccess()) {
                    ShowToast.show(mContext, "兑换成功");
                    // Clearing the field and reloading from page 1 makes the new coupon appear in
                    // the list.
                    mCodeEdt.setText("");
                    requestCouponList(1);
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
}
