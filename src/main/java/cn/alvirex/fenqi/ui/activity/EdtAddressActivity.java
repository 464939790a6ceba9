/*
 * Lets the user enter a recipient name, phone, region and detailed address, then either creates a
 * new address or updates an existing one on the server. The caller starts it through
 * launchActivity, which passes the address and an add/edit flag. onCreate reads both and, in edit
 * mode, prefills the fields and seeds mCity and mSelectOption from the address. Choosing a region
 * starts CityActivity, and onActivityResult puts the returned option into mSelectOption and the
 * region text. Saving runs verify, sends a Volley request, and on success returns the address to
 * the caller with the stored request code as the result code before finishing.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.AddressModel;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.BaseOptionsModel;
import cn.alvirex.fenqi.model.CityModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;
import cn.alvirex.fenqi.utils.Utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 用户地址编辑、更新
 */
public class EdtAddressActivity extends BaseActivity {

    public static final String INTENT_EXTRA_KEY_ADDRESS = "intent_extra_key_address";
    /**
     * Key for the add/edit flag. onCreate reads it with a default of true, so a launch without it
     * behaves as add mode.
     */
    private static final String INTENT_EXTRA_KEY_ADD = "intent_extra_key_add";

    /**
     * Static, so it is shared by all instances. launchActivity stores the request code here, and
     * every setResult call in this class passes it back as the result code.
     */
    private static int returnCode;

    private ClearEditText mNameEdt;
    private ClearEditText mPhoneEdt;
    private ClearEditText mDetailEdt;
    private Button mSubmitBtn;
    private LoadingView mLoading;
    private LinearLayout mSelectLayout;
    private TextView mCityText;
    /**
     * Region picked by the user, whose id is sent as the district id. In edit mode it starts from
     * the address's district id, so saving works without choosing a region again.
     */
    private BaseOptionsModel mSelectOption;
    /**
     * Built only in edit mode and handed to CityActivity as the current region; in add mode null
     * is passed instead.
     */
    private CityModel mCity;
    /**
     * True when creating a new address and false when editing mAddress. It selects the request
     * sent on save, the title, and the result that back() returns.
     */
    private boolean isAdd = true;
    private AddressModel mAddress;
    private UserModel mUser;
    private TextWatcher mWatcher;

