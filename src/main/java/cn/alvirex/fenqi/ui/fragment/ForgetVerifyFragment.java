/*
 * Runs the second step of password recovery: it shows which phone the SMS went to, counts down
 * before a resend is allowed, and checks the code the user types. onCreateView reads the phone
 * from the arguments, and init starts the countdown at once; the Handler drives it by posting a
 * message to itself each second. The resend and next buttons send Volley requests. A successful
 * check stops the countdown and moves on to ForgetFinishFragment with the phone and the code. The
 * shared time field is lowered by the Handler and restored by reSetTimeBtn.
 */
package cn.alvirex.fenqi.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.ui.activity.ForgetActivity;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;
import cn.alvirex.fenqi.utils.TextTools;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.tencent.stat.StatService;

/**
 * 忘记密码手机验证输入界面
 */
public class ForgetVerifyFragment extends Fragment {

	/**
	 * 获取到的手机号
	 */
	private String mPhoneNumber;

	/** 验证码输入框 */
	private ClearEditText mCodeEdt;

	/** 通过手机请示验证码UI */
	private TextView mNoticeText;

	/** 获取验证码时间和重发 */
	private Button mTimeBtn;

	/** 下一步 */
	private Button mNextBtn;

	private LoadingView mLoading;

	/** 总时间 */
	private int time = Constants.SMS_TIME;

