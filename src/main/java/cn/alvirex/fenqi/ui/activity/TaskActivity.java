/*
 * Builds a fixed list of nine tasks in memory and shows it in a ListView through TaskAdapter. The
 * list is filled once in onCreate and the adapter is refreshed afterwards. A tap on a row does one
 * of three things: it opens the invite screen, opens a web page for rows that carry a URL, or
 * shows a toast.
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

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.TaskAdapter;
import cn.alvirex.fenqi.model.TaskModel;
import cn.alvirex.fenqi.ui.view.StatusView;
import cn.alvirex.fenqi.utils.ShowToast;

import java.util.ArrayList;
import java.util.List;

public class TaskActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private StatusView mStatusView;
	private ListView mListView;
	private TaskAdapter mAdapter;

	/**
	 * onItemClick reads rows back from this list by position, so the order here must match the
	 * order the adapter shows.
	 */
	private List<TaskModel> mDataList = new ArrayList<TaskModel>();

	private final int MSG_REFRESH_LIST = 0;

	public static void launchActivity(Context context) {
		Intent intent = new Intent(context, TaskActivity.class);
		context.startActivity(intent);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_task);

		mListView = (ListView) findViewById(R.id.task_listView);
		mStatusView = (StatusView) findViewById(R.id.status_view);

		mAdapter = new TaskAdapter(mContext, mDataList);
		mListView.setAdapter(mAdapter);

		// The loop index picks the switch case, so list position i holds the task built in case i.
		// Type 0 entries get only a name. Type 1 entries also get a value, and the last two also
		// get a URL.
		for (int i = 0; i < 9; i++) {
			TaskModel task = new TaskModel();
			switch (i) {
				case 0:
					task.setType(0);
					task.setName(getString(R.string.task_newer));
					break;
				case 1:
					task.setType(1);
					task.setName(getString(R.string.task_improve_info));
					task.setValue(50);
					break;
				case 2:
					task.setType(1);
					task.setName(getString(R.string.task_improve_address));
					task.setValue(50);
					break;
				case 3:
					task.setType(0);
					task.setName(getString(R.string.task_longer));
					break;
				case 4:
					task.setType(1);
					task.setName(getString(R.string.task_improve_invite));
					task.setValue(50);
					break;
				case 5:
					task.setType(1);
					task.setName(getString(R.string.task_improve_zan));
					task.setValue(50);
					break;
				case 6:
					task.setType(1);
					task.setName(getString(R.string.task_improve_share));
					task.setValue(50);
					break;
				case 7:
					task.setType(1);
					task.setName(getString(R.string.task_improve_market));
					task.setValue(500);
					task.setUrl("http://www.baidu.com");
					break;
				case 8:
					task.setType(1);
					task.setName(getString(R.string.task_improve_order));
					task.setValue(1000);
					task.setUrl("http://www.baidu.com");
					break;
			}
			mDataList.add(task);
		}

		// Rows were added after setAdapter, so the adapter is told the data changed.
		mAdapter.notifyDataSetChanged();

		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TaskModel task = mDataList.get(position);
		// Position 4 is the invite task built in case 4 of onCreate, so reordering the switch
		// would send a different row to InviteActivity. Other rows open H5Activity only when their
		// URL is non-empty, which is only cases 7 and 8; the rest show a toast.
		if (position == 4) {
			InviteActivity.launchActivity(mContext);
		} else if (!TextUtils.isEmpty(task.getUrl())) {
			H5Activity.launchActivity(mContext, task.getUrl(), "任务");
		} else {
			ShowToast.show(mContext, "莫捉急");
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REFRESH_LIST:
					break;
			}
		}
	};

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
}