    /**
     * Opens the editor for a result and records the request code in the static returnCode once
     * startActivityForResult has been called.
     */
    public static void launchActivity(Activity context, AddressModel address, boolean isAdd, int requestCode) {
        Intent intent = new Intent(context, EdtAddressActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_ADDRESS, address);
        intent.putExtra(INTENT_EXTRA_KEY_ADD, isAdd);
        context.startActivityForResult(intent, requestCode);
        returnCode = requestCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_address_edt);
        mNameEdt = (ClearEditText) findViewById(R.id.address_name_edt);
        mPhoneEdt = (ClearEditText) findViewById(R.id.address_phone_edt);
        mDetailEdt = (ClearEditText) findViewById(R.id.address_detail_edt);
        mSubmitBtn = (Button) findViewById(R.id.default_address_btn);
        mSelectLayout = (LinearLayout) findViewById(R.id.select_address_layout);
        mCityText = (TextView) findViewById(R.id.info_address_text);
        mLoading = (LoadingView) findViewById(R.id.loading);
        mNameEdt.setImageIconVisible(View.GONE);
        mPhoneEdt.setImageIconVisible(View.GONE);
        mDetailEdt.setImageIconVisible(View.GONE);
        // Edit mode reads this address's fields below without a null check, so callers must pass a
        // non-null address whenever isAdd is false.
        mAddress = (AddressModel) getIntent().getSerializableExtra(INTENT_EXTRA_KEY_ADDRESS);
        isAdd = getIntent().getBooleanExtra(INTENT_EXTRA_KEY_ADD, true);
        mUser = mApplication.getCurrentUser();
        if (isAdd) {
            mNameEdt.setTextHint(R.string.address_goods_name);
            mPhoneEdt.setTextHint(R.string.address_phone);
            mDetailEdt.setTextHint(R.string.address_detail);
            setActivityTitle(R.string.title_add_address);
        } else {
            mNameEdt.setText(mAddress.getName());
            mPhoneEdt.setText(mAddress.getMobile());
            mDetailEdt.setText(mAddress.getAddress());
            mCityText.setText(mAddress.getProvinceAndMore());
            setActivityTitle(R.string.title_address_manage);
            mCity = new CityModel();
            mCity.setCity_id(mAddress.getCity_id());
            mCity.setProvince_id(mAddress.getProvince_id());
            mCity.setDistrict_id(mAddress.getDistrict_id());
            mSelectOption = new BaseOptionsModel();
            // The district id is held as a string here; Integer.valueOf throws
            // NumberFormatException if it is not a plain integer.
            mSelectOption.setId(Integer.valueOf(mAddress.getDistrict_id()));
            mSelectOption.setName(mAddress.getProvinceAndMore());
        }
        mSubmitBtn.setText(R.string.btn_text_save);
        // The detail field becomes a five-line, 100dp-tall box so that long addresses wrap instead
        // of scrolling on one line.
        mDetailEdt.getEditText().setSingleLine(false);
        mDetailEdt.getEditText().setLines(5);
        mDetailEdt.getEditText().setHeight(Utils.dip2px(this, 100));
        mDetailEdt.setLineGone();
        // All three fields share this one watcher, so a change in any of them re-evaluates every
        // clear button. A field shows its clear button only while it has text and its EditText
        // holds focus.
        mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(mNameEdt.getContent()) && mNameEdt.isEditTextFocused()) {
                    mNameEdt.setCleanButton(true);
                } else {
                    mNameEdt.setCleanButton(false);
                }
                if (!TextUtils.isEmpty(mPhoneEdt.getContent()) && mPhoneEdt.isEditTextFocused()) {
                    mPhoneEdt.setCleanButton(true);
                } else {
                    mPhoneEdt.setCleanButton(false);
                }
                if (!TextUtils.isEmpty(mDetailEdt.getContent()) && mDetailEdt.isEditTextFocused()) {
                    mDetailEdt.setCleanButton(true);
                } else {
                    mDetailEdt.setCleanButton(false);
                }
            }
        };
        mNameEdt.setOnTextChangeListener(mWatcher);
        mPhoneEdt.setOnTextChangeListener(mWatcher);
        mDetailEdt.setOnTextChangeListener(mWatcher);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdd) {
                    createAddress();
                } else {
                    // Edited values are copied into mAddress before updateAddress runs verify, so
                    // this object is what the caller receives on success. The region text and
                    // district id come from the most recent selection.
                    mAddress.setName(mNameEdt.getContent());
                    mAddress.setMobile(mPhoneEdt.getContent());
                    mAddress.setAddress(mDetailEdt.getContent());
                    mAddress.setProvinceAndMore(mCityText.getText().toString());
                    mAddress.setDistrict_id(mSelectOption.getId() + "");
                    updateAddress();
                }
            }
        });

        // The toolbar back button and the hardware back key both go through back(), so the caller
        // gets a result either way.
        setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        mSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In add mode no current region is passed and the picker starts empty; in edit
                // mode it starts from the address's province, city and district ids.
                if (isAdd) {
                    CityActivity.launchActivity(EdtAddressActivity.this, null);
                } else {
                    CityActivity.launchActivity(EdtAddressActivity.this, mCity);
                }
            }
        });

        setRightGone();
    }

    /**
     * 更新地址
     */
    private void updateAddress() {
        // Without a logged-in user there is no token to send, so the save is ignored without any
        // message.
        if (mUser == null) {
            return;
        }
        if (!verify()) {
            return;
        }
        // The request is only built here and runs once it is added to the queue below. It sends
        // the current input values together with mSelectOption's id as the district.
        Request<String> request = HttpApi.getInstance().updateAddress(mAddress.getId() + "", mUser.getToken(), mNameEdt.getContent(), mPhoneEdt.getContent(),
                mSelectOption.getId(), mDetailEdt.getContent(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is stopped before the response is parsed, so it disappears
                        // whether the server accepts the change or not.
                        hiddenLoading();
                        BaseModel model = ParseTool.parseBase(response);
                        // On a failed status CodeError shows a message for that status, and the
                        // activity stays open with the user's input so they can retry.
                        if (model.isSuccess()) {
                            ShowToast.show(mContext, "更新成功");
                            Intent intent = new Intent();
                            intent.putExtra(INTENT_EXTRA_KEY_ADDRESS, mAddress);
                            setResult(returnCode, intent);
                            finish();
                        } else {
                            CodeError.errorToast(mContext, model.getStatus());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hiddenLoading();
                        // A network or Volley error only hides the spinner and shows a toast; the
                        // fields keep their values.
                        ShowToast.show(mContext, "更新失败");
                    }
                }
        );
        // The spinner is shown after the request is queued and hidden in both callbacks.
        FenqiApplication.getQueue(mContext).add(request);
        showLoading();
    }

    /**
     * 创建地址
     */
    private void createAddress() {
        if (mUser == null) {
            return;
        }
        if (!verify()) {
            return;
        }
        // The new address is sent straight from the inputs, and mAddress is not filled from them.
        // The result therefore carries whatever address was passed at launch, which may be null.
        Request<String> request = HttpApi.getInstance().createAddress(mUser.getToken(), mNameEdt.getContent(), mPhoneEdt.getContent(),
                mDetailEdt.getContent(), mSelectOption.getId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hiddenLoading();
                        BaseModel model = ParseTool.parseBase(response);
                        // As in updateAddress, success returns a result and finishes, while a
                        // server error leaves the form open.
                        if (model.isSuccess()) {
                            ShowToast.show(mContext, "创建成功");
                            Intent intent = new Intent();
                            intent.putExtra(INTENT_EXTRA_KEY_ADDRESS, mAddress);
                            setResult(returnCode, intent);
                            finish();
                        } else {
                            CodeError.errorToast(mContext, model.getStatus());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hiddenLoading();
                        ShowToast.show(mContext, "创建失败");
                    }
                }
        );
        FenqiApplication.getQueue(mContext).add(request);
        showLoading();
    }

    /**
     * 信息验证
     * @return 是否合法
     */
    private boolean verify() {
        // Checks run in field order and stop at the first failure, so only one toast appears. For
        // example, an empty name together with an empty phone reports only the name. The region
        // counts as unchosen while its text still equals the prompt string.
        boolean result = true;
        if (TextUtils.isEmpty(mNameEdt.getContent())) {
            ShowToast.show(mContext, "收获人姓名不能为空");
            result = false;
        } else if (TextUtils.isEmpty(mPhoneEdt.getContent())) {
            ShowToast.show(mContext, "手机号不能为空");
            result = false;
        }
        // 选择城市
        else if (mCityText.getText().toString().equals("请选择省市区")) {
            ShowToast.show(mContext, "请选择省市区");
            result = false;
        } else if (TextUtils.isEmpty(mDetailEdt.getContent())) {
            ShowToast.show(mContext, "地址详情不能为空");
            result = false;
        }
        return result;
    }

    /**
     * Shows the spinner and starts its animation; hiddenLoading reverses this by stopping it and
     * then hiding it.
     */
    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading() {
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press (repeat count 0) is handled, and held-key repeats go to super.
        // Returning true consumes the event, so the default handling does not also finish the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击返回键
     */
    private void back() {
        // Add mode returns mAddress as it was passed at launch, possibly null. Edit mode returns
        // only the value 3 under AddressActivity's operate key, with no address, so unsaved edits
        // are not sent back.
        if (isAdd) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_EXTRA_KEY_ADDRESS, mAddress);
            setResult(returnCode, intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra(AddressActivity.INTENT_EXTRA_KEY_OPERATE, 3);
            setResult(returnCode, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // && binds tighter than ||, so this accepts RESULT_OK from either SelectActivity's or
        // CityActivity's request code.
        if (resultCode == Activity.RESULT_OK && requestCode == SelectActivity.TO_SELECT_TYPE
                || resultCode == Activity.RESULT_OK && requestCode == CityActivity.TO_SELECT_TYPE) {
            // The type defaults to -1 when absent, which matches no case below.
            int type = data.getIntExtra(CityActivity.EXTRA_INTENT_TYPE, -1);
            // mSelectOption is replaced before the type check, so a result of another type still
            // overwrites it. A result without an option sets it to null.
            mSelectOption = (BaseOptionsModel) data.getSerializableExtra(CityActivity.EXTRA_INTENT_SELECT_OPTIONS);
            if (mSelectOption != null) {
                switch (type) {
                    case Constants.SELECT_TYPE_CITY:
                        mCityText.setText(mSelectOption.getName());
                        // The chosen option is also stored as the text view's tag.
                        mCityText.setTag(mSelectOption);
                        break;
                    default:
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
