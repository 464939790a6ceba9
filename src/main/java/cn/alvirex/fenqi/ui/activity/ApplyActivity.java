/*
 * Collects an instalment application and submits it as one request through HttpApi and the Volley
 * queue. The fields are project name, integer amount, hospital, period option, treatment-plan
 * photo, in-store photo and an optional counselor number. Picker screens return their choices
 * through onActivityResult, which fills mHospital, mOptions and the two photo paths that apply()
 * later validates. The isPlan flag set in onClick decides which photo slot a TO_SELECT_PHOTO
 * result fills. While a request is pending the submit button is disabled and the loading view
 * shown; hidden() undoes both, and a successful reply opens ApplyFinishActivity and closes this
 * screen.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.BaseOptionsModel;
import cn.alvirex.fenqi.model.HospitalModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ImageUtils;
import cn.alvirex.fenqi.utils.ShowToast;
import cn.alvirex.fenqi.utils.Slog;
import cn.alvirex.fenqi.utils.TextTools;
import cn.alvirex.fenqi.utils.Utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.Properties;

public class ApplyActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mDeadlineLayout;
    private LinearLayout mHospitalLayout;
    private Button mSubmitBtn;


    private ClearEditText mProjectEdt;
    private ClearEditText mMoneyEdt;
    private ImageView mProjectImage;
    private ImageView mShopImage;
    private TextView mDeadlineText;
    private TextView mHospitalText;
    private TextView mInfoNoticeText, mIpayText;

    private LoadingView mLoading;
    private UserModel mUser;
    private BaseOptionsModel mOptions;
    /**
     * Local file paths of the chosen photos; they stay null until a TO_SELECT_PHOTO result
     * arrives, and apply() refuses to submit while either is empty.
     */
    private String plan_photo = null;
    private String shop_photo = null;
    /**
     * Chooses the slot for the next TO_SELECT_PHOTO result: true fills plan_photo and
     * mProjectImage, false fills shop_photo and mShopImage. It is set just before a picker is
     * launched, so the latest launch decides.
     */
    private boolean isPlan = true;
    private ClearEditText mCounselorEdt;

    /**
     * Set only from a TO_SELECT_HOSPITAL result; it becomes null if that result carries no
     * hospital extra, which apply() then rejects.
     */
    private HospitalModel mHospital;

    /**
     * Request codes matched in onActivityResult; TO_SELECT_PHOTO is shared by both photo pickers,
     * which are told apart only by isPlan.
     */
    public static final int TO_SELECT_HOSPITAL = 1;
    public static final int TO_SELECT_PHOTO = 3;
    public static final String EXTRA_INTENT_HOSPITAL = "extra_intent_hospital";

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, ApplyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_apply);
        mProjectEdt = (ClearEditText) findViewById(R.id.apply_project_edt);
        mMoneyEdt = (ClearEditText) findViewById(R.id.apply_money_edt);
        mHospitalText = (TextView) findViewById(R.id.apply_hospital_text);
        mCounselorEdt = (ClearEditText) findViewById(R.id.apply_counselor_number_edt);
        mDeadlineText = (TextView) findViewById(R.id.apply_deadline_text);
        mInfoNoticeText = (TextView) findViewById(R.id.info_notice_text);
        mIpayText = (TextView) findViewById(R.id.info_notice_ipay_text);
        mDeadlineLayout = (LinearLayout) findViewById(R.id.apply_deadline_layout);
        mHospitalLayout = (LinearLayout) findViewById(R.id.apply_hospital_layout);
        mProjectImage = (ImageView) findViewById(R.id.apply_project_upload_image);
        mShopImage = (ImageView) findViewById(R.id.apply_shop_upload_image);
        mSubmitBtn = (Button) findViewById(R.id.apply_submit_btn);
        mLoading = (LoadingView) findViewById(R.id.loading);
        setRightGone();
        setActivityTitle(R.string.title_apply);

        mProjectEdt.setImageIconVisible(View.GONE);
        mMoneyEdt.setImageIconVisible(View.GONE);
        mCounselorEdt.setImageIconVisible(View.GONE);

        mProjectEdt.setTextHint(R.string.apply_project_notice);
        mMoneyEdt.setTextHint(R.string.apply_money_notice);

        mCounselorEdt.setTextHint(R.string.apply_counselor_number_notice);

        mProjectEdt.setLineGone();
        mMoneyEdt.setLineGone();
        mCounselorEdt.setLineGone();

        mProjectImage.setOnClickListener(this);
        mShopImage.setOnClickListener(this);
        mDeadlineLayout.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mHospitalLayout.setOnClickListener(this);
        mInfoNoticeText.setOnClickListener(this);
        mIpayText.setOnClickListener(this);

        TextTools.difColorText(mInfoNoticeText, getResources().getColor(R.color.golden_text), 10, 16);

        // The current user is read once here; its token is sent with the application and appended
        // to the instalment agreement URL.
        mUser = mApplication.getCurrentUser();
        Properties prop = new Properties();
        prop.setProperty("start", "start ApplyActivity");
        StatService.trackCustomKVEvent(this, "apply_start", prop);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_deadline_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_PERIOD_NUMBERS, null);
                break;
            case R.id.apply_hospital_layout:
                HospitalSelectActivity.launchActivity(this);
                break;
            case R.id.apply_project_upload_image:
                // The plan photo goes through DialogExampleActivity, which is passed the same
                // request code, whereas the shop photo opens SelectPicActivity directly for a
                // result.
                isPlan = true;
                DialogExampleActivity.launchActivity(this, TO_SELECT_PHOTO);
                break;
            case R.id.apply_shop_upload_image:
                isPlan = false;
                selectPoto();
                break;
            case R.id.apply_submit_btn:
                apply();
                break;
            case R.id.info_notice_text:
                // The agreement page URL is the constant prefix plus the user's token, so it
                // depends on mUser having been set in onCreate.
                H5Activity.launchActivity(mContext, Constants.URL_FENQI_PROTOCOL + mUser.getToken(), "分期付款协议内容");
                break;
            case R.id.info_notice_ipay_text:
                H5Activity.launchActivity(mContext, Constants.URL_IPAY_PROTOCOL, "爱贝支付协议内容");
                break;
            default:
                break;

        }
    }

    private void selectPoto() {
        Intent intent = new Intent(this, SelectPicActivity.class);
        startActivityForResult(intent, TO_SELECT_PHOTO);
    }

    /**
     * Checks the fields in a fixed order and shows a toast for the first failure only, so nothing
     * is sent until every check passes; the counselor number is not checked and may be sent empty.
     */
    private void apply() {
        if (TextUtils.isEmpty(mProjectEdt.getContent())) {
            ShowToast.show(mContext, "请填写项目名称");
        } else if (TextUtils.isEmpty(mMoneyEdt.getContent())) {
            ShowToast.show(mContext, "请填写申请金额");
        } else if (mMoneyEdt.getContent().contains(".")) {
            ShowToast.show(mContext, "请填写整数");
        } else if (TextUtils.isEmpty(mHospitalText.getText().toString()) ||
                mHospital == null || TextUtils.isEmpty(mHospital.getName())) {
            // A hospital counts as chosen only when the label is non-empty and mHospital exists
            // with a non-empty name.
            ShowToast.show(mContext, "请选择医院");
        } else if (mOptions == null) {
            // mOptions is filled only from a SelectActivity result, so the period must be picked
            // on that screen first.
            ShowToast.show(mContext, "请选择分期数");
        } else if (TextUtils.isEmpty(plan_photo)) {
            ShowToast.show(mContext, "请上传方案照片");
        } else if (TextUtils.isEmpty(shop_photo)) {
            ShowToast.show(mContext, "请上传到店照片");
        } else {
            // Hospital and period ids are sent as strings by concatenating them with ""; both
            // photos are handed over as File objects built from the stored paths.
            Request<String> request = HttpApi.getInstance().apply(mUser.getToken(), mCounselorEdt.getContent(), "" + mHospital.getId(),
                    mProjectEdt.getContent(), mMoneyEdt.getContent(), "" + mOptions.getId(), new File(plan_photo), new File(shop_photo),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Runs before any navigation or error toast, so the loading view is
                            // hidden and the submit button re-enabled in both outcomes.
                            hidden();
                            Slog.e("TAG", response);
                            BaseModel model = ParseTool.parseBase(response);
                            // On success a statistics event is logged, the finish screen opened
                            // and this activity closed; otherwise the server status text is logged
                            // and CodeError shows a toast for the status code.
                            if (model.isSuccess()) {
                                Properties prop = new Properties();
                                prop.setProperty("finish", "apply success");
                                StatService.trackCustomKVEvent(mContext, "apply_finish", prop);
                                ApplyFinishActivity.launchActivity(mContext);
                                finish();
                            } else {
                                Properties prop = new Properties();
                                prop.setProperty("error", "" + model.getStatusText());
                                StatService.trackCustomKVEvent(mContext, "apply_error", prop);
                                CodeError.errorToast(mContext, model.getStatus());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only hides the loading state and logs the message; the
                    // form stays filled so the user can submit again.
                    hidden();
                    Slog.e("TAG", error.getMessage());
                    Properties prop = new Properties();
                    prop.setProperty("error", "" + error.getMessage());
                    StatService.trackCustomKVEvent(mContext, " apply", prop);
                }
            });
            FenqiApplication.getQueue(mContext).add(request);
            // The button is disabled right after queuing, so a second tap cannot enqueue a
            // duplicate request until hidden() runs.
            mSubmitBtn.setEnabled(false);
            loading();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch requires RESULT_OK, so a cancelled picker leaves the previous choice
        // untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_PHOTO) {
            if (isPlan){
                plan_photo = data.getStringExtra("photo_path");
                // The thumbnail is scaled by ImageUtils.resizeImage with 189 and 324 dp converted
                // to pixels for the current screen density; the shop thumbnail below uses 180 and
                // 105 dp.
                Drawable d = ImageUtils.resizeImage(plan_photo, Utils.dip2px(mContext, 189), Utils.dip2px(mContext, 324));
                mProjectImage.setImageDrawable(d);
            }else {
                shop_photo = data.getStringExtra("photo_path");
                Drawable d = ImageUtils.resizeImage(shop_photo, Utils.dip2px(mContext, 180), Utils.dip2px(mContext, 105));
                mShopImage.setImageDrawable(d);
            }

        }else if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_HOSPITAL) {
            // A result without the hospital extra sets mHospital to null and leaves the old label
            // on screen; apply() still rejects it because it checks mHospital too.
            mHospital = (HospitalModel) data.getSerializableExtra(EXTRA_INTENT_HOSPITAL);
            if (mHospital != null) {
                mHospitalText.setText(mHospital.getName());
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == SelectActivity.TO_SELECT_TYPE) {
            // The period option arrives under "extra_intent_select_OPTIONS" for SelectActivity's
            // request code, and its name becomes the deadline label.
            mOptions = (BaseOptionsModel) data.getSerializableExtra("extra_intent_select_OPTIONS");
            if (mOptions != null) {
                Slog.e("TAG", "options name: " + mOptions.getName());
                mDeadlineText.setText(mOptions.getName());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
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
     * Paired with hidden(); apply() calls this right after queuing the request.
     */
    private void loading() {
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation();
    }

    /**
     * Also re-enables the submit button that apply() disabled.
     */
    private void hidden() {
        mLoading.setVisibility(View.GONE);
        mLoading.stopLoading();
        mSubmitBtn.setEnabled(true);
    }
}
