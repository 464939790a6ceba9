/*
 * Collects the job or study details for the credit flow. A status dialog shows either the worker
 * section or the student section, and the next button validates and submits only the section that
 * is showing. Pick-list rows open SelectActivity or CityActivity, and onActivityResult stores each
 * returned BaseOptionsModel on the matching TextView as both its text and its tag. creditWorkInfo
 * and creditEducationInfo read those tags back as ids and read the typed fields as strings,
 * stopping at the first missing value with a toast. A successful server reply opens
 * BankCardActivity, while a failure code or network error only shows a toast and leaves the form
 * as it is.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import cn.alvirex.fenqi.manage.ActivityManage;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.BaseOptionsModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.stat.StatService;

import java.util.Properties;

/**
 *         个人信息认证
 */
public class JobInfoActivity extends BaseActivity implements View.OnClickListener {
    // 状态：在职、在读
    private LinearLayout mStatusLayout, mWorkerLayout, mStudnetLayout;
    // 职业、职位、工作学历、公司所在地、公司地址住房类型、学生学历
    private LinearLayout mJobLayout, mPositionLayout, mJobEduLayout, mAddressLayout, mHouseTypeLayout, mStudentEduLayout;
    /**
     * Rows for entry or enrollment year, full-time choice, length of study and graduation year;
     * each one is made clickable in onCreate and routed through onClick.
     */
    private LinearLayout mYearLayout, mEduTypeLayout, mEduYearLayout, mGraduateLayout;
    // 状态、职业、职位、工作学历、公司所在地、公司地址、住房类型、学生学历、工作入职年份、全日制、学制、毕业年份
    private TextView mStatusText, mJobText, mPostionText, mJobEduText, mAddressText, mHouseTypeText, mStudentEduText, mYearText,
            mEduTypeText, mEduYearText, mGraduateText;
    // 公司名称 、工作电话 ; 学校名称、 专业名称、班级名称 、学号
    private ClearEditText mCompanyEdt, mTelEdt, mSchoolEdt, mStudentIdEdt, mAddressDetailEdt, mCollegeEdt, mProfessionEdt;
    // 下一步
    private Button mNextBtn;

    /**
     * Current user taken from the application in onCreate; both submit methods read its token for
     * the request.
     */
    private UserModel mUser;
    // 选择类型
    private int type = -1;

    /**
     * Starts this screen with a plain intent and no extras, so every field begins empty and
     * untagged.
     */
    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, JobInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout already being set.
        setContentLayout(R.layout.activity_job_info);
        // 区分两部分职业情况只需要控制布局的显示与隐藏
        mStatusLayout = (LinearLayout) findViewById(R.id.info_job_status_layout);
        // The worker and student containers are never shown together; statusDialog sets one
        // VISIBLE and the other GONE.
        mWorkerLayout = (LinearLayout) findViewById(R.id.layout_worker);
        mStudnetLayout = (LinearLayout) findViewById(R.id.layout_student);
        mJobLayout = (LinearLayout) findViewById(R.id.info_profession_layout);
        mPositionLayout = (LinearLayout) findViewById(R.id.info_position_layout);
        mJobEduLayout = (LinearLayout) findViewById(R.id.info_educational_layout);
        mStudentEduLayout = (LinearLayout) findViewById(R.id.info_student_edu_layout);
        mYearLayout = (LinearLayout) findViewById(R.id.info_job_year_layout);
        mAddressLayout = (LinearLayout) findViewById(R.id.info_company_address_layout);
        mHouseTypeLayout = (LinearLayout) findViewById(R.id.info_house_type_layout);
        mEduTypeLayout = (LinearLayout) findViewById(R.id.info_edu_type_layout);
        mEduYearLayout = (LinearLayout) findViewById(R.id.info_edu_years_layout);
        mGraduateLayout = (LinearLayout) findViewById(R.id.info_job_graduate_year_layout);
        // 业务选择
        mStatusText = (TextView) findViewById(R.id.info_status_text);
        mJobText = (TextView) findViewById(R.id.info_profession_text);
        mPostionText = (TextView) findViewById(R.id.info_position_text);
        mJobEduText = (TextView) findViewById(R.id.info_educational_text);
        mAddressText = (TextView) findViewById(R.id.info_company_address_text);
        mHouseTypeText = (TextView) findViewById(R.id.info_house_type_text);
        mStudentEduText = (TextView) findViewById(R.id.info_student_educational_text);
        mYearText = (TextView) findViewById(R.id.info_year_text);
        mEduTypeText = (TextView) findViewById(R.id.info_edu_type_text);
        mEduYearText = (TextView) findViewById(R.id.info_edu_years_text);
        mGraduateText = (TextView) findViewById(R.id.info_job_graduate_year_text);

