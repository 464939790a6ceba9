/*
 * Fetches the user's points and gift list with the current token, then fills the points label and
 * the list. The list shares mDataList with AccumulateGiftAdapter, which receives section titles
 * and gifts in the order the server sends them. A StatusView covers the screen while loading and
 * on error, and a tap on the error view retries. Data loads once in onCreate, so returning from
 * the task list does not refresh the points.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.AccumulateGiftAdapter;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.AccumulateGiftModel;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.ui.view.StatusView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's points total and the gifts they buy (section titles and gifts); the task row opens
 * the task list.
 */
public class AccumulateActivity extends BaseActivity {

    private TextView mCountText;
    private StatusView mStatusView;
    private AccumulateGiftAdapter mAdapter;
    /**
     * mAdapter holds this same list by reference, so the list is refilled in place and never
     * reassigned.
     */
    private List<AccumulateGiftModel> mDataList = new ArrayList<AccumulateGiftModel>();

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, AccumulateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_accumulate);
        mCountText = (TextView) findViewById(R.id.accumulate_count_text);
        mStatusView = (StatusView) findViewById(R.id.status_view);
        ListView listView = (ListView) findViewById(R.id.accumulate_listView);
        setRightGone();
        setActivityTitle(R.string.user_center_accumulate);

        mAdapter = new AccumulateGiftAdapter(mContext, mDataList);
        listView.setAdapter(mAdapter);
        findViewById(R.id.accumulate_task_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskActivity.launchActivity(mContext);
            }
        });
        mStatusView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAccumulate();
            }
        });
        requestAccumulate();
    }

    /** data: {accumulate: the points total, gifts: [AccumulateGiftModel]}. */
    private void requestAccumulate() {
        // A previous successful load hid the overlay, so it is made visible again before it shows
        // the loading state.
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_LOADING);
        Request<String> request = HttpApi.getInstance().requestAccumulate(mApplication.getCurrentUser().getToken(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel model = ParseTool.parseBase(response);
                if (model.isSuccess()) {
                    // The data is read in two steps: as a generic JsonObject for the total, then
                    // gifts is mapped onto AccumulateGiftModel by matching JSON keys to field
                    // names such as isNull.
                    Gson gson = new Gson();
                    JsonObject data = gson.fromJson(model.getData(), JsonObject.class);
                    // get returns null for a missing key, so a reply without a numeric accumulate
                    // throws here instead of showing a total.
                    mCountText.setText("" + data.get("accumulate").getAsInt());
                    // The TypeToken keeps the element type at runtime, so Gson builds
                    // AccumulateGiftModel objects rather than generic maps.
                    List<AccumulateGiftModel> gifts = gson.fromJson(data.get("gifts"), new TypeToken<List<AccumulateGiftModel>>() {
                    }.getType());
                    mDataList.clear();
                    mDataList.addAll(gifts);
                    mAdapter.notifyDataSetChanged();
                    // The overlay is hidden only after the list has been refilled and the adapter
                    // notified.
                    mStatusView.setVisibility(View.GONE);
                } else {
                    // A server error shows the message for its status code and leaves the error
                    // overlay, which retries on tap.
                    CodeError.errorToast(mContext, model.getStatus());
                    mStatusView.showStatus(StatusView.STATUS_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows only the error overlay, with no toast.
                mStatusView.showStatus(StatusView.STATUS_ERROR);
            }
        });
        FenqiApplication.getQueue(mContext).add(request);
    }
}
