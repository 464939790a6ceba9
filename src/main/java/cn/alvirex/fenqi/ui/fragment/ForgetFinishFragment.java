/*
 * Handles the last step of a password reset. The user enters a new password, and it is sent with
 * the phone number and code taken from the fragment arguments. While the user types, a TextWatcher
 * updates the clear button and the finish button. A click checks the password with verifyPassword
 * and, if it passes, queues the reset request on the Volley queue, with a loading view shown until
 * a reply or error arrives. On success the hosting activity finishes; on a failed status an error
 * toast is shown.
 */
package cn.alvirex.fenqi.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import cn.alvirex.fenqi.utils.Slog;
import cn.alvirex.fenqi.utils.TextTools;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.stat.StatService;

/**
 * 忘记密码的设置密码
 */
public class ForgetFinishFragment extends Fragment {
	private ClearEditText mPasswordEdt;
	private Button mFinishBtn;
	private LoadingView mLoading;

	private String mPhoneNumber;

	private String mCode;

	private TextWatcher mWatcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forget_finish, container, false);

		mPasswordEdt = (ClearEditText) view.findViewById(R.id.forget_password_edt);
		mFinishBtn = (Button) view.findViewById(R.id.forget_finish_button);
		mLoading = (LoadingView) view.findViewById(R.id.forget_finish_loading);

		// Phone and code come from the arguments. Without arguments both stay null, and resetPassword
		// then sends nothing.
		if (getArguments() != null) {
			mPhoneNumber = getArguments().getString(ForgetActivity.INTENT_KEY_PHONE);
			mCode = getArguments().getString(ForgetActivity.INTENT_KEY_CODE);
		}

		mPasswordEdt.setImageIcon(R.drawable.icon_password);
		init();

		return view;
	}

	private void init() {
		mPasswordEdt.setTextHint(R.string.ymj_user_register_password_hint);
		// Input is capped at PASSWORD_MAX_LENGTH characters as the user types.
		mPasswordEdt.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constants.PASSWORD_MAX_LENGTH) });
		mPasswordEdt.setPasswordType(true);

		mWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String password = mPasswordEdt.getContent();

				// The finish button is enabled or disabled only while the field has text and
				// focus, disabled below PASSWORD_MIN_LENGTH. When the field is empty or unfocused,
				// only the clear button is hidden and the finish button keeps its last state.
				if (!TextUtils.isEmpty(password) && mPasswordEdt.isEditTextFocused()) {
					mPasswordEdt.setCleanButton(true);
					if (password.length() < Constants.PASSWORD_MIN_LENGTH) {
						mFinishBtn.setEnabled(false);
					} else {
						mFinishBtn.setEnabled(true);
					}
				} else {
					mPasswordEdt.setCleanButton(false);
				}

				if (!TextUtils.isEmpty(mPasswordEdt.getContent()) && mPasswordEdt.isEditTextFocused()) {
					mPasswordEdt.setCleanButton(true);
				} else {
					mPasswordEdt.setCleanButton(false);
				}
			}
		};

		mPasswordEdt.setOnTextChangeListener(mWatcher);

		mFinishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = mPasswordEdt.getContent();
				// The watcher checks only the minimum length, while verifyPassword also rejects
				// short all-digit passwords, so a click checks again before sending.
				if (verifyPassword(pwd)) {
					resetPassword();
				} else {
					ShowToast.show(getActivity(), R.string.ymj_user_register_notice_valid_password);
				}
			}
		});

	}

	private void resetPassword() {
		// An empty phone number skips the request, and no loading view appears.
		if (!TextUtils.isEmpty(mPhoneNumber)) {
			Request<String> request = HttpApi.getInstance()
					.resetPassword(mPhoneNumber, mPasswordEdt.getContent(), mCode, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Slog.d("http", response);
							// Loading is hidden before the isAdded check, so it stops even when
							// the reply arrives after the user has left.
							hiddenLoading();
							// The answer can come after the user left this step.
							if (!isAdded()) {
								return;
							}
							BaseModel model = ParseTool.parseBase(response);
							if (model.isSuccess()) {
								getActivity().finish();
							} else {
								// The response status code chooses the error toast.
								CodeError.errorToast(getActivity(), model.getStatus());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Slog.d("http", error.toString());
							hiddenLoading();
						}
					});
			FenqiApplication.getQueue(getActivity()).add(request);

			// Loading is shown after queueing, and both the response and the error listener hide
			// it.
			showLoading();
		}
	}

	/**
	 * 密码验证：6到16位，少于9位时不能全为数字
	 */
	private boolean verifyPassword(String password) {
		// If PASSWORD_MIN_LENGTH is at most 8, then "12345678" fails because it is all digits and
		// under 9 characters. "123456789" passes the digit rule, which only covers lengths below
		// 9. Null or empty always fails.
		boolean valid = true;
		if (!TextUtils.isEmpty(password)) {
			if (password.length() < Constants.PASSWORD_MIN_LENGTH) {
				valid = false;
			} else if (password.length() < 9) {
				if (TextTools.isNumberStr(password)) {
					valid = false;
				}
			} else if (password.length() > Constants.PASSWORD_MAX_LENGTH) {
				valid = false;
			}

		} else {
			valid = false;
		}
		return valid;
	}

	private void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
		mLoading.startAnimation();
	}

	private void hiddenLoading() {
		mLoading.stopLoading();
		mLoading.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with trackBeginPage in onResume to time the page.
		StatService.trackEndPage(getActivity(), "ForgetFinishFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.trackBeginPage(getActivity(), "ForgetFinishFragment");
	}
}
