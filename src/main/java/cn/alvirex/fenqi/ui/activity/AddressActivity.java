/*
 * Shows one delivery address handed over by the list screen and lets the user delete it, make it
 * the default, or open the edit screen, then reports what happened to the caller. launchActivity
 * stores the request code in a static field, and every setResult here uses that number as the
 * result code. Each result carries an int extra under INTENT_EXTRA_KEY_OPERATE: 0 for default set,
 * 1 for deleted, 2 for edited then closed, 3 for closed unchanged. Delete and default requests go
 * through the shared Volley queue with the current user's token. An edit result replaces the shown
 * address, which makes back() report 2.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.AddressModel;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 地址管理界面
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The address comes in as a Serializable extra under this key, and onActivityResult reads the
     * edited address back under the same key.
     */
    private static final String INTENT_EXTRA_KEY_ADDRESS = "intent_extra_key_address";

    /**
     * Public so the list screen can read the operation code from the result intent.
     */
    public static final String INTENT_EXTRA_KEY_OPERATE = "intent_extra_key_operate";

    /**
     * Request code for opening the edit screen; onActivityResult only accepts results that carry
     * it.
     */
    public static final int INTENT_RESULT_CODE = 1003;

    /**
     * Static, so it is shared by all instances and holds the code of the most recent launch. It is
     * sent back as the result code, e.g. launched with 1001, every result arrives with resultCode
     * 1001.
     */
    private static int returnCode;

    private TextView mNameText;
    private TextView mPhoneText;
    private TextView mProvinceText;
    private TextView mDetailText;

    private Button mDeleteBtn;
    private Button mDefaultBtn;

    private LoadingView mLoading;

    private UserModel mUser;
    private AddressModel mAddress;

    /**
     * Set only after an edit result with a non-null address arrives; back() uses it to choose
     * operate code 2 or 3.
     */
    private boolean isEdt = false;

    public static void launchActivity(Activity context, AddressModel address, int code) {
        Intent intent = new Intent(context, AddressActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_ADDRESS, address);
        context.startActivityForResult(intent, code);
        returnCode = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_address);

        mNameText = (TextView) findViewById(R.id.address_name_text);
        mPhoneText = (TextView) findViewById(R.id.address_phone_text);
        mProvinceText = (TextView) findViewById(R.id.address_province_text);
        mDetailText = (TextView) findViewById(R.id.address_detail_text);

        mDeleteBtn = (Button) findViewById(R.id.address_delete_btn);
        mDefaultBtn = (Button) findViewById(R.id.default_address_btn);

        mLoading = (LoadingView) findViewById(R.id.loading);

        /**
         * 初始化
         */
        mUser = mApplication.getCurrentUser();
        // Null when the extra is absent; initData then leaves the text views empty.
        mAddress = (AddressModel) getIntent().getSerializableExtra(INTENT_EXTRA_KEY_ADDRESS);
        initData();

        /**
         * 監聽
         */
        mDefaultBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        /**
         * Title
         */
        setTitleRightTextType(true);
        setRightText(R.string.title_my_address_edt);

        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit screen for the shown address with the flag false; the list screen
                // passes true with a null address when adding.
                EdtAddressActivity.launchActivity(AddressActivity.this, mAddress, false, INTENT_RESULT_CODE);
            }
        });

        setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        setActivityTitle(R.string.title_my_address);
    }

    /**
     * Fills the four text views from mAddress and does nothing when it is null; it runs again
     * after an edit result.
     */
    private void initData() {
        if (mAddress != null) {
            mNameText.setText(mAddress.getName());
            mPhoneText.setText(mAddress.getMobile());
            mDetailText.setText(mAddress.getAddress());
            mProvinceText.setText(mAddress.getProvinceAndMore());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_delete_btn:
                delete();
                break;
            case R.id.default_address_btn:
                defaultAddress();
                break;
        }
    }

    /**
     * Returns without sending a request when no user is logged in. The id is sent as a string,
     * e.g. id 42 becomes "42".
     */
    private void delete() {
        if (mUser == null)
            return;

        Request<String> request = HttpApi.getInstance().deleteAddress("" + mAddress.getId(), mUser.getToken(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hiddenLoading();
                BaseModel model = ParseTool.parseBase(response);
                // Success sets operate 1 and closes the screen; any other status shows a toast for
                // that status and the screen stays open.
                if (model.isSuccess()) {
                    ShowToast.show(mContext, "删除成功");
                    Intent intent = new Intent();
                    intent.putExtra(INTENT_EXTRA_KEY_OPERATE, 1);
                    setResult(returnCode, intent);
                    finish();
                } else {
                    CodeError.errorToast(mContext, model.getStatus());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hiddenLoading();
                ShowToast.show(mContext, "删除失败");
            }
        });
        // The loading view is shown after queuing, and both callbacks hide it again.
        FenqiApplication.getQueue(mContext).add(request);
        showLoading();
    }

    /**
     * Same flow as delete(), but it calls the default-address API and reports operate code 0.
     */
    private void defaultAddress() {
        if (mUser == null)
            return;

        Request<String> request = HttpApi.getInstance().defaultAddress("" + mAddress.getId(), mUser.getToken(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hiddenLoading();
                BaseModel model = ParseTool.parseBase(response);
                if (model.isSuccess()) {
                    ShowToast.show(mContext, "设置成功");
                    Intent intent = new Intent();
                    intent.putExtra(INTENT_EXTRA_KEY_OPERATE, 0);
                    setResult(returnCode, intent);
                    finish();
                } else {
                    CodeError.errorToast(mContext, model.getStatus());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hiddenLoading();
                ShowToast.show(mContext, "设置失败");
            }
        });
        FenqiApplication.getQueue(mContext).add(request);
        showLoading();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the edit screen are handled; a null address in the result leaves both
        // the shown data and isEdt unchanged.
        if (requestCode == INTENT_RESULT_CODE) {
            AddressModel address = (AddressModel) data.getSerializableExtra(INTENT_EXTRA_KEY_ADDRESS);
            if (address != null) {
                mAddress = address;
                initData();
                isEdt = true;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check limits this to the first event of a held key, so back() runs
        // once. Returning true consumes the key, so the screen never closes without a result set.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both the title back button and the hardware back key end here. It always sets a result (2
     * after an edit, otherwise 3) before finishing.
     */
    private void back() {
        if (isEdt) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_EXTRA_KEY_OPERATE, 2);
            setResult(returnCode, intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra(INTENT_EXTRA_KEY_OPERATE, 3);
            setResult(returnCode, intent);
        }
        finish();
    }
}
