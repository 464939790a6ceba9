/*
 * Shows the user's credit page in one of two forms. When no credit step has been started it shows
 * an intro scroll view; otherwise it shows a list of installments under a CreditHeader. The page
 * state is the credit model held in FenqiApplication. On each fragment start, requestCredit
 * fetches it, stores it back into the application and sends a message to mHandler, which re-runs
 * setData. setData also starts requestMyCredit, whose result fills the header and is passed to the
 * step screens opened by the credit button.
 */
package cn.alvirex.fenqi.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.ApplyAdapter;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.CreditPageModel;
import cn.alvirex.fenqi.model.InstallmentModel;
import cn.alvirex.fenqi.model.MyCreditModel;
import cn.alvirex.fenqi.model.OptionsModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.activity.ApplyActivity;
import cn.alvirex.fenqi.ui.activity.ApplyDetailActivity;
import cn.alvirex.fenqi.ui.activity.LoginActivity;
import cn.alvirex.fenqi.ui.activity.MessageActivity;
import cn.alvirex.fenqi.ui.activity.ModifyBankCardActivity;
import cn.alvirex.fenqi.ui.activity.ModifyContactsActivity;
import cn.alvirex.fenqi.ui.activity.ModifyJobInfoActivity;
import cn.alvirex.fenqi.ui.activity.ModifyPersonalInfoActivity;
import cn.alvirex.fenqi.ui.activity.PersonalInfoActivity;
import cn.alvirex.fenqi.ui.activity.PhoneActivity;
import cn.alvirex.fenqi.ui.view.CreditHeader;
import cn.alvirex.fenqi.utils.Slog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

public class CreditFragment extends TabPageFragmentBase implements View.OnClickListener {

	private ImageView mMessageBtn;

	private ImageView mCreditBtn;

	private CreditHeader mHeader;

	private ScrollView mScrollView;

	private ListView mListView;

	private ApplyAdapter mAdapter;

	private List<InstallmentModel> mDataList = new ArrayList<InstallmentModel>();

	/**
	 * Set by setData when at least one step counts as started; onClick uses it to choose between
	 * the step screens and PersonalInfoActivity.
	 */
	private boolean isInfo = false;

	/**
	 * Last credit page read from the application in setData. onClick reads its step flags only
	 * when isInfo is true, and isInfo is only set on the branch where this was non-null.
	 */
	private CreditPageModel model;

	/**
	 * Null until a requestMyCredit response succeeds; it is passed as is to the Modify and Phone
	 * screens.
	 */
	private MyCreditModel mMyCredit;

	private FenqiApplication mApplication;

	private UserModel mUser;

	/**
	 * Every message, whatever its code, re-runs setData; requestCredit sends one after storing a
	 * new page in the application.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setData();
		}
	};

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
	}

	@Override
	protected void onResumeLazy() {
		super.onResumeLazy();
		// The content view, the header and the application and user references are set here.
		// setData and the request methods depend on all of them, so they must not run before this.
		setContentView(R.layout.fragment_credit);
		mMessageBtn = (ImageView) findViewById(R.id.title_message);
		mCreditBtn = (ImageView) findViewById(R.id.credit_btn);

		mScrollView = (ScrollView) findViewById(R.id.credit_content_layout);

		mListView = (ListView) findViewById(R.id.listview);

		mHeader = new CreditHeader(getActivity());
		mListView.addHeaderView(mHeader);

		mListView.setDividerHeight(0);

		mApplication = (FenqiApplication) getActivity().getApplication();

		mUser = mApplication.getCurrentUser();

		// Shows the credit page the application already holds, before any new network result
		// arrives.
		setData();

		requestOptions();

	}

	/**
	 * Swaps the title message icon between red and white; mMessageBtn must already have been found
	 * in onResumeLazy.
	 */
	public void setNewMessage(boolean has) {
		if (has) {
			mMessageBtn.setImageResource(R.drawable.icon_message_red);
		} else {
			mMessageBtn.setImageResource(R.drawable.icon_message_white);
		}
	}

	private void setData() {
		model = mApplication.getCredit();
		if (model != null) {
			// Any finished step among 1 to 4, or step 5 status 1 or 2, counts as started and
			// switches the page to the list. Example: only step 2 finished gives isInfo true,
			// while no finished steps and a step 5 status of 0 fall through to noInfo.
			if (model.getCredit().isStep1_finished() || model.getCredit().isStep2_finished() || model.getCredit().isStep3_finished() || model.getCredit()
					.isStep4_finished() || model.getCredit().getStep5_status() == 1 || model.getCredit().getStep5_status() == 2) {

				isInfo = true;

				mCreditBtn.setImageResource(R.drawable.credit_fenqi_btn);
				mScrollView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);

				requestMyCredit();

				// With installments, the rows are copied into mDataList after clearing and the
				// header gets false; without them, the list is only cleared and the header gets
				// true.
				if (model != null && model.getInstallments().size() > 0) {
					mDataList.clear();
					mDataList.addAll(model.getInstallments());
					mHeader.setData(model.getCredit(), false);
				} else {
					mDataList.clear();
					mHeader.setData(model.getCredit(), true);
				}

				// A new adapter is built over the same mDataList on every setData call.
				mAdapter = new ApplyAdapter(getActivity(), mDataList);
				mListView.setAdapter(mAdapter);

			} else {
				noInfo();
			}
		} else {
			noInfo();
		}

