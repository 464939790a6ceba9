/*
 * Shows the signed-in user's messages in a pull-to-refresh list that loads one page at a time
 * through HttpApi on the shared Volley queue. Pulling down reloads page 1 and replaces mDataList.
 * Pulling up appends the next page while mCurrentPage is below total_page from the latest
 * response, kept in mMessageList. Network callbacks change mDataList and then post a code to
 * mHandler, which redraws the adapter and ends the pull animation through FinishRefresh. The
 * title-bar manage toggle puts the adapter into edit mode, and its delete callback removes a
 * message on the server and then its local row. StatusView overlays the loading, empty and error
 * states.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.MessageAdapter;
import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.MessageListModel;
import cn.alvirex.fenqi.model.MessageModel;
import cn.alvirex.fenqi.ui.view.StatusView;
import cn.alvirex.fenqi.utils.ShowToast;
import cn.alvirex.fenqi.utils.Slog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements MessageAdapter.OnItemDeleteListener{
    private PullToRefreshListView mListView;
    private MessageAdapter mAdapter;
    private StatusView mStatusView;
    /**
     * The adapter is given this same list instance, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<MessageModel> mDataList = new ArrayList<>();
    /**
     * These codes are handled by mHandler: an initial load, an append or reload, and a deletion.
     */
    private static final int MSG_INIT_LIST = 0;
    private static final int MSG_REFRESH_LIST = 1;
    private static final int MSG_DELETE_LIST = 2;
    /**
     * Holds the most recent successfully parsed page, whether it was page 1 or a later one. The
     * pull-up check reads total_page from it.
     */
    private MessageListModel mMessageList;
    /**
     * Pages are 1-based. The counter is the last page loaded: pull-up asks for the next one and
     * advances it only when that page arrives.
     */
    private int mCurrentPage = 1;

    public static void launchActivity(Context context){
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When not logged in, this opens login but still builds the screen. requestMessageList
        // then sends nothing, because it checks login itself.
        if(!UserApi.isLogin(this)){
            LoginActivity.launchActivity(mContext);
        }
        setContentLayout(R.layout.activity_message);
        mListView = (PullToRefreshListView) findViewById(R.id.message_listview);
        mStatusView = (StatusView) findViewById(R.id.message_status);
        mListView.getRefreshableView().setDividerHeight(0);
        mAdapter = new MessageAdapter(this, mDataList);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemDeleteListener(this);
        setActivityTitle(R.string.title_message);
        // Both pull directions start enabled. A first load that is also the last page narrows this
        // to pull-down only.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter is reset before the request is made, so a later pull-up counts on
                // from page 1.
                mCurrentPage = 1;
                requestMessageList(mCurrentPage);
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Compares against total_page from the most recent response. Before any page has
                // loaded, or at or past the last page, it shows a toast and only ends the refresh
                // animation.
                if(mMessageList == null || mCurrentPage >= mMessageList.getTotal_page()){
                    ShowToast.show(mContext, "没有更多了");
                    // FinishRefresh ends the animation in onPostExecute, which runs after this
                    // listener has returned.
                    new FinishRefresh().execute();
                }else {
                    requestMessageList(mCurrentPage + 1);
                }
            }
        });
        initData();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    private void initData(){
        setTitleRightTextType(true);
        setRightText(R.string.ymj_title_manage);
        setRightClick(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Toggles the adapter's edit mode and swaps the title text between manage and
                // finish. A redraw then applies the new mode to the visible rows.
                if(!mAdapter.isEdtStatus()){
                    setRightText(R.string.btn_text_finish);
                    mAdapter.setEdtStatus(true);
                } else {
                    setRightText(R.string.ymj_title_manage);
                    mAdapter.setEdtStatus(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        // The request is asynchronous, so the loading status set just below is visible before any
        // response arrives.
        requestMessageList(mCurrentPage);
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_LOADING);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of mDataList indexes, and the result is clamped at
                // 0. For example, tapping position 3 opens mDataList.get(2).
                int i = position - 1;
                if(i < 0){
                    i = 0;
                }
                MessageDetailActivity.launchActivity(mContext,
                        mDataList.get(i).getId() + "",
                        mDataList.get(i).getTitle(),
                        mDataList.get(i).getContent(),
                        mDataList.get(i).getCreated_at());
            }
        });
    }

    private void empty(){
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_EMPTY);
    }


    private void error(){
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_ERROR);
        // In the error state, a tap on the status view opens AboutActivity.
        mStatusView.setErrorClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AboutActivity.launchActivity(mContext);
            }
        });
    }



    /**
     * Created without a looper argument, so it runs on the thread that builds the activity.
     * MSG_INIT_LIST hides the status and ends the pull only when rows exist. MSG_REFRESH_LIST
     * always ends the pull. MSG_DELETE_LIST only redraws.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_INIT_LIST:
                    mStatusView.setVisibility(View.GONE);
                    if (mDataList.size() > 0){
                        new FinishRefresh().execute();
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case MSG_REFRESH_LIST:
                    mAdapter.notifyDataSetChanged();
                    new FinishRefresh().execute();
                    break;
                case MSG_DELETE_LIST:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    /**
     * The position is captured when delete is tapped. The row is removed locally only after the
     * server reports success, and that removal is followed by a redraw.
     */
    @Override public void onItemDeleteListener(final int position) {
        if (UserApi.isLogin(mContext)) {
            String token = UserApi.getUser(mContext).getToken();
            Request<String> request =
                    HttpApi.getInstance().deleteMessage(token, mDataList.get(position).getId() + "",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Slog.e("TAG", response);
                                    BaseModel model = ParseTool.parseBase(response);
                                    if (model.isSuccess()) {
                                        mDataList.remove(position);
                                        mHandler.sendEmptyMessage(MSG_DELETE_LIST);
                                    } else {
                                        CodeError.errorToast(mContext, model.getStatus());
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ShowToast.show(mContext,"请求失败，请稍后重试");
                                }
                            });
            FenqiApplication.getQueue(mContext).add(request);
        }
    }


    /**
     * Pages 0 and 1 both count as a first load. For example, with total_page 3 and mCurrentPage 1,
     * pull-up asks for page 2, and its arrival sets mCurrentPage to 2. Page 3 then sets it to 3,
     * and the next pull-up only shows the toast.
     */
    private void requestMessageList(final int page){
        if (UserApi.isLogin(mContext)) {
            Request<String> request = HttpApi.getInstance().requestMessageList(UserApi.getUser(mContext).getToken(), page,
                    new Response.Listener<String>(){

                        @Override
                        public void onResponse(String response) {
                            Slog.e("http", response);
                            BaseModel model = ParseTool.parseBase(response);
                            if (model.isSuccess()) {
                                mMessageList = ParseTool.parseMessageList(model.getData());
                                if(mMessageList != null){
                                    if(page == 0 || page == 1){
                                        // An empty first page shows the empty status and drops
                                        // the previous rows.
                                        if(mMessageList.getMessages().size() < 1){
                                            empty();
                                            mDataList.clear();
                                            mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                                        } else {
                                            mDataList.clear();
                                            mDataList.addAll(mMessageList.getMessages());
                                            mHandler.sendEmptyMessage(MSG_INIT_LIST);
                                            // When the first load is already the last page, such
                                            // as total_page 1, pull-up is turned off by keeping
                                            // only pull-down.
                                            if (mMessageList.getTotal_page() == page){
                                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                            }
                                        }
                                    }else {
                                        // The counter advances only when a later page arrives, and
                                        // its rows are appended after the existing ones.
                                        mCurrentPage = page;
                                        mDataList.addAll(mMessageList.getMessages());
                                        mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                                    }
                                }
                            }else {
                                CodeError.errorToast(mContext, model.getStatus());
                                // The pull indicator stops here too, as on a network failure.
                                mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                                error();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    error();
                }
            });

            FenqiApplication.getQueue(mContext).add(request);
        }
    }

    /**
     * Does no background work. It exists so that onRefreshComplete runs from onPostExecute on the
     * main thread after the caller has returned.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override protected Void doInBackground(Void... params) {
            return null;
        }

        @Override protected void onPostExecute(Void result) {
            mListView.onRefreshComplete();
        }
    }
}
