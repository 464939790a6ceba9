/*
 * Shows a list of banks loaded from the server and returns the one the user picks to the calling
 * activity. A caller starts it through launchActivity with the currently selected id. onCreate
 * hands that id and the shared mDataList to the adapter, then starts the request. requestBankList
 * switches the StatusView between loading, hidden and error, refills mDataList on success, and
 * refreshes the adapter through mHandler. Tapping a row finishes the screen with RESULT_OK and
 * puts the bank id and name in the result intent.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.BankAdapter;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BankModel;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.ui.view.StatusView;
import cn.alvirex.fenqi.utils.Slog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡列表
 */
public class BankListActivity extends BaseActivity {

    /**
     * These extra keys serve twice: for the preselected id coming in and for the id and name going
     * back as the result.
     */
    public static final String EXTRA_INTENT_BANK_ID = "extra_intent_bank_id";
    public static final String EXTRA_INTENT_BANK_NAME = "extra_intent_bank_name";

    /**
     * Request code passed to startActivityForResult, so the caller's onActivityResult can tell
     * this screen's result apart.
     */
    public static final int TO_SELECT_BANK = 1;

    private ListView mListView;
    private StatusView mStatusView;
    private BankAdapter mAdapter;

    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place. Assigning
     * a new list here would leave the adapter showing the old one.
     */
    private List<BankModel> mDataList = new ArrayList<BankModel>();

    /**
     * -1 means nothing is preselected; it is also the fallback when the launching intent has no id
     * extra.
     */
    private int mSelectId = -1;

    /**
     * Takes an Activity rather than a Context because the picked bank comes back through
     * startActivityForResult.
     */
    public static void launchActivity(Activity context, int selectId) {
        Intent intent = new Intent(context, BankListActivity.class);
        intent.putExtra(EXTRA_INTENT_BANK_ID, selectId);
        context.startActivityForResult(intent, TO_SELECT_BANK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bank_list);

        mListView = (ListView) findViewById(R.id.bank_list);
        mStatusView = (StatusView) findViewById(R.id.status_view);

        mListView.setDividerHeight(0);

        setRightGone();
        setActivityTitle(R.string.title_bank);

        mSelectId = getIntent().getIntExtra(EXTRA_INTENT_BANK_ID, -1);

        mAdapter = new BankAdapter(this, mDataList, mSelectId);
        mListView.setAdapter(mAdapter);

        requestBankList();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes mDataList directly. That works because the adapter
                // was built on the same list and no header views are added.
                BankModel model = mDataList.get(position);
                if (model != null) {
                    Intent i = new Intent();
                    i.putExtra(EXTRA_INTENT_BANK_ID, model.getId());
                    i.putExtra(EXTRA_INTENT_BANK_NAME, model.getName());
                    // Only RESULT_OK is ever set; leaving through back gives the caller the
                    // default canceled result with no extras.
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });
    }

    private void loading() {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_LOADING);
    }

    private void error() {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_ERROR);
        // The retry listener is attached again on every error. Each tap reruns the whole request,
        // which first switches the view back to loading.
        mStatusView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBankList();
            }
        });
    }

    private void hiddenLoading() {
        mStatusView.setVisibility(View.GONE);
    }

    private void requestBankList() {
        loading();

        Request<String> request = HttpApi.getInstance()
                .requestBankList(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Slog.e("http", response);

                        hiddenLoading();

                        // parseBase unwraps the common reply envelope; only its data part is
                        // parsed as the bank list.
                        BaseModel model = ParseTool.parseBase(response);
                        if (model.isSuccess()) {
                            // Old rows are dropped only after the envelope reports success, so a
                            // failed reply keeps the previous rows on screen behind the error
                            // view.
                            mDataList.clear();

                            List<BankModel> list = ParseTool.parseBankList(model.getData());
                            if (list != null) {
                                mDataList.addAll(list);
                                // The what value 0 is never read; handleMessage refreshes the
                                // adapter for any message.
                                mHandler.sendEmptyMessage(0);
                            }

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
        // Adding the request to the application-wide queue sends it asynchronously; the listeners
        // above run later.
        FenqiApplication.getQueue(mContext).add(request);
    }

    /**
     * These lifecycle overrides only delegate to the base class, which handles page statistics.
     */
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

    /**
     * Created at field initialization with the no-argument constructor, so it is bound to the
     * looper of the thread that builds the activity. It ignores the message contents.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mAdapter.notifyDataSetChanged();
        }
    };

}