		mMessageBtn.setOnClickListener(this);
		mCreditBtn.setOnClickListener(this);
		// Position 0 is the CreditHeader added with addHeaderView, so row n maps to mDataList
		// index n - 1, and a tap on the header does nothing.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) {
					ApplyDetailActivity.launchActivity(getActivity(), mDataList.get(position - 1));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_message:
				// A user with a non-empty token counts as logged in; otherwise both buttons lead
				// to LoginActivity.
				if (mUser != null && !TextUtils.isEmpty(mUser.getToken())) {
					MessageActivity.launchActivity(getActivity());
				} else {
					LoginActivity.launchActivity(getActivity());
				}
				break;
			case R.id.credit_btn:
				if (mUser != null && !TextUtils.isEmpty(mUser.getToken())) {
					if (isInfo) {
						// If steps 1 to 4 are all finished and step 5 has status 1, the user goes
						// to ApplyActivity. Otherwise the first unfinished step, checked in order
						// 1 to 5, is opened, and the returns skip the later ones.
						if (model.getCredit().isStep1_finished() && model.getCredit().isStep2_finished() && model.getCredit().isStep3_finished()
								&& model.getCredit().isStep4_finished() && model.getCredit().getStep5_status() == 1) {
							ApplyActivity.launchActivity(getActivity());
						} else {

							if (!model.getCredit().isStep1_finished()) {
								ModifyPersonalInfoActivity.launchActivity(getActivity(), mMyCredit);
								return;
							}

							if (!model.getCredit().isStep2_finished()) {
								ModifyJobInfoActivity.launchActivity(getActivity(), mMyCredit);
								return;
							}

							if (!model.getCredit().isStep3_finished()) {
								ModifyBankCardActivity.launchActivity(getActivity(), mMyCredit);
								return;
							}

							if (!model.getCredit().isStep4_finished()) {
								ModifyContactsActivity.launchActivity(getActivity(), mMyCredit);
								return;
							}

							// Here steps 1 to 4 are finished, so step 5 status is not 1, and
							// PhoneActivity opens with whatever status it has.
							if (model.getCredit().getStep5_status() != 1) {
								PhoneActivity.launchActivity(getActivity(), model.getCredit().getStep5_status(), false);
							}

						}
					} else {
						// With isInfo false, the button opens PersonalInfoActivity whatever the
						// step flags are.
						PersonalInfoActivity.launchActivity(getActivity());
					}
				} else {
					LoginActivity.launchActivity(getActivity());
				}
				break;
		}
	}

	@Override
	protected void onFragmentStartLazy() {
		super.onFragmentStartLazy();
		//用户的状态可能会改变
		mUser = mApplication.getCurrentUser();
		// Without a current user, the cached credit page is cleared and setData falls back to the
		// intro view.
		if (mUser == null) {
			mApplication.setCredit(null);
			setData();
			Slog.e("TAG", "onFragmentStartLazy  user is null....");
		}
		// Runs on every start; it sends nothing when there is no token.
		requestCredit();
		// Page tracking starts here and ends in onFragmentStopLazy.
		StatService.trackBeginPage(getActivity(), "CreditFragment");
	}

	@Override
	protected void onFragmentStopLazy() {
		super.onFragmentStopLazy();
		StatService.trackEndPage(getActivity(), "CreditFragment");
	}

	@Override
	protected void onPauseLazy() {
		super.onPauseLazy();
	}

	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Resetting isInfo makes onClick send the user to PersonalInfoActivity; the intro scroll view
	 * replaces the list.
	 */
	private void noInfo() {
		isInfo = false;
		mCreditBtn.setImageResource(R.drawable.credit_btn);
		mScrollView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	/**
	 * 获取选项的内容
	 */
	private void requestOptions() {
		// A successful response stores the parsed options in the application. Errors and
		// unsuccessful responses change nothing, so the application keeps whatever options it
		// held.
		Request<String> request = HttpApi.getInstance().requestOptionsList(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				BaseModel bm = ParseTool.parseBase(response);
				if (bm != null && bm.isSuccess()) {
					OptionsModel model = ParseTool.parseOptions(bm.getData());

					FenqiApplication app = mApplication;
					if (app != null) {
						app.setOptions(model);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		FenqiApplication.getQueue(getActivity()).add(request);
	}

	/**
	 * 获取额度信息
	 */
	private void requestMyCredit() {
		if (mUser != null) {
			// Called from setData only on the started branch; the response updates mMyCredit and
			// the header.
			Request<String> request = HttpApi.getInstance().myCredit(mUser.getToken(), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Slog.e("http", response);
					BaseModel bm = ParseTool.parseBase(response);
					if (bm.isSuccess()) {
						mMyCredit = ParseTool.parseMyCredit(bm.getData());
						mHeader.setMyCredit(mMyCredit);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			FenqiApplication.getQueue(getActivity()).add(request);
		}
	}

	/**
	 * 获取额度状态
	 */
	private void requestCredit() {
		// The token is read fresh from the application rather than from mUser; an empty token
		// skips the request.
		String token = "";
		if (mApplication != null && mApplication.getCurrentUser() != null) {
			token = mApplication.getCurrentUser().getToken();
		}
		if (!TextUtils.isEmpty(token)) {
			Request<String> request = HttpApi.getInstance().creditPage(token, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Slog.e("http", response);
					BaseModel model = ParseTool.parseBase(response);

					if (model.isSuccess()) {
						CreditPageModel page = ParseTool.parseCredit(model.getData());

						// The page is stored before the message is sent, so setData, run through
						// mHandler, reads it back with getCredit.
						mApplication.setCredit(page);

						mHandler.sendEmptyMessage(0);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});
			FenqiApplication.getQueue(getActivity()).add(request);
		}
	}
}
