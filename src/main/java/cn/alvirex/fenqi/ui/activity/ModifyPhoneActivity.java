/*
 * Runs the first step of changing the account's phone number: the user enters a new phone number
 * and the text from a captcha image fetched from the server. A single TextWatcher enables the next
 * button only while both fields hold text. Pressing next sends the user's token, both inputs and
 * the image's vcode in one request. On success, ModifyPhoneVerifyFragment replaces the screen and
 * receives the phone number. On any failure, a fresh captcha image is fetched.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.ImageCodeModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.fragment.ModifyPhoneVerifyFragment;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 修改手机号第一步
 */

public class ModifyPhoneActivity extends BaseActivity {

	/**
	 * Argument key under which changeFragment hands the entered phone number to
	 * ModifyPhoneVerifyFragment.
	 */
	public static final String INTENT_KEY_PHONE = "intent_key_phone";

	private ClearEditText mPhoneEdt; // 手机号
	private ClearEditText mCodeEdt; // 图片验证码
	private Button mNextBtn;
	private ImageView mCodeImageView; // 图片验证码

	private LoadingView mLoading;

	/**
	 * Last image code parsed from a successful response; its vcode is sent with the typed code in
	 * verifyPhone. An unsuccessful or failed image request leaves the previous value in place.
	 */
	private ImageCodeModel mImageCode; // 图片验证码

	/**
	 * Read once in onCreate; while it is null, pressing next sends nothing and shows no loading
	 * view.
	 */
	private UserModel mUser; // 用户信息

	/**
	 * Shared by both fields, so an edit in either one re-evaluates both clear buttons and the next
	 * button.
	 */
	private TextWatcher mWatcher;

	public static void launchActivity(Context context) {
		Intent intent = new Intent(context, ModifyPhoneActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_modify_phone);

		mPhoneEdt = (ClearEditText) findViewById(R.id.modify_phone_edt);
		mCodeEdt = (ClearEditText) findViewById(R.id.phone_code_edt);
		mNextBtn = (Button) findViewById(R.id.modify_phone_next_button);
		mCodeImageView = (ImageView) findViewById(R.id.phone_code_img);

		mLoading = (LoadingView) findViewById(R.id.modify_loading);

		setRightGone();
		setActivityTitle(R.string.title_modify_phone);

		mUser = mApplication.getCurrentUser();

		mPhoneEdt.setTextHint(R.string.setting_modify_phone_input);
		mCodeEdt.setTextHint(R.string.setting_modify_image_code_input);

		mPhoneEdt.setImageIcon(R.drawable.icon_mobile);
		mCodeEdt.setImageIcon(R.drawable.icon_code);

		mWatcher = (new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A clear button shows only while its field has text and focus. Next is enabled
				// only when both fields are non-empty: a typed phone with an empty code keeps it
				// disabled.
				String phone = mPhoneEdt.getContent();
				if (!TextUtils.isEmpty(phone)
						&& mPhoneEdt.isEditTextFocused()) {
					mPhoneEdt.setCleanButton(true);
				} else {
					mPhoneEdt.setCleanButton(false);
				}
				if (!TextUtils.isEmpty(mCodeEdt.getContent())
						&& mCodeEdt.isEditTextFocused()) {
					mCodeEdt.setCleanButton(true);
				}else {
					mCodeEdt.setCleanButton(false);
				}
				if (TextUtils.isEmpty(phone)
						|| TextUtils.isEmpty(mCodeEdt.getContent())) {
					mNextBtn.setEnabled(false);
				} else {
					mNextBtn.setEnabled(true);
				}
			}
		});

		mPhoneEdt.setOnTextChangeListener(mWatcher);
		mCodeEdt.setOnTextChangeListener(mWatcher);

		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyPhone();
			}
		});

		mCodeImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestImageCode();
			}
		});

		// The first captcha is fetched at start; tapping the image fetches a new one.
		requestImageCode();
	}

	/**
	 * 请求图片验证码
	 */
	private void requestImageCode() {
		// The typed code belonged to the previous image, so it is cleared before a new one is
		// requested.
		mCodeEdt.setText("");
		Request<String> request = HttpApi.getInstance().imageCode(
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						BaseModel model = ParseTool.parseBase(response);
						// An unsuccessful status, an empty image URL or a network error each show
						// the no-code icon instead of an image.
						if (model.isSuccess()) {
							mImageCode = ParseTool.parseImageCode(model
									.getData());
							if (!TextUtils.isEmpty(mImageCode.getUrl())) {
								ImageLoader.getInstance().displayImage(
										mImageCode.getUrl(), mCodeImageView);
							}else {
								mCodeImageView.setImageResource(R.drawable.icon_nocode);
							}

						}else {
							mCodeImageView.setImageResource(R.drawable.icon_nocode);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mCodeImageView.setImageResource(R.drawable.icon_nocode);
					}
				});
		FenqiApplication.getQueue(mContext).add(request);
	}

	/**
	 * 校验手机号
	 */
	private void verifyPhone() {
		if (mUser != null) {
			// An empty vcode is sent if no image code has been parsed yet.
			Request<String> request = HttpApi.getInstance().modifyPhonefirst(
					mUser.getToken(), mPhoneEdt.getContent(),
					mCodeEdt.getContent(),
					mImageCode != null ? mImageCode.getVcode() : "", new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							hiddenLoading();
							BaseModel model = ParseTool.parseBase(response);
							if (model.isSuccess()) {
								changeFragment();
							} else {
								CodeError.errorToast(mContext,
										model.getStatus());
								// The server rejected the inputs, so a new captcha is loaded and
								// the old code must be retyped.
								requestImageCode();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							hiddenLoading();
							ShowToast.show(mContext, "请求失败，请重试");
							requestImageCode();
						}
					});
			FenqiApplication.getQueue(mContext).add(request);
			// Shown after queueing; both callbacks hide it before handling the result.
			showLoading();
		}
	}

	/**
	 * 发送校验码成功，进入输入校验码
	 */
	private void changeFragment() {
		ModifyPhoneVerifyFragment mFragment = new ModifyPhoneVerifyFragment();
		Bundle bundle = new Bundle();
		bundle.putString(INTENT_KEY_PHONE, mPhoneEdt.getContent());
		mFragment.setArguments(bundle);
		// Back-stacked so Back returns to this step. commitAllowingStateLoss lets the swap happen
		// even if the response arrives after the activity's state was saved.
		getFragmentManager().beginTransaction()
				.replace(R.id.contains, mFragment).addToBackStack(null)
				.commitAllowingStateLoss();
	}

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
	 * 显示请求弹窗
	 */
	private void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
		mLoading.startAnimation();
	}

	/**
	 * 隐藏请求弹窗
	 */
	private void hiddenLoading() {
		mLoading.stopLoading();
		mLoading.setVisibility(View.GONE);
	}

}