        // The ClearEditText fields hold free text that is read through getContent, while the
        // TextViews above hold pick-list choices whose ids live in their tags.
        mCompanyEdt = (ClearEditText) findViewById(R.id.info_company_edt);
        mTelEdt = (ClearEditText) findViewById(R.id.info_job_tel_edt);
        mSchoolEdt = (ClearEditText) findViewById(R.id.info_job_school_edt);
        mStudentIdEdt = (ClearEditText) findViewById(R.id.info_job_student_id_edt);
        mAddressDetailEdt = (ClearEditText) findViewById(R.id.info_company_address_detail_edt);
        mCollegeEdt = (ClearEditText) findViewById(R.id.info_edu_college_edt);
        mProfessionEdt = (ClearEditText) findViewById(R.id.info_edu_profession_edt);

        mNextBtn = (Button) findViewById(R.id.info_next_btn);

        // Turns the title bar's right side into a text button labeled exit; its click handler is
        // attached further down.
        setTitleRightTextType(true);
        setRightText(R.string.title_exit);
        // 隐藏item右边输入框的清除按钮
        mCompanyEdt.setImageIconVisible(View.GONE);
        mTelEdt.setImageIconVisible(View.GONE);
        mSchoolEdt.setImageIconVisible(View.GONE);
        mStudentIdEdt.setImageIconVisible(View.GONE);
        mAddressDetailEdt.setImageIconVisible(View.GONE);
        mCollegeEdt.setImageIconVisible(View.GONE);
        mProfessionEdt.setImageIconVisible(View.GONE);
        // 隐藏底部的分割线
        mCompanyEdt.setLineGone();
        mTelEdt.setLineGone();
        mSchoolEdt.setLineGone();
        mStudentIdEdt.setLineGone();
        mAddressDetailEdt.setLineGone();
        mCollegeEdt.setLineGone();
        mProfessionEdt.setLineGone();
        // 详细地址显示两行
        mAddressDetailEdt.setLineGone();
        // Lets the detail address wrap to two lines instead of staying single-line, leaving more
        // room for a long street address.
        mAddressDetailEdt.getEditText().setSingleLine(false);
        mAddressDetailEdt.getEditText().setLines(2);
        // 设置监听
        mStatusLayout.setOnClickListener(this);
        mJobLayout.setOnClickListener(this);
        mPositionLayout.setOnClickListener(this);
        mJobEduLayout.setOnClickListener(this);
        mStudentEduLayout.setOnClickListener(this);
        mYearLayout.setOnClickListener(this);
        mHouseTypeLayout.setOnClickListener(this);
        mAddressLayout.setOnClickListener(this);
        mEduTypeLayout.setOnClickListener(this);
        mEduYearLayout.setOnClickListener(this);
        mGraduateLayout.setOnClickListener(this);

        mNextBtn.setOnClickListener(this);

        mCompanyEdt.setTextHint(R.string.info_job_company_notice);
        mAddressDetailEdt.setTextHint(R.string.info_company_address_detail_notice);
        mTelEdt.setTextHint(R.string.info_job_tel_notice);
        mSchoolEdt.setTextHint(R.string.info_job_school_notice);
        mStudentIdEdt.setTextHint(R.string.info_job_student_id_notice);
        mCollegeEdt.setTextHint(R.string.info_edu_college_notice);
        mProfessionEdt.setTextHint(R.string.info_edu_profession_notice);

        // Read once here, so the token sent with both requests is the one current when the screen
        // was created.
        mUser = mApplication.getCurrentUser();

