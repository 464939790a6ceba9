/*
 * Shows the signed-in user's orders in a pull-to-load-more list, paged by the server. Every visit
 * to the screen (onResume) reloads from page 1. Each pull from the end requests the next page and
 * appends it. Row actions open details, open a refund screen, or send cancel, delete or
 * cancel-refund requests. The results of those requests reach mHandler as messages; it edits the
 * local list, refreshes the adapter and reloads. A StatusView over the list shows loading, empty
 * and error states, and a broadcast receiver stores the type and id extras of order-update
 * broadcasts.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.OrderListAdapter;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.OrderListModel;
import cn.alvirex.fenqi.model.OrderModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.StatusView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部订单
 */
public class OrderListActivity extends BaseActivity implements
		OrderListAdapter.OnSelectedOrderOperateListener {

	/**
	 * Broadcast action the receiver is registered for. The two extras below carry an int operation
	 * type and a String order id.
	 */
	public static final String ACTION_UPDATE_ORDER = "cn.alvirex.fenqi.action.update.order";
	public static final String ACTION_EXTRA_ORDER_TYPE = "action_extra_order_type";
	public static final String ACTION_EXTRA_ORDER_ID = "action_extra_order_id";

	private PullToRefreshListView mListView;

	private OrderListAdapter mAdapter;

	private StatusView mStatusView;

	/**
	 * Page to request; after each response it is overwritten with the page number the server
	 * reports.
	 */
	private int page = 1;
	/**
	 * Total pages reported by the server; used only to decide when to stop offering pull-to-load.
	 */
	private int page_count = 1;
	private int operateType = -1;
	private String operateId = "";

	private List<OrderModel> mDataList = new ArrayList<OrderModel>();

	/**
	 * Message codes understood by mHandler; the refresh-item and delete-item codes carry the order
	 * id as a String in msg.obj.
	 */
	private final int MSG_REFRESH_LIST = 0;
	private final int MSG_REFRESH_ITEM = 1;
	private final int MSG_DELETE_ITEM = 2;

	public static void launchActivity(Context context) {
		Intent intent = new Intent(context, OrderListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_order_list_layout);

		mListView = (PullToRefreshListView) findViewById(R.id.order_list);
		mStatusView = (StatusView) findViewById(R.id.status_view);

		mListView.getRefreshableView().setDividerHeight(0);
		// Only pulling from the bottom is enabled, and it loads the next page; reloading page 1
		// happens in onResume, on the error view's click, and after item changes.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		setRightGone();
		setActivityTitle(R.string.my_order_list);

		mAdapter = new OrderListAdapter(mContext, mDataList);
		mListView.setAdapter(mAdapter);

		mAdapter.setOnSelectedOrderoperateListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request, so with page 2 loaded the pull asks for page 3.
				page++;
				requestOrderList();
			}
		});
		mStatusView.setErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});

		// The list is loaded in onResume, which always follows.
		registerReceiver();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting one treats position 0 as a row before the data, so row 1 maps to
				// mDataList index 0.
				OrderDetailActivity.launchActivity(OrderListActivity.this,
						mDataList.get(position - 1));
			}
		});

	}

	@Override
	public void onSelectOrderTypeClick(OrderModel model, int type) {
		// Order ids are turned into Strings by concatenation; types not listed here do nothing.
		switch (type) {
		case Constants.ORDER_OPERATE_PAY:
			// 查看订单详情
			OrderDetailActivity.launchActivity(OrderListActivity.this, model);
			break;
		case Constants.ORDER_OPERATE_REQUIRE_REFUND:
			// 申请退款
			RefundActivity.launchActivity(mContext, "" + model.getPay_amount(),
					"" + model.getId());
			break;
		case Constants.ORDER_OPERATE_CANCEL_REFUND:
			// 取消退款
			cancelRefund("" + model.getId());
			break;
		case Constants.ORDER_OPERATE_DELETE:
			// 删除
			delete("" + model.getId());
			break;
		case Constants.ORDER_OPERATE_CANCEL:
			// 取消订单
			cancel("" + model.getId());
			break;
		}
	}

	private void requestOrderList() {
		UserModel user = mApplication.getCurrentUser();
		// Without a user or token, no request is made and the status view is left as it is.
		if (user != null && !TextUtils.isEmpty(user.getToken())) {
			Request<String> request = HttpApi.getInstance().requestOrderList(
					user.getToken(), page, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							mListView.onRefreshComplete();
							BaseModel model = ParseTool.parseBase(response);
							if (model.isSuccess()) {
								OrderListModel list = ParseTool
										.parseOrderList(model.getData());
								if (list != null) {
									page = list.getPage();
									page_count = list.getTotal_page();
									// With page 3 of 3, or a single page, pulling is switched off.
									// With page 2 of 3 it stays on until reload sets PULL_FROM_END
									// again.
									if (page >= page_count || page_count == 1) {
										mListView
												.setMode(PullToRefreshBase.Mode.DISABLED);
									}
									// Page 1 (or less) replaces the list; later pages are
									// appended. For example, page 2 adds its orders after the page
									// 1 rows.
									if (page <= 1) {
										mDataList.clear();
										mDataList.addAll(list.getOrders());
										mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
									} else {
										mDataList.addAll(list.getOrders());
										mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
									}
								}
							} else {
								CodeError.errorToast(mContext,
										model.getStatus());
								error();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mListView.onRefreshComplete();
							error();

						}
					});
			FenqiApplication.getQueue(mContext).add(request);
			// The status view is made visible in loading state after queueing; a successful list
			// response hides it through MSG_REFRESH_LIST.
			loading();
		}

	}

	/**
	 * Sends a cancel for one order. On success, MSG_REFRESH_ITEM marks the order closed and
	 * reloads; a network error only hides the loading view.
	 */
	private void cancel(final String orderId) {
		UserModel user = mApplication.getCurrentUser();
		if (user != null && !TextUtils.isEmpty(user.getToken())) {
			Request<String> request = HttpApi.getInstance().cancelOrder(
					user.getToken(), orderId,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							loadingGone();
							BaseModel model = ParseTool.parseBase(response);
							if (model.isSuccess()) {
								Message msg = new Message();
								msg.what = MSG_REFRESH_ITEM;
								msg.obj = orderId;
								mHandler.sendMessage(msg);
							} else {
								CodeError.errorToast(mContext,
										model.getStatus());
								error();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loadingGone();
						}
					});
			FenqiApplication.getQueue(mContext).add(request);
			loading();
		}
	}
	
	/**
	 * Sends a delete for one order; on success MSG_DELETE_ITEM removes it locally and reloads.
	 */
	private void delete(final String orderId) {
		UserModel user = mApplication.getCurrentUser();
		if (user != null && !TextUtils.isEmpty(user.getToken())) {
			Request<String> request = HttpApi.getInstance().deleteOrder(
					user.getToken(), orderId,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							loadingGone();
							BaseModel model = ParseTool.parseBase(response);
							if (model.isSuccess()) {
								Message msg = new Message();
								msg.what = MSG_DELETE_ITEM;
								msg.obj = orderId;
								mHandler.sendMessage(msg);
							} else {
								CodeError.errorToast(mContext,
										model.getStatus());
								error();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loadingGone();
						}
					});
			FenqiApplication.getQueue(mContext).add(request);
			loading();
		}
	}
	
	/**
	 * Withdraws a refund request; success follows the same MSG_REFRESH_ITEM path as cancel.
	 */
	private void cancelRefund(final String orderId) {
		UserModel user = mApplication.getCurrentUser();
		if (user != null && !TextUtils.isEmpty(user.getToken())) {
			Request<String> request = HttpApi.getInstance().cancelRefund(
					user.getToken(), orderId,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							loadingGone();
							BaseModel model = ParseTool.parseBase(response);
							if (model.isSuccess()) {
								Message msg = new Message();
								msg.what = MSG_REFRESH_ITEM;
								msg.obj = orderId;
								mHandler.sendMessage(msg);
							} else {
								CodeError.errorToast(mContext,
										model.getStatus());
								error();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loadingGone();
						}
					});
			FenqiApplication.getQueue(mContext).add(request);
			loading();
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH_LIST:
				if (mStatusView.isShown()) {
					mStatusView.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
				// An empty list after a refresh switches the status view to its empty state.
				if (mDataList.size() < 1) {
					empty();
				}
				break;
			case MSG_REFRESH_ITEM:
				String id = (String) msg.obj;
				int i = 0;
				// 只检查列表第一项，随后重新拉取列表
				if (i < mDataList.size() && id.equals("" + mDataList.get(i).getId())) {
					mDataList.get(i).setOrder_status(Constants.TYPE_ORDER_CLOSE);
				}
				mAdapter.notifyDataSetChanged();
				// Reloading page 1 after the local edit lets the server's list replace whatever
				// the local change did not reach.
				reload();
				break;
			case MSG_DELETE_ITEM:
				String oid = (String) msg.obj;
				int j = 0;
				if (j < mDataList.size() && oid.equals("" + mDataList.get(j).getId())) {
					mDataList.remove(mDataList.get(j));
				}
				mAdapter.notifyDataSetChanged();
				reload();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the front, for example coming back from
		// RefundActivity or OrderDetailActivity.
		reload();
	}

	/** Loads the list again from its first page. */
	private void reload() {
		page = 1;
		// Pulling is re-enabled here because a last-page response may have disabled it.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		requestOrderList();
	}

	@Override
	protected
	void onPause() {
		super.onPause();

	}

	@Override
	protected
	void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate through registerReceiver().
		unregisterReceiver(mReceiver);
	}

	private void loading() {
		mStatusView.setVisibility(View.VISIBLE);
		mStatusView.showStatus(StatusView.STATUS_LOADING);
	}

	private void empty() {
		mStatusView.setVisibility(View.VISIBLE);
		mStatusView.showStatus(StatusView.STATUS_EMPTY);
	}

	private void loadingGone() {
		mStatusView.setVisibility(View.GONE);
	}

	/**
	 * Only the displayed state changes; visibility is left as the previous call set it.
	 */
	private void error() {
		mStatusView.showStatus(StatusView.STATUS_ERROR);
	}

	protected void registerReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_UPDATE_ORDER);
		// 注册广播
		registerReceiver(mReceiver, myIntentFilter);
	}

	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_UPDATE_ORDER)) {
				// The type defaults to -1 when the extra is absent; the receiver only stores these
				// two values.
				operateType = intent.getIntExtra(ACTION_EXTRA_ORDER_TYPE, -1);
				operateId = intent.getStringExtra(ACTION_EXTRA_ORDER_ID);
			}
		}
	};
}
