/*
 * Collects identity data for credit registration: name, ID number, email, region, street address
 * and front and back ID photos. Fields start from a MyCreditModel passed in the intent. A photo
 * picked through DialogExampleActivity comes back in onActivityResult and is uploaded at once by
 * UploadUtil. Upload results are posted to handler, which sets isFrontOk or isBackOk. isFront
 * remembers which side is being picked across that round trip. Next checks the fields in a fixed
 * order, stops with a toast at the first failure, then posts the data and closes the screen when
 * the server reports success. The region comes back from CityActivity.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.BaseOptionsModel;
import cn.alvirex.fenqi.model.CityModel;
import cn.alvirex.fenqi.model.MyCreditModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ImageUtils;
import cn.alvirex.fenqi.utils.ShowToast;
import cn.alvirex.fenqi.utils.Slog;
import cn.alvirex.fenqi.utils.TextTools;
import cn.alvirex.fenqi.utils.UploadUtil;
import cn.alvirex.fenqi.utils.Utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class ModifyPersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult treats as a returned photo, whose path is read from the
     * "photo_path" extra.
     */
    public static final int TO_SELECT_PHOTO = 3;
    /**
     * Message codes for handler, which acts only on UPLOAD_FILE_DONE and TO_UPLOAD_FILE and passes
     * every other code straight to the superclass.
     */
    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2; //上传文件响应
    private static final int UPLOAD_INIT_PROCESS = 4;    //上传文件初始化
    private static final int UPLOAD_IN_PROCESS = 5;
    /**
     * Built once when the class loads, from the API base URL at that moment; both ID sides are
     * sent to this same endpoint, told apart by the file key.
     */
    private static String requestURL = HttpApi.getInstance().getBaseUrl() + "credits/upload_idcard";
    /**
     * Host of the stored ID photos; the setting fenqi.base_url points it at another server.
     */
    private static final String IMAGE_HOST = System.getProperty("fenqi.base_url", "https://api.appvendor.example/");
    /**
     * Intent key carrying the MyCreditModel used to prefill the form.
     */
    private static String EXTRA_INTENT_MY_CREDIT = "extra_intent_my_credit";            //进入此页面之前的上一级页面的数据
    private ClearEditText mNameEdt; //姓名
    private ClearEditText mCardEdt; //身份证号
    private ClearEditText mEmailEdt; //邮箱
    private ClearEditText mAddressEdt; //地址
    private RelativeLayout mFrontLayout; //正面布局
    private RelativeLayout mBackLayout; //背面布局
    private ImageView mFrontImage; //正面图片
    private ImageView mBackImage; //背面图片
    private Button mNextBtn;  //下一步按钮
    private UserModel mUser;
    /**
     * Local file paths of newly picked photos; they stay null until a pick succeeds, and the
     * upload methods send whatever these hold.
     */
    private String mFrontUrl = null;
    private String mBackUrl = null;
    /**
     * Set by onClick before the picker opens and read when the result returns, to choose the image
     * view, path field and upload method.
     */
    private boolean isFront = true;
    private LoadingView mLoading; //loading
    /**
     * These become true when a stored photo is prefilled or an upload succeeds, and false when an
     * upload fails; creditPersonInfo needs both to be true.
     */
    private boolean isFrontOk = false;
    private boolean isBackOk = false;

    private MyCreditModel myCredit;
    private TextView mProvinceText; //地址展示
    private LinearLayout mProvinceLayout;
    /**
     * The chosen region; only its id is sent, and an id below 1 counts as no selection.
     */
    private BaseOptionsModel mSelectOption;   //选中市

    private TextView mInfoNoticeText; //用户协议；
    /**
     * Passed to CityActivity as the current selection; it is set only from the prefilled model,
     * not from later picks.
     */
    private CityModel mCity;

    public static void launchActivity(Context context, MyCreditModel myCredit) {
        Intent intent = new Intent(context, ModifyPersonalInfoActivity.class);
        intent.putExtra(EXTRA_INTENT_MY_CREDIT, myCredit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_modify_personal_info);

        mNameEdt = (ClearEditText) findViewById(R.id.info_name_edt);
        mCardEdt = (ClearEditText) findViewById(R.id.info_card_edt);
        mEmailEdt = (ClearEditText) findViewById(R.id.info_email_edt);
        mAddressEdt = (ClearEditText) findViewById(R.id.info_address_edt);
        mFrontLayout = (RelativeLayout) findViewById(R.id.info_front_layout);
        mBackLayout = (RelativeLayout) findViewById(R.id.info_pic_back_layout);
        mFrontImage = (ImageView) findViewById(R.id.info_pic_front_image);
        mBackImage = (ImageView) findViewById(R.id.info_pic_back_image);
        mNextBtn = (Button) findViewById(R.id.info_next_btn);
        mProvinceText = (TextView) findViewById(R.id.info_address_text);
        mProvinceLayout = (LinearLayout) findViewById(R.id.info_address_layout);
        mInfoNoticeText = (TextView) findViewById(R.id.info_notice_protocol_text);
        mLoading = (LoadingView) findViewById(R.id.loading);
        // Null when no model was passed, and then every field starts empty.
        myCredit = (MyCreditModel) getIntent().getSerializableExtra(EXTRA_INTENT_MY_CREDIT);

        setTitleRightTextType(true);
        setRightText(R.string.title_exit);

        mNameEdt.setImageIconVisible(View.GONE);
        mCardEdt.setImageIconVisible(View.GONE);
        mEmailEdt.setImageIconVisible(View.GONE);
        mAddressEdt.setImageIconVisible(View.GONE);

        mNameEdt.setLineGone();
        mCardEdt.setLineGone();
        mEmailEdt.setLineGone();
        mAddressEdt.setLineGone();

        mNameEdt.setTextHint(R.string.info_real_name);
        mCardEdt.setTextHint(R.string.info_card_number_notice);
        mEmailEdt.setTextHint(R.string.info_email_notice);
        mAddressEdt.setTextHint(R.string.info_address_notice);

        mNextBtn.setOnClickListener(this);
        mFrontLayout.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mProvinceLayout.setOnClickListener(this);
        mInfoNoticeText.setOnClickListener(this);

        mUser = mApplication.getCurrentUser();

        TextTools.difColorText(mInfoNoticeText, getResources().getColor(R.color.golden_text), 11, 20);
        if (myCredit != null) {
            if (!TextUtils.isEmpty(myCredit.getName())) {
                mNameEdt.setText(myCredit.getName());
            }
            if (!TextUtils.isEmpty(myCredit.getIdcard_number())) {
                mCardEdt.setText(myCredit.getIdcard_number());
            }
            if (!TextUtils.isEmpty(myCredit.getMail())) {
                mEmailEdt.setText(myCredit.getMail());
            }
            if (!TextUtils.isEmpty(myCredit.getProvinceAndMore())) {
                mProvinceText.setText(myCredit.getProvinceAndMore());
                mSelectOption = new BaseOptionsModel();
                if (!TextUtils.isEmpty(myCredit.getDistrict_id())) {
                    // Integer.valueOf throws NumberFormatException if the stored district id is
                    // not numeric; an empty id leaves the option's id unset.
                    mSelectOption.setId(Integer.valueOf(myCredit.getDistrict_id()));
                }
                mCity = new CityModel();
                mCity.setCity_id(myCredit.getCity_id());
                mCity.setDistrict_id(myCredit.getDistrict_id());
                mCity.setProvince_id(myCredit.getProvince_id());
                mSelectOption.setName(myCredit.getProvinceAndMore());
            }
            if (!TextUtils.isEmpty(myCredit.getAddress())) {
                mAddressEdt.setText(myCredit.getAddress());
            }
            if (!TextUtils.isEmpty(myCredit.getIdcard_front())) {
                // A photo already on the server counts as uploaded, so the user can submit without
                // picking it again; it is shown from IMAGE_HOST followed by the stored relative
                // path.
                isFrontOk = true;
                ImageLoader.getInstance().displayImage(IMAGE_HOST + myCredit.getIdcard_front(), mFrontImage);
            }
            if (!TextUtils.isEmpty(myCredit.getIdcard_back())) {
                isBackOk = true;
                ImageLoader.getInstance().displayImage(IMAGE_HOST + myCredit.getIdcard_back(), mBackImage);
            }
        }

        // The title's right-hand "exit" text asks for confirmation instead of closing at once.
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_next_btn://下一步按钮
                creditPersonInfo();
                break;
            case R.id.info_front_layout://正面图片
                // The side flag must be set before the picker opens, because the result only
                // carries a path, not which side it belongs to.
                isFront = true;
                DialogExampleActivity.launchActivity(this, 1);
                break;
            case R.id.info_pic_back_layout:
                isFront = false;
                DialogExampleActivity.launchActivity(this, 2);
                break;
            case R.id.info_address_layout: //所在地区
                // The current region is passed in so the picker can start from it; the result
                // comes back under CityActivity.TO_SELECT_TYPE.
                CityActivity.launchActivity(this, mCity);
                break;
            case R.id.info_notice_protocol_text:
                // Opens the registration agreement page in the in-app browser with its title.
                H5Activity.launchActivity(mContext, Constants.URL_REGISTER_PROTOCOL, getString(R.string.ymj_user_register_title));
                break;
        }
    }

    /**
     * 是否退出对话框
     */
    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_exit_title);
        builder.setMessage(R.string.dialog_exit_content);
        builder.setCancelable(false);
        // The positive button is labelled as cancel and only dismisses the dialog; the negative
        // button closes the screen without sending anything.
        builder.setPositiveButton(R.string.dialog_exit_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.dialog_exit_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ModifyPersonalInfoActivity.this.finish();
            }
        });
        builder.create().show();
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
        Slog.e("http", "requestCode  ==== " + requestCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == TO_SELECT_PHOTO) {
                if (isFront) {
                    mFrontUrl = data.getStringExtra("photo_path");
                    // The picked file is scaled to 180 x 126 dp before display, converted to
                    // pixels for this device.
                    Drawable d = ImageUtils.resizeImage(mFrontUrl, Utils.dip2px(mContext, 180), Utils.dip2px(mContext, 126));
                    mFrontImage.setImageDrawable(d);
                } else {
                    mBackUrl = data.getStringExtra("photo_path");
                    Drawable d = ImageUtils.resizeImage(mBackUrl, Utils.dip2px(mContext, 180), Utils.dip2px(mContext, 126));
                    mBackImage.setImageDrawable(d);
                }
                // Only the side that was just picked is uploaded, and only when the returned path
                // is non-empty.
                if (!TextUtils.isEmpty(mFrontUrl) && isFront) {
                    toUploadFrontFile();
                }
                if ((!isFront) && (!TextUtils.isEmpty(mBackUrl))) {
                    toUploadBackFile();
                }
            }
        }
        // Region results are handled whatever the result code, as long as data is present. If the
        // extra is missing, mSelectOption becomes null and the earlier choice is dropped.
        if (requestCode == CityActivity.TO_SELECT_TYPE) {
            if (data != null) {
                mSelectOption = (BaseOptionsModel) data.getSerializableExtra("extra_intent_select_OPTIONS");

                if (mSelectOption != null) {
                    //地区选择结果
                    mProvinceText.setText(mSelectOption.getName());
                    // The tag keeps the chosen option on the view alongside its displayed name.
                    mProvinceText.setTag(mSelectOption);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Built during construction on the main thread, so upload callbacks are handled there no
     * matter which thread UploadUtil calls them from.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_FILE_DONE:  //上传完成
                    String result = (String) msg.obj;
                    BaseModel baseModel = ParseTool.parseBase(result);
                    if (baseModel.isSuccess()) {
                        // arg2 tells the sides apart: 1 is the front and any other value is the
                        // back. A failed upload clears the flag even when a stored photo had been
                        // prefilled.
                        if (msg.arg2 == 1) {
                            isFrontOk = true;
                        } else {
                            isBackOk = true;
                        }

                    } else {
                        if (msg.arg2 == 1) {
                            isFrontOk = false;
                        } else {
                            isBackOk = false;
                        }

                    }
                    break;
                case TO_UPLOAD_FILE:  //开始上传图片
                    // Re-runs the upload for whichever side isFront currently names.
                    if (isFront) {
                        toUploadFrontFile();
                    } else {
                        toUploadBackFile();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 上传认证面正面
     */
    private void toUploadFrontFile() {
        String fileKey = "idcard_front";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // Each upload callback becomes a Message tagged arg2 = 1 so the handler knows it concerns
        // the front photo.
        uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {

            @Override
            public void onUploadDone(int responseCode, String message) {
                Message msg = Message.obtain();
                msg.what = UPLOAD_FILE_DONE;
                msg.arg1 = responseCode;
                msg.arg2 = 1;
                msg.obj = message;
                handler.sendMessage(msg);
            }

            @Override
            public void onUploadProcess(int uploadSize) {
                Message msg = Message.obtain();
                msg.what = UPLOAD_IN_PROCESS;
                msg.arg1 = uploadSize;
                msg.arg2 = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void initUpload(int fileSize) {
                Message msg = Message.obtain();
                msg.what = UPLOAD_INIT_PROCESS;
                msg.arg1 = fileSize;
                msg.arg2 = 2;
                handler.sendMessage(msg);
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        // The session token goes as a form parameter next to the file under key "idcard_front".
        params.put("token", mUser.getToken());
        uploadUtil.uploadFile(mFrontUrl, fileKey, requestURL, params);
    }

    /**
     * 上传认证面反面
     */
    private void toUploadBackFile() {
        String fileKey = "idcard_back";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // Same flow as the front upload, but with file key "idcard_back" and the completion
        // message tagged arg2 = 2.
        uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {

            @Override
            public void onUploadDone(int responseCode, String message) {
                Message msg = Message.obtain();
                msg.what = UPLOAD_FILE_DONE;
                msg.arg1 = responseCode;
                msg.arg2 = 2;
                msg.obj = message;
                handler.sendMessage(msg);
            }

            @Override
            public void onUploadProcess(int uploadSize) {
                Message msg = Message.obtain();
                msg.what = UPLOAD_IN_PROCESS;
                msg.arg1 = uploadSize;
                msg.arg2 = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void initUpload(int fileSize) {
                Message msg = Message.obtain();
                msg.what = UPLOAD_INIT_PROCESS;
                msg.arg1 = fileSize;
                msg.arg2 = 2;
                handler.sendMessage(msg);
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mUser.getToken());
        uploadUtil.uploadFile(mBackUrl, fileKey, requestURL, params);
    }

    /**
     * 信用注册
     */
    private void creditPersonInfo() {
        // Checks run in this order and stop at the first failure, so only one toast shows at a
        // time; name and address are trimmed, so whitespace-only input is rejected.
        if (TextUtils.isEmpty(mNameEdt.getContent().trim())) {
            ShowToast.show(mContext, "请填写姓名");
            return;
        }

        if (!TextTools.idCardNumber(mCardEdt.getContent())) {
            ShowToast.show(mContext, "请填写正确身份证号码");
            return;
        }

        if (!TextTools.checkEmail(mEmailEdt.getContent())) {
            ShowToast.show(mContext, "请填写正确邮箱");
            return;
        }

        // A region must be chosen and have an id of at least 1; a prefilled region whose district
        // id was empty fails here unless the option's default id is positive.
        if ((mSelectOption == null) || (mSelectOption.getId() < 1)) {
            ShowToast.show(mContext, "请选择省市区");
            return;
        }

        if (TextUtils.isEmpty(mAddressEdt.getContent().trim())) {
            ShowToast.show(mContext, "请填写居住地址");
            return;
        }
        // Both photos must be uploaded or prefilled; a photo still uploading also leaves its flag
        // false and blocks the submit.
        if (!isFrontOk) {
            ShowToast.show(mContext, "身份证正面照上传失败");
            return;
        }
        if (!isBackOk) {
            ShowToast.show(mContext, "身份证背面照上传失败");
            return;
        }
        // Loading shows before the request is queued; on a network error it is only hidden, with
        // no toast.
        showLoading();
        Request<String> request = HttpApi.getInstance().creditPersonInfo(mUser.getToken(),
                mNameEdt.getContent(), mCardEdt.getContent(),
                mEmailEdt.getContent(), mSelectOption.getId(), mAddressEdt.getContent(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hiddenLoading();
                        BaseModel model = ParseTool.parseBase(response);
                        if (model.isSuccess()) {
                            // On success the screen closes; the caller gets no result code.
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
                    }
                }
        );
        FenqiApplication.getQueue(mContext).add(request);
    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading() {
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }

}