        // The title-bar exit text opens a confirmation dialog instead of closing the screen at
        // once.
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });

        // Sends a custom key-value analytics event with one property, marking that the user
        // reached this second step of the credit flow.
        Properties prop = new Properties();
        prop.setProperty("second", "credit_second");
        StatService.trackCustomKVEvent(mContext, "credit_second", prop);

        // Registers this activity with ActivityManage; onDestroy pops the same instance, so the
        // two calls must stay paired.
        ActivityManage.push(this);
    }

    @Override
    public void onClick(View v) {
        // Pick-list rows open a chooser whose result comes back through onActivityResult; status
        // and full-time use local dialogs that write the TextView text directly and set no tag.
        switch (v.getId()) {
            // 下一步
            case R.id.info_next_btn:
                // isShown is true only when the worker container and all its parents are visible,
                // so in every other case the student form is the one validated and sent.
                if (mWorkerLayout.isShown()) {
                    creditWorkInfo();
                } else {
                    creditEducationInfo();
                }
                break;
            // 状态：在职、在读
            case R.id.info_job_status_layout:
                statusDialog();
                break;
            // 职业
            case R.id.info_profession_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_OCCUPATIONS, null);
                break;
            // 职位
            case R.id.info_position_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_POSITIONS, null);
                break;
            // 公司地址选择
            case R.id.info_company_address_layout:
                CityActivity.launchActivity(this, null);
                break;
            // 住房类型
            case R.id.info_house_type_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_HOUSE_TYPES, null);
                break;
            // 工作学历
            case R.id.info_educational_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_WORKING_DEGREES, null);
                break;
            // 学生学历
            case R.id.info_student_edu_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_STUDYING_DEGREES, null);
                break;
            // 是否全日制
            case R.id.info_edu_type_layout:
                schoolTypeDialog();
                break;
            // 学制
            case R.id.info_edu_years_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_STUDYING_TIMES, null);
                break;
            // 工作入职年份
            case R.id.info_job_year_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_ENROLLMENT, null);
                break;
            // 毕业年份
            case R.id.info_job_graduate_year_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_GRADUATION, null);
                break;
        }
    }

    // 在职or在读
    private void statusDialog() {
        // The index of each label matters: index 0 shows the worker section, and any other index
        // shows the student section.
        final String[] items = {"在职", "在读"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("请选择"); // 设置对话框标题
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the displayed label is stored; the choice is not kept anywhere else, and
                // the next button goes by which container is visible.
                mStatusText.setText(items[which]);
                if (which == 0) {
                    mWorkerLayout.setVisibility(View.VISIBLE);
                    mStudnetLayout.setVisibility(View.GONE);
                } else {
                    mWorkerLayout.setVisibility(View.GONE);
                    mStudnetLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        builder.show();// 显示出此对话框
    }

    // 是否全日制
    private void schoolTypeDialog() {
        // The full-time choice is kept only as text, and creditEducationInfo later compares that
        // text against these same two labels.
        final String[] items = {"是", "否"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("请选择"); // 设置对话框标题
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No tag is set here, unlike the pick-list fields; the submit check reads the
                // displayed text instead.
                mEduTypeText.setText(items[which]);
            }
        });
        builder.show();// 显示出此对话框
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
        // Removes this instance from ActivityManage, matching the push in onCreate.
        ActivityManage.pop(this);
    }

    /**
     * 学生教育信息
     */
    private void creditEducationInfo() {
        // 学历
        BaseOptionsModel option = (BaseOptionsModel) mStudentEduText.getTag();
        // Each choice is valid only when its tag holds a BaseOptionsModel whose id is greater than
        // zero. A missing tag (the user never picked one) or an id of 0 falls through to the
        // "please choose" toast for that field.
        int degress;
        // Checks run in a fixed order: degree, school, department, major, full-time, study length,
        // student number, enrollment year, graduation year. Only the first failing check shows a
        // toast, and nothing is sent until all of them pass.
        if (option != null && option.getId() > 0) {
            degress = option.getId();
            // 学校名称
            if (TextUtils.isEmpty(mSchoolEdt.getContent().trim())) {
                ShowToast.show(mContext, "学校名称不能为空");
            }
            // 院系名称
            else if (TextUtils.isEmpty(mCollegeEdt.getContent().trim())) {
                ShowToast.show(mContext, "院系名称不能为空");
            }
            // 专业名称
            else if (TextUtils.isEmpty(mProfessionEdt.getContent().trim())) {
                ShowToast.show(mContext, "专业名称不能为空");
            }
            // 是否全日制
            else {
                boolean isFull;
                // Any text other than the two labels, such as the layout's initial text before the
                // dialog is used, counts as not chosen and returns early.
                if ("是".equals(mEduTypeText.getText().toString())) {
                    isFull = true;
                } else if ("否".equals(mEduTypeText.getText().toString())) {
                    isFull = false;
                } else {
                    ShowToast.show(mContext, "请选择全日制");
                    return;
                }
                // 学制
                option = (BaseOptionsModel) mEduYearText.getTag();
                // The option variable is reused for each tag lookup in turn, so every value is
                // copied out into its own local before the variable is overwritten.
                int study_time;
                if (option != null && option.getId() > 0) {
                    study_time = option.getId();
                    if (TextUtils.isEmpty(mStudentIdEdt.getContent().trim())) {
                        ShowToast.show(mContext, "学号不能为空");
                    } else {
                        // 入学年份
                        option = (BaseOptionsModel) mYearText.getTag();
                        if (option != null && option.getId() > 0) {
                            int enrollment_year = option.getId();
                            // 毕业年份
                            option = (BaseOptionsModel) mGraduateText.getTag();
                            int graduation_year;
                            if (option != null && option.getId() > 0) {
                                graduation_year = option.getId();
                                // The empty checks trim the text, but the values passed here are
                                // the raw getContent strings. The ids are sent in the order
                                // degree, enrollment year, student number, full-time flag,
                                // graduation year, study length.
                                Request<String> request = HttpApi.getInstance()
                                        .creditEducationInfo(mUser.getToken(), mSchoolEdt.getContent(), mCollegeEdt.getContent(),
                                                mProfessionEdt.getContent(), degress, enrollment_year, mStudentIdEdt.getContent(), isFull, graduation_year,
                                                study_time, new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        // The reply is parsed into a BaseModel; isSuccess
                                                        // decides between moving on and showing the error
                                                        // for the status code.
                                                        BaseModel model = ParseTool.parseBase(response);
                                                        // On success the flow moves on to bank card binding;
                                                        // this activity is not finished here, so it stays on
                                                        // the stack.
                                                        if (model.isSuccess()) {
                                                            // 跳转到绑卡
                                                            BankCardActivity.launchActivity(mContext);
                                                        } else {
                                                            CodeError.errorToast(mContext, model.getStatus());
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        ShowToast.show(mContext, "请求错误，请稍候重试");
                                                    }
                                                });
                                // Requests are sent through the queue that FenqiApplication
                                // shares, and the listeners above run when the reply arrives.
                                FenqiApplication.getQueue(mContext).add(request);
                            } else {
                                ShowToast.show(mContext, "请选择毕业年份");
                            }
                        } else {
                            ShowToast.show(mContext, "请选择入学年份");
                        }

                    }
                } else {
                    ShowToast.show(mContext, "请选择学制");
                }
            }
        } else {
            ShowToast.show(mContext, "请选择学历");
        }
    }

    /**
     * 在职人员工作信息
     */
    private void creditWorkInfo() {
        // 职业
        BaseOptionsModel option = (BaseOptionsModel) mJobText.getTag();
        // Worker checks run in this order: occupation, position, company name, work phone, company
        // district, address detail, housing type, degree. For example, with an occupation chosen
        // but no position, only "请选择职位" is shown.
        int occupation;
        // The id check is the same as in creditEducationInfo: the tag must be present and its id
        // must be greater than zero.
        if (option != null && option.getId() > 0) {
            occupation = option.getId();
            // 职位
            option = (BaseOptionsModel) mPostionText.getTag();
            int position;
            if (option != null && option.getId() > 0) {
                position = option.getId();
                // 公司名称
                if (TextUtils.isEmpty(mCompanyEdt.getContent().trim())) {
                    ShowToast.show(mContext, "工作单位名称不能为空");
                }
                // 工作电话
                else if (TextUtils.isEmpty(mTelEdt.getContent().trim())) {
                    ShowToast.show(mContext, "工作电话不能为空");
                }
                // 公司地址选择
                else {
                    option = (BaseOptionsModel) mAddressText.getTag();
                    int company_district_id;
                    if (option != null && option.getId() > 0) {
                        company_district_id = option.getId();
                        // 详细地址
                        if (TextUtils.isEmpty(mAddressDetailEdt.getContent().trim())) {
                            ShowToast.show(mContext, "公司地址详情不能为空");
                        }
                        // 住房类型
                        else {
                            option = (BaseOptionsModel) mHouseTypeText.getTag();
                            int house_type;
                            if (option != null && option.getId() > 0) {
                                house_type = option.getId();
                                // 学历
                                option = (BaseOptionsModel) mJobEduText.getTag();
                                int degree;
                                if (option != null && option.getId() > 0) {
                                    degree = option.getId();

                                    // Sends the user's token, the occupation and position ids, the
                                    // raw company name and phone, the district id, the raw address
                                    // detail, the housing type id and the degree id.
                                    Request<String> request = HttpApi.getInstance()
                                            .creditWorkInfo(mUser.getToken(), occupation, position, mCompanyEdt.getContent(),
                                                    mTelEdt.getContent(), company_district_id, mAddressDetailEdt.getContent(), house_type, degree,
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            BaseModel model = ParseTool.parseBase(response);
                                                            if (model.isSuccess()) {
                                                                // 跳转到绑卡
                                                                BankCardActivity.launchActivity(mContext);
                                                            } else {
                                                                CodeError.errorToast(mContext, model.getStatus());
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            ShowToast.show(mContext, "请求错误，请稍候重试");
                                                        }
                                                    });
                                    // Queued on the shared request queue, the same way as the
                                    // education request; the reply handling is identical.
                                    FenqiApplication.getQueue(mContext).add(request);
                                } else {
                                    ShowToast.show(mContext, "请选择学历");
                                }
                            } else {
                                ShowToast.show(mContext, "请选择住房类型");
                            }
                        }
                    } else {
                        ShowToast.show(mContext, "请选择公司地址");
                    }
                }
            } else {
                ShowToast.show(mContext, "请选择职位");
            }
        } else {
            ShowToast.show(mContext, "请选择职业");
        }
    }

    /**
     * Last option returned from a chooser, kept as a field; each handled result overwrites it
     * before it is written into a TextView's tag.
     */
    private BaseOptionsModel mSelectOption;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001：选项选择返回，1：城市选择返回
        if (resultCode == RESULT_OK && requestCode == SelectActivity.TO_SELECT_TYPE || resultCode == RESULT_OK && requestCode == CityActivity.TO_SELECT_TYPE) {
            // The chooser reports which list it served, so one callback can fill any field. If the
            // extra is missing, type is -1 and no case below matches.
            type = data.getIntExtra("extra_intent_type", -1);
            mSelectOption = (BaseOptionsModel) data.getSerializableExtra("extra_intent_select_OPTIONS");
            // A null option, or a type outside the cases listed, leaves every field unchanged.
            if (mSelectOption != null) {
                // Each case sets the text and the tag together, because the submit methods read
                // only the tag. Updating one without the other would show a choice that fails
                // validation.
                switch (type) {
                // 职业
                    case Constants.SELECT_TYPE_OCCUPATIONS:
                        mJobText.setText(mSelectOption.getName());
                        mJobText.setTag(mSelectOption);
                        break;
                    case Constants.SELECT_TYPE_POSITIONS:
                        mPostionText.setText(mSelectOption.getName());
                        mPostionText.setTag(mSelectOption);
                        break;
                    case Constants.SELECT_TYPE_HOUSE_TYPES:
                        mHouseTypeText.setText(mSelectOption.getName());
                        mHouseTypeText.setTag(mSelectOption);
                        break;
                    case Constants.SELECT_TYPE_WORKING_DEGREES:
                        mJobEduText.setText(mSelectOption.getName());
                        mJobEduText.setTag(mSelectOption);
                        break;
                    case Constants.SELECT_TYPE_STUDYING_DEGREES:
                        mStudentEduText.setText(mSelectOption.getName());
                        mStudentEduText.setTag(mSelectOption);
                        break;
                    case Constants.SELECT_TYPE_STUDYING_TIMES:
                        mEduYearText.setText(mSelectOption.getName());
                        mEduYearText.setTag(mSelectOption);
                        break;
                    case Constants.SELECT_TYPE_ENROLLMENT:
                        mYearText.setText(mSelectOption.getName());
                        mYearText.setTag(mSelectOption);
                        break;
                    case  Constants.SELECT_TYPE_GRADUATION:
                        mGraduateText.setText(mSelectOption.getName());
                        mGraduateText.setTag(mSelectOption);
                        break;
                    case Constants.SELECT_TYPE_CITY:
                        mAddressText.setText(mSelectOption.getName());
                        mAddressText.setTag(mSelectOption);
                        break;
                }

            }
        }
        // Passed on to the base class for every request code, whether handled above or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Confirms exit from the credit flow; closing this dialog by the first button keeps the user
     * on this screen.
     */
    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_exit_title);
        builder.setMessage(R.string.dialog_exit_content);
        // Not cancelable, so the back key and taps outside the dialog cannot dismiss it; one of
        // the two buttons must be pressed.
        builder.setCancelable(false);
        // The positive slot holds the cancel label and only dismisses the dialog.
        builder.setPositiveButton(R.string.dialog_exit_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The negative slot holds the exit label and finishes only this activity, which through
        // onDestroy also pops it from ActivityManage.
        builder.setNegativeButton(R.string.dialog_exit_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }
}
