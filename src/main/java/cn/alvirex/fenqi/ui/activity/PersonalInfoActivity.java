/*
 * Collects the user's identity details for a credit application: name, ID card number, email, a
 * chosen region, a street address, and front and back photos of the ID card. Tapping a photo area
 * records the side in isFront and opens DialogExampleActivity. The chosen photo's path comes back
 * through onActivityResult, where it is shown as a thumbnail and uploaded at once through
 * UploadUtil. Upload replies arrive as Messages on handler, which sets isFrontOk or isBackOk
 * according to msg.arg2. The next button checks every field and both flags in a fixed order, then
 * posts the form with Volley and moves on to JobInfoActivity.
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
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.manage.ActivityManage;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.BaseOptionsModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ImageUtils;
import cn.alvirex.fenqi.utils.ShowToast;
import cn.alvirex.fenqi.utils.TextTools;
import cn.alvirex.fenqi.utils.UploadUtil;
import cn.alvirex.fenqi.utils.Utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.stat.StatService;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener{

    private ClearEditText mNameEdt,mCardEdt,mEmailEdt,mAddressEdt;
    private RelativeLayout mFrontLayout,mBackLayout;
    private ImageView mFrontImage,mBackImage;
    private Button mNextBtn;
    private TextView mProvinceText,mInfoNoticeText;
    private LinearLayout mProvinceLayout;
    /**
     * Built once, when the class loads, from HttpApi's base URL. Both photo sides post to this one
     * endpoint and are told apart only by their file key.
     */
    private static String requestURL = HttpApi.getInstance().getBaseUrl() + "credits/upload_idcard";
    /**
     * These are the what codes for handler. Only TO_UPLOAD_FILE and UPLOAD_FILE_DONE have a branch
     * in handleMessage, so messages with UPLOAD_INIT_PROCESS or UPLOAD_IN_PROCESS reach the
     * default case and change nothing.
     */
    private static final int UPLOAD_INIT_PROCESS = 0x04;
    private static final int UPLOAD_IN_PROCESS = 0x05;
    private static final int MSG_RECORD = 0x06;
    protected static final int TO_UPLOAD_FILE = 0X01;
    protected static final int UPLOAD_FILE_DONE = 0X02;
    /**
     * onActivityResult treats a returned intent as a picked photo only when it comes under this
     * request code.
     */
    public static final int TO_SELECT_PHOTO = 0X03;
    /**
     * Local file paths of the picked photos. They stay null until a photo comes back, and each
     * upload method sends whichever path is stored at the time it is called.
     */
    private String mFrontUrl = null;
    private String mBackUrl = null;
    /**
     * Tells which side the next returned photo belongs to. onClick sets it before opening the
     * picker, and it is read again in onActivityResult and in the TO_UPLOAD_FILE branch.
     */
    private boolean isFront = true;
    /**
     * Only UPLOAD_FILE_DONE writes these flags, and a failed re-upload sets a flag back to false.
     * creditPersonInfo will not submit until both are true.
     */
    private boolean isFrontOk = false;
    private boolean isBackOk = false;

    private UserModel mUser;
    /**
     * Region picked in CityActivity. Its id must be at least 1 for the form to pass.
     */
    private BaseOptionsModel mSelectOption;
    private LoadingView mLoading;

    public static void launchActivity(Context context){
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_personal_info);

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
        mInfoNoticeText = (TextView)findViewById(R.id.info_notice_protocol_text);
        mProvinceLayout = (LinearLayout) findViewById(R.id.info_address_layout);
        mLoading = (LoadingView) findViewById(R.id.loading);
        // The title bar has no left button. Its right text is the exit control, and it goes
        // through a confirmation dialog rather than closing directly.
        setLeftGone();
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
        // Colors the span of the notice text bounded by 11 and 20 in the golden color. The whole
        // text view is clickable and opens the register protocol page.
        TextTools.difColorText(mInfoNoticeText,
                getResources().getColor(R.color.golden_text),11,20);

        mNextBtn.setOnClickListener(this);
        mFrontLayout.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mProvinceLayout.setOnClickListener(this);
        mInfoNoticeText.setOnClickListener(this);

        // The cached user supplies the token for the form submit. The upload methods instead read
        // the current user from mApplication each time they run.
        mUser = mApplication.getCurrentUser();

        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });

        // Records a custom key-value analytics event through Tencent's StatService when this step
        // opens.
        Properties prop = new Properties();
        prop.setProperty("first", "credit_first");
        StatService.trackCustomKVEvent(mContext, "credit_first", prop);
        // Pushed here and popped in onDestroy, so the calls stay paired for the activity's
        // lifetime.
        ActivityManage.push(this);
    }

    @Override
    public void onClick(View v) {
        // isFront must be set before the picker opens, because the returned intent carries only
        // the photo path and not the side. Code 1 opens the example for the front and code 2 for
        // the back.
        switch (v.getId()){
            case R.id.info_next_btn:
                creditPersonInfo();
                break;
            case R.id.info_front_layout:
                isFront = true;
                DialogExampleActivity.launchActivity(this,1);
                break;
            case R.id.info_pic_back_layout:
                isFront = false;
                DialogExampleActivity.launchActivity(this,2);
                break;
            case R.id.info_address_layout:
                // The picked region comes back through onActivityResult under
                // CityActivity.TO_SELECT_TYPE.
                CityActivity.launchActivity(this, null);
                break;
            case R.id.info_notice_protocol_text:
                H5Activity.launchActivity(mContext,
                        Constants.URL_REGISTER_PROTOCOL,
                        getString(R.string.ymj_user_register_title));
                break;
        }
    }

    /**
     * The Handler is created while the activity is built on the main thread, so it runs there.
     * Upload callbacks are turned into messages and handled here, so the flags change on the UI
     * thread whatever thread UploadUtil reports from.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_UPLOAD_FILE:// 转发到上传文件的方法
                    // The side is chosen from the current isFront, not from anything carried in
                    // the message.
                    if(isFront){
                        toUploadFrontFile();
                    }else{
                        toUploadBackFile();
                    }
                    break;

                case UPLOAD_FILE_DONE:// 上传完成
                    String json = (String)msg.obj;
                    // arg2 tags the side: 1 comes from the front listener and 2 from the back one.
                    // For example, a successful reply with arg2 2 sets isBackOk to true, and a
                    // failed one with arg2 1 sets isFrontOk to false.
                    BaseModel model = ParseTool.parseBase(json);
                    if(model.isSuccess()){
                        if(msg.arg2 == 1){
                            isFrontOk = true;
                        }else{
                            isBackOk = true;
                        }
                    }else{
                        if(msg.arg2 == 1){
                            isFrontOk = false;
                        }else{
                            isBackOk = false;
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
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
        ActivityManage.pop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When data is null nothing runs, not even super.onActivityResult, so a picker that
        // returns no intent leaves all state unchanged.
        if (null != data){
            if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
                // The thumbnail is resized to 150 by 105 dp, converted to pixels, and shown before
                // the upload check. The upload then starts only when a non-empty path came back.
                if(isFront){
                    mFrontUrl = data.getStringExtra("photo_path");
                    Drawable d = ImageUtils.resizeImage(mFrontUrl, Utils.dip2px(mContext,150.0f),Utils.dip2px(mContext,105.0f));
                    mFrontImage.setImageDrawable(d);
                    if(!TextUtils.isEmpty(mFrontUrl) && isFront){
                        toUploadFrontFile();
                    }
                }else{
                    mBackUrl = data.getStringExtra("photo_path");
                    Drawable d = ImageUtils.resizeImage(mBackUrl, Utils.dip2px(mContext,150.0f),Utils.dip2px(mContext,105.0f));
                    mBackImage.setImageDrawable(d);
                    if(!isFront && !TextUtils.isEmpty(mBackUrl)){
                        toUploadBackFile();
                    }
                }
            }

            // This check does not look at resultCode. Any intent under TO_SELECT_TYPE that carries
            // the option extra replaces the region, and the option is also stored as the text
            // view's tag.
            if(requestCode == CityActivity.TO_SELECT_TYPE && data.getSerializableExtra("extra_intent_select_OPTIONS") != null){
                mSelectOption = (BaseOptionsModel)data.getSerializableExtra("extra_intent_select_OPTIONS");
                if(mSelectOption != null){
                    mProvinceText.setText(mSelectOption.getName());
                    mProvinceText.setTag(mSelectOption);
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets the listener on the UploadUtil instance before uploadFile starts. The done and progress
     * callbacks tag their messages with arg2 1 so that handler credits the front flag. The server
     * reply text travels in obj, and the user's token is sent as a form parameter beside the
     * idcard_front file.
     */
    private void toUploadFrontFile() {
        String fileKey = "idcard_front";
        UploadUtil uploadUtil = UploadUtil.getInstance();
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
        params.put("token", mApplication.getCurrentUser().getToken());

        uploadUtil.uploadFile(mFrontUrl, fileKey, requestURL, params);
    }

    /**
     * Works the same way as the front upload, but with the idcard_back key, mBackUrl, and arg2 2
     * on the done and progress messages, so that isBackOk receives the result.
     */
    private void toUploadBackFile() {
        String fileKey = "idcard_back";
        UploadUtil uploadUtil = UploadUtil.getInstance();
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
        params.put("token", mApplication.getCurrentUser().getToken());

        uploadUtil.uploadFile(mBackUrl, fileKey, requestURL, params);
    }

    /**
     * Checks run in this order, and the first one that fails shows a toast and stops: name not
     * blank after trimming, then ID number via TextTools.idCardNumber, email via checkEmail,
     * region id of at least 1, address not blank, front upload flag, back upload flag. A last test
     * requires all four text fields to be non-empty before the request is built.
     */
    private void creditPersonInfo(){
        if(TextUtils.isEmpty(mNameEdt.getContent().trim())){
            ShowToast.show(mContext,"请填写姓名");
        }else if(!TextTools.idCardNumber(mCardEdt.getContent())){
            ShowToast.show(mContext,"请填写正确身份证号码");
        }else if(!TextTools.checkEmail(mEmailEdt.getContent())){
            ShowToast.show(mContext,"请填写正确邮箱");
        }else if(mSelectOption == null || mSelectOption.getId() < 1){
            ShowToast.show(mContext,"请选择省市区");
        }else if(TextUtils.isEmpty(mAddressEdt.getContent().trim())){
            ShowToast.show(mContext,"请填写居住地址");
        }else if(!isFrontOk){
            ShowToast.show(mContext,"身份证正面照上传失败");
        }else if(!isBackOk){
            ShowToast.show(mContext,"身份证背面照上传失败");
        }else if(!TextUtils.isEmpty(mNameEdt.getContent()) && !TextUtils.isEmpty(mCardEdt.getContent())
                && !TextUtils.isEmpty(mEmailEdt.getContent()) && !TextUtils.isEmpty(mAddressEdt.getContent())){

            // Both listeners hide the loader. Only a reply that parses as a success opens
            // JobInfoActivity. A failed reply or a Volley error leaves the user on the filled
            // form, and the request goes on the app-wide Volley queue.
            showLoading();
            Request<String> request = HttpApi.getInstance().creditPersonInfo(mUser.getToken(),
                    mNameEdt.getContent(),mCardEdt.getContent(),mEmailEdt.getContent(),mSelectOption.getId(),
                    mAddressEdt.getContent(), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hiddenLoading();
                            BaseModel model = ParseTool.parseBase(response);
                            if(model.isSuccess()){
                                JobInfoActivity.launchActivity(mContext);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hiddenLoading();
                        }
                    });
            FenqiApplication.getQueue(mContext).add(request);

        }else{
            ShowToast.show(mContext,"请把信息补充完整");
        }
    }


    /**
     * showLoading starts the animation and hiddenLoading stops it. The two are called as a pair
     * around the submit request.
     */
    private void showLoading(){
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    private void hiddenLoading(){
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * The dialog cannot be cancelled, so the back key cannot dismiss it. The positive button,
     * labelled cancel, only closes the dialog, and the negative button, labelled exit, finishes
     * this activity.
     */
    private void exitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_exit_title);
        builder.setMessage(R.string.dialog_exit_content);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_exit_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.dialog_exit_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }
}
