/*
 * Fills an expandable list through AccountAdapter, which shares mDataList with this activity;
 * reloads refill that list in place and then notify the adapter. A StatusView overlays the list
 * with loading, empty or error states, hides once bills arrive, and retries the load when its
 * error view is tapped. Tapping a bill row checks the bill's status, and only the two unpaid
 * statuses ask the server for a trade; a parsed TradeModel is then passed to FastPayActivity. Both
 * requests send the current user's token and go through the application's shared Volley queue.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.AccountAdapter;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.BillsContentModel;
import cn.alvirex.fenqi.model.BillsModel;
import cn.alvirex.fenqi.model.TradeModel;
import cn.alvirex.fenqi.ui.view.StatusView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bills by month. Tapping an unpaid bill makes a trade for it and opens FastPayActivity
 * to repay it. The bills are loaded again each time the screen shows.
 */
public class AccountActivity extends BaseActivity {

    private ExpandableListView mListView;
    private StatusView mStatusView;
    private AccountAdapter mAdapter;
    /**
     * mAdapter holds this same list by reference. clear and addAll keep that link, whereas
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<BillsModel> mDataList = new ArrayList<BillsModel>();

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, AccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_account);
        mListView = (ExpandableListView) findViewById(R.id.account_list);
        mStatusView = (StatusView) findViewById(R.id.status_view);
        setRightGone();
        setActivityTitle(R.string.title_my_account);

        mAdapter = new AccountAdapter(mContext, mDataList, mListView);
        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The bill is found by position, group first and then child, in the list currently
                // held by mDataList.
                BillsContentModel bill = mDataList.get(groupPosition).getList().get(childPosition);
                // Only normal-unpaid and overdue-unpaid bills go on to request a trade. Taps on
                // bills with any other status do nothing.
                if (bill.getBill_status() == Constants.BILLS_STATUS_NORMAL_NO_PAY
                        || bill.getBill_status() == Constants.BILLS_STATUS_TIME_OUT_NO_PAY) {
                    requestTrade(bill);
                }
                // Returning true in every case marks the click as handled, including taps that
                // were ignored.
                return true;
            }
        });
        mStatusView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBills();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, rather than only in onCreate, means a return from FastPayActivity
        // fetches the bills again, so changes made there show up.
        requestBills();
    }

    private void requestBills() {
        // A previous successful load hid the overlay, so it is made visible again before it shows
        // the loading state.
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_LOADING);
        Request<String> request = HttpApi.getInstance().requestBills(mApplication.getCurrentUser().getToken(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel model = ParseTool.parseBase(response);
                if (model.isSuccess()) {
                    // The list is cleared first so that a reload replaces the groups instead of
                    // appending to them.
                    mDataList.clear();
                    mDataList.addAll(ParseTool.parseBillsList(model.getData()));
                    mAdapter.notifyDataSetChanged();
                    // An empty result keeps the overlay up in its empty state with the no-bill
                    // title, instead of showing a blank list.
                    if (mDataList.isEmpty()) {
                        mStatusView.showStatus(StatusView.STATUS_EMPTY);
                        mStatusView.setTitle(R.string.account_no_bill);
                    } else {
                        mStatusView.setVisibility(View.GONE);
                    }
                } else {
                    // A server error shows the message for its status code and leaves the error
                    // overlay up, where a tap retries.
                    CodeError.errorToast(mContext, model.getStatus());
                    mStatusView.showStatus(StatusView.STATUS_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows only the error overlay; no toast is shown.
                mStatusView.showStatus(StatusView.STATUS_ERROR);
            }
        });
        FenqiApplication.getQueue(mContext).add(request);
    }

    /** Makes the trade that repays the bill, then opens the fast repayment with it. */
    private void requestTrade(BillsContentModel bill) {
        // The bill ID is sent as a string, built by prefixing an empty string.
        Request<String> request = HttpApi.getInstance().billTrade(mApplication.getCurrentUser().getToken(), "" + bill.getId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel model = ParseTool.parseBase(response);
                // trade stays null when the status is not 200 or when parsing the data gives null.
                // Both cases fall through to CodeError with the reply's status.
                TradeModel trade = model.isSuccess() ? ParseTool.parseTrade(model.getData()) : null;
                if (trade != null) {
                    FastPayActivity.launchActivity(mContext, trade);
                } else {
                    CodeError.errorToast(mContext, model.getStatus());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed trade request only shows a toast. The list and the overlay stay as they
                // were.
                ShowToast.show(mContext, "网络请求异常");
            }
        });
        FenqiApplication.getQueue(mContext).add(request);
    }
}
