/*
 * Lets the user search hospitals by key word and pick one, which comes back as the activity
 * result. Every search goes through requestHospitalList, which shows the loading status and queues
 * one Volley request. A search starts on create, from a tap on the search area, or from a tap on
 * the status view's error state. A successful reply replaces mDataList and refills the adapter
 * with names in the same order, so a tapped list position indexes the matching model. Callers
 * start it through launchActivity so that the result reaches them under the expected request code.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.HospitalModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.StatusView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * Hospitals found by a key word (all at first). The tapped one goes back to ApplyActivity under
 * EXTRA_INTENT_HOSPITAL with request code TO_SELECT_HOSPITAL.
 */
public class HospitalSelectActivity extends BaseActivity {

    private ClearEditText mKeyWordEdt;
    private ListView mListView;
    private StatusView mStatusView;
    private ArrayAdapter<String> mAdapter;
    /**
     * Holds the models behind the adapter's names. Both are rebuilt together on each successful
     * reply, so index i here matches row i of the list.
     */
    private List<HospitalModel> mDataList = new ArrayList<HospitalModel>();

    public static void launchActivity(Activity activity) {
        Intent intent = new Intent(activity, HospitalSelectActivity.class);
        // startActivityForResult is needed because the pick comes back through setResult in the
        // item click handler, not through a new intent.
        activity.startActivityForResult(intent, ApplyActivity.TO_SELECT_HOSPITAL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_hospital_select_layout);
        mKeyWordEdt = (ClearEditText) findViewById(R.id.key_word_edt);
        mListView = (ListView) findViewById(R.id.listview);
        mStatusView = (StatusView) findViewById(R.id.status_view);
        setRightGone();
        setActivityTitle(R.string.apply_hospital);

        mAdapter = new ArrayAdapter<String>(this, R.layout.item_select_list, R.id.nameText);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position is valid for mDataList because the adapter was filled from it in order.
                // The whole model, not just the name, goes back to the caller.
                intent.putExtra(ApplyActivity.EXTRA_INTENT_HOSPITAL, mDataList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestHospitalList();
            }
        });
        mStatusView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestHospitalList();
            }
        });
        // The first load runs with whatever the key word field holds at creation.
        requestHospitalList();
    }

    private void requestHospitalList() {
        // Made visible again because a previous non-empty result hid it.
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_LOADING);
        Request<String> request = HttpApi.getInstance().requestHospitalList(mKeyWordEdt.getContent(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel model = ParseTool.parseBase(response);
                if (model.isSuccess()) {
                    // The old results are cleared only on success. On any failure, mDataList and
                    // the adapter are left as they were.
                    mDataList.clear();
                    mDataList.addAll(ParseTool.parseHospitalList(model.getData()));
                    mAdapter.clear();
                    for (HospitalModel hospital : mDataList) {
                        mAdapter.add(hospital.getName());
                    }
                    // On an empty result the status view stays visible in its empty state.
                    // Otherwise it is hidden so the list shows.
                    if (mDataList.isEmpty()) {
                        mStatusView.showStatus(StatusView.STATUS_EMPTY);
                    } else {
                        mStatusView.setVisibility(View.GONE);
                    }
                } else {
                    // A reply with a failed status gets a toast and the error state, and tapping
                    // that state retries the search.
                    CodeError.errorToast(mContext, model.getStatus());
                    mStatusView.showStatus(StatusView.STATUS_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error sets only the error state, with no toast. Tapping it calls
                // requestHospitalList again with the current key word.
                mStatusView.showStatus(StatusView.STATUS_ERROR);
            }
        });
        FenqiApplication.getQueue(mContext).add(request);
    }
}