	/** 利用handler定时改变time时间UI */
	private final int MSG_TIME = 0x00;
	/** 验证码输入框改变监听 */
	private TextWatcher mWatcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forget_verify,
				container, false);
		mCodeEdt = (ClearEditText) view.findViewById(R.id.forget_code_edt);
		mNoticeText = (TextView) view
				.findViewById(R.id.forget_verify_notice_text);
		mTimeBtn = (Button) view.findViewById(R.id.forget_code_time_btn);
		mNextBtn = (Button) view.findViewById(R.id.forget_verify_next_button);
		mLoading = (LoadingView) view.findViewById(R.id.forget_verify_loading);

		// Without arguments mPhoneNumber stays null, and init then leaves the notice text as the
		// layout defines it.
		if (getArguments() != null) {
			mPhoneNumber = getArguments().getString(ForgetActivity.INTENT_KEY_PHONE);
		}

		mCodeEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
		mCodeEdt.setImageIcon(R.drawable.icon_code);

		init();
		return view;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIME:
				// Each message lowers time by one before showing it and posts the next after 1000
				// ms, so the first label already shows SMS_TIME - 1; starting from 2, the labels
				// read 1 and then 0, and the third message resets the button.
				if (time > 0) {
					mTimeBtn.setEnabled(false);
					time -= 1;
					mTimeBtn.setText(time + "秒后重发");
					mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000);
				} else {
					reSetTimeBtn();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the pending tick so the self-posting countdown chain stops once the fragment
		// leaves its activity.
		mHandler.removeMessages(MSG_TIME);
	}

	private void init() {
		if (!TextUtils.isEmpty(mPhoneNumber)) {
			String noticeFormat = getResources()
					.getString(R.string.ymj_user_register_sms_notice);
			String notice = String.format(noticeFormat, mPhoneNumber);
			mNoticeText.setText(notice);
			// Passes the fixed range 6 to 17 and the notice color to TextTools.difColorText; these
			// offsets depend on how the format string lays out the text around the phone number.
			TextTools.difColorText(mNoticeText, getResources().getColor(
					R.color.register_verify_notice), 6, 17);
		}
		// Starts the countdown immediately, so the resend button is disabled until time reaches
		// zero.
		mHandler.sendEmptyMessage(MSG_TIME);
		mTimeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重新获取验证码
				requestPhoneCode();
			}
		});

		mNextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyPhone();
			}
		});

		mWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The clear button shows only while the field has both text and focus.
				if (!TextUtils.isEmpty(mCodeEdt.getContent())
						&& mCodeEdt.isEditTextFocused()) {
					mCodeEdt.setCleanButton(true);
				} else {
					mCodeEdt.setCleanButton(false);
				}

				String code = mCodeEdt.getContent();
				// Next stays disabled while the code is empty; the six-digit length is checked
				// only later, in verifyPhone.
				if (TextUtils.isEmpty(code)) {
					mNextBtn.setEnabled(false);
				} else {
					mNextBtn.setEnabled(true);
				}

				if (!TextUtils.isEmpty(mCodeEdt.getContent())
						&& mCodeEdt.isEditTextFocused()) {
					mCodeEdt.setCleanButton(true);
				} else {
					mCodeEdt.setCleanButton(false);
				}
			}
		};
		mCodeEdt.setOnTextChangeListener(mWatcher);
	}

	/**
	 * 恢复初始的时间
	 */
	private void reSetTimeBtn() {
		// Guarded so that a late tick after detach does not touch the views; getString would fail
		// once the fragment is no longer attached.
		if (isAdded() && !isDetached()) {
			mTimeBtn.setEnabled(true);
			mTimeBtn.setText(getString(R.string.ymj_user_register_code_retry));
			time = Constants.SMS_TIME;
		}
	}

	/**
	 * 重新请求验证码
	 */
	private void requestPhoneCode() {
		// Reachable only after the countdown ends, because the Handler keeps the button disabled
		// while time > 0.
		Request<String> request = HttpApi.getInstance().requestPhoneSMS(
				mPhoneNumber, Constants.TYPE_SMS_RETRY,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						hiddenLoading();
						// The answer can come after the user left this step.
						if (!isAdded()) {
							return;
						}
						BaseModel model = ParseTool.parseBase(response);
						if (model.isSuccess()) {
							// reSetTimeBtn has already put time back to SMS_TIME, so this starts a
							// full countdown again.
							mHandler.sendEmptyMessage(MSG_TIME);
						} else {
							CodeError.errorToast(getActivity(),
									model.getStatus());
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only hides the loading view; no message is shown and
						// the countdown is not restarted.
						hiddenLoading();
					}
				});
		FenqiApplication.getQueue(getActivity()).add(request);
		// Shown after queueing the request; each listener hides it again before its isAdded check.
		showLoading();
	}

	/**
	 * 发送验证码验证
	 */
	private void verifyPhone() {
		String code = mCodeEdt.getContent();
		if (TextUtils.isEmpty(code)) {
			ShowToast.show(getActivity(),
					R.string.ymj_user_register_notice_code_not_empty);
		} else if (code.length() != 6) { // 正确的验证码为6位
			ShowToast.show(getActivity(),
					R.string.ymj_user_register_notice_valid_code);
		} else {
			Request<String> request = HttpApi.getInstance().verifyPhone(
					mPhoneNumber, code, new Listener<String>() {

						@Override
						public void onResponse(String response) {
							hiddenLoading();
							if (!isAdded()) {
								return;
							}
							BaseModel model = ParseTool.parseBase(response);
							if (model.isSuccess()) {
								changeFragment();
							} else {
								CodeError.errorToast(getActivity(),
										model.getStatus());
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							hiddenLoading();
						}
					});
			FenqiApplication.getQueue(getActivity()).add(request);
			showLoading();
		}
	}

	private void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
		mLoading.startAnimation();
	}

	private void hiddenLoading() {
		mLoading.stopLoading();
		mLoading.setVisibility(View.GONE);
	}

	/**
	 * 切换到忘记密码第三个界面输入密码界面
	 */
	private void changeFragment() {
		// Stops the countdown before leaving, so no tick runs while this fragment sits on the back
		// stack, and the button is ready if the user comes back.
		mHandler.removeMessages(MSG_TIME);
		reSetTimeBtn();
		ForgetFinishFragment mFragment = new ForgetFinishFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ForgetActivity.INTENT_KEY_PHONE, mPhoneNumber);
		// The typed code is passed on, so the next step receives the same code the server just
		// accepted.
		bundle.putString(ForgetActivity.INTENT_KEY_CODE, mCodeEdt.getContent());
		mFragment.setArguments(bundle);
		// addToBackStack lets Back return to this step; commitAllowingStateLoss lets the replace
		// go through even after the activity has saved its state.
		getFragmentManager().beginTransaction()
				.replace(R.id.forget_contains, mFragment).addToBackStack(null)
				.commitAllowingStateLoss();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page span that onResume begins, so the two calls must keep the same page name.
		StatService.trackEndPage(getActivity(), "ForgetVerifyFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.trackBeginPage(getActivity(), "ForgetVerifyFragment");
	}

}
