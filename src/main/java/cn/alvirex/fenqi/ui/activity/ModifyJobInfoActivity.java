/*
 * Screen for editing a credit profile in one of two forms: working (occupation, position,
 * employer, company address, housing, degree) or studying (degree, school, college, major,
 * full-time, length of study, student id, enrollment and graduation dates). A MyCreditModel passed
 * in the launching intent fills the form, setData chooses which section is visible, and the status
 * dialog switches between the two sections. Each picker row opens SelectActivity or CityActivity,
 * and onActivityResult stores the chosen BaseOptionsModel both as the row's text and as its view
 * tag. Those tags are the state that submission reads: pressing next validates the visible
 * section, sends one of two HttpApi requests, and closes the screen when the reply reports
 * success.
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
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.BaseOptionsModel;
import cn.alvirex.fenqi.model.CityModel;
import cn.alvirex.fenqi.model.MyCreditModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 修改信用认证
 */
public class ModifyJobInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mWorkerLayout and mStudnetLayout are the two section containers, and their visibility
     * decides which request the next button sends; the other layouts are clickable picker rows.
     */
    private LinearLayout mStatusLayout, mWorkerLayout, mStudnetLayout, mJobLayout, mPositionLayout, mJobEduLayout,
            mStudentEduLayout, mYearLayout, mAddressLayout, mHouseTypeLayout, mEduTypeLayout, mEduYearLayout,
            mGraduateLayout;
    /**
     * Every picker text except mStatusText and mEduTypeText carries a BaseOptionsModel tag whose
     * id is what gets submitted; mEduTypeText is read back by its text alone.
     */
    private TextView mStatusText, mJobText, mPostionText, mJobEduText,
            mAddressText, mHouseTypeText, mStudentEduText, mYearText,
            mEduTypeText, mEduYearText, mGraduateText;
    /**
     * Free-text inputs; submission tests them for emptiness after trimming but sends the content
     * as typed.
     */
    private ClearEditText mCompanyEdt, mAddressDetailEdt, mTelEdt, mSchoolEdt, mStudentIdEdt, mCollegeEdt,
            mProfessionEdt;

    /**
     * Current user, read once in onCreate; its token authorizes both submit requests.
     */
    private UserModel mUser;
    private Button mNextBtn;
    /**
     * The record as loaded. Picker launches take their preselection from it, and nothing on this
     * screen writes choices back into it.
     */
    private MyCreditModel myCredit;

    /**
     * Province, city and district ids from the loaded record, passed to CityActivity as the
     * starting selection; stays null when the record has no district name.
     */
    private CityModel mCity;
    private BaseOptionsModel mSelectOption;
    /**
     * Starts at -1, the same default used when a result lacks the type extra, so such a result
     * falls through to the default case.
     */
    private int type = -1;

    /**
     * Key under which launchActivity stores the record and onCreate reads it back.
     */
    private static String EXTRA_INTENT_MY_CREDIT = "extra_intent_my_credit";

    /**
     * The record goes in as an extra that onCreate reads with getSerializableExtra, so the model
     * travels as a Serializable; passing null opens an empty form.
     */
    public static void launchActivity(Context context, MyCreditModel myCredit) {
        Intent intent = new Intent(context, ModifyJobInfoActivity.class);
        intent.putExtra(EXTRA_INTENT_MY_CREDIT, myCredit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_modify_job_info);

        mStatusLayout = (LinearLayout) findViewById(R.id.info_job_status_layout);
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

        mCompanyEdt = (ClearEditText) findViewById(R.id.info_company_edt);
        mTelEdt = (ClearEditText) findViewById(R.id.info_job_tel_edt);
        mSchoolEdt = (ClearEditText) findViewById(R.id.info_job_school_edt);
        mStudentIdEdt = (ClearEditText) findViewById(R.id.info_job_student_id_edt);
        mAddressDetailEdt = (ClearEditText) findViewById(R.id.info_company_address_detail_edt);
        mCollegeEdt = (ClearEditText) findViewById(R.id.info_edu_college_edt);
        mProfessionEdt = (ClearEditText) findViewById(R.id.info_edu_profession_edt);

        mNextBtn = (Button) findViewById(R.id.info_next_btn);

        // May be null when launched without a record. setData then leaves every field empty, and
        // an empty record takes its place after it.
        myCredit = (MyCreditModel) getIntent().getSerializableExtra(EXTRA_INTENT_MY_CREDIT);

        // The right title action is text rather than an icon; its click handler is set at the end
        // of onCreate.
        setTitleRightTextType(true);
        setRightText(R.string.title_exit);

        // Hides the clear icon and the underline of each input so they look like plain form rows.
        mCompanyEdt.setImageIconVisible(View.GONE);
        mTelEdt.setImageIconVisible(View.GONE);
        mSchoolEdt.setImageIconVisible(View.GONE);
        mStudentIdEdt.setImageIconVisible(View.GONE);
        mAddressDetailEdt.setImageIconVisible(View.GONE);
        mCollegeEdt.setImageIconVisible(View.GONE);
        mProfessionEdt.setImageIconVisible(View.GONE);

        mCompanyEdt.setLineGone();
        mTelEdt.setLineGone();
        mSchoolEdt.setLineGone();
        mStudentIdEdt.setLineGone();
        mAddressDetailEdt.setLineGone();
        mCollegeEdt.setLineGone();
        mProfessionEdt.setLineGone();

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
        mAddressDetailEdt.setLineGone();
        // The company address detail may wrap, shown as two lines.
        mAddressDetailEdt.getEditText().setSingleLine(false);
        mAddressDetailEdt.getEditText().setLines(2);

        mCompanyEdt.setTextHint(R.string.info_job_company_notice);
        mAddressDetailEdt.setTextHint(R.string.info_company_address_detail_notice);
        mTelEdt.setTextHint(R.string.info_job_tel_notice);
        mSchoolEdt.setTextHint(R.string.info_job_school_notice);
        mStudentIdEdt.setTextHint(R.string.info_job_student_id_notice);
        mCollegeEdt.setTextHint(R.string.info_edu_college_notice);
        mProfessionEdt.setTextHint(R.string.info_edu_profession_notice);

        mUser = mApplication.getCurrentUser();

        setData();
        // Without a record the pickers open with nothing preselected.
        if (myCredit == null) {
            myCredit = new MyCreditModel();
        }
        // The exit action asks for confirmation instead of finishing directly.
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });
    }

    private void setData() {
        // Text inputs are filled only when the stored value is non-empty, so their hints stay
        // visible otherwise. Each picker row gets both a label and a tag; if the option lookup
        // returns null the label can still show while the tag stays unset, and submission then
        // reports the row as unselected.
        if (myCredit != null) {
            if (myCredit.isWorking()) {
                mStatusText.setText("在职");
                mWorkerLayout.setVisibility(View.VISIBLE);
                mStudnetLayout.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(myCredit.getCompany_name())) {
                    mCompanyEdt.setText(myCredit.getCompany_name());
                }
                if (!TextUtils.isEmpty(myCredit.getCompany_address())) {
                    mAddressDetailEdt.setText(myCredit.getCompany_address());
                }
                if (!TextUtils.isEmpty(myCredit.getCompany_telephone())) {
                    mTelEdt.setText(myCredit.getCompany_telephone());
                }
                // The label joins the three names with spaces, and the tag carries the district
                // id, the same shape a CityActivity result has, so creditWorkInfo can send it as
                // company_district_id either way.
                if (!TextUtils.isEmpty(myCredit.getCompany_district_name())) {
                    mAddressText.setText(myCredit.getCompany_province_name() + " " + myCredit.getCompany_city_name() + " " + myCredit.getCompany_district_name());
                    BaseOptionsModel area = new BaseOptionsModel();
                    area.setName(mAddressText.getText().toString());
                    area.setId(Integer.valueOf(myCredit.getCompany_district_id()));
                    if (area != null) {
                        mAddressText.setTag(area);
                    }
                    // Keeps all three ids so the city picker opens on the stored area.
                    mCity = new CityModel();
                    mCity.setDistrict_id(myCredit.getCompany_district_id());
                    mCity.setCity_id(myCredit.getCompany_city_id());
                    mCity.setProvince_id(myCredit.getCompany_province_id());
                }

                // Ids of zero or less mean unset; set ids are resolved against the application's
                // option list for that type.
                if (myCredit.getOccupation() > 0) {
                    mJobText.setText(mApplication.getOptions(Constants.SELECT_TYPE_OCCUPATIONS, myCredit.getOccupation()));
                    BaseOptionsModel occupation = mApplication.getOptionsObject(Constants.SELECT_TYPE_OCCUPATIONS, myCredit.getOccupation());
                    if (occupation != null) {
                        mJobText.setTag(occupation);
                    }
                }
                if (myCredit.getPosition() > 0) {
                    mPostionText.setText(mApplication.getOptions(Constants.SELECT_TYPE_POSITIONS, myCredit.getPosition()));
                    BaseOptionsModel position = mApplication.getOptionsObject(Constants.SELECT_TYPE_POSITIONS, myCredit.getPosition());
                    if (position != null) {
                        mPostionText.setTag(position);
                    }
                }
                if (myCredit.getEducational_degree() > 0) {
                    mJobEduText.setText(mApplication.getOptions(Constants.SELECT_TYPE_WORKING_DEGREES, myCredit.getEducational_degree()));
                    BaseOptionsModel degree = mApplication.getOptionsObject(Constants.SELECT_TYPE_WORKING_DEGREES, myCredit.getEducational_degree());
                    if (degree != null) {
                        mJobEduText.setTag(degree);
                    }
                }
                if (myCredit.getHouse_type() > 0) {
                    mHouseTypeText.setText(mApplication.getOptions(Constants.SELECT_TYPE_HOUSE_TYPES, myCredit.getHouse_type()));
                    BaseOptionsModel houseType = mApplication.getOptionsObject(Constants.SELECT_TYPE_HOUSE_TYPES, myCredit.getHouse_type());
                    if (houseType != null) {
                        mHouseTypeText.setTag(houseType);
                    }
                }

            } else {
                mStatusText.setText("在读");
                mWorkerLayout.setVisibility(View.GONE);
                mStudnetLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(myCredit.getUniversity_name())) {
                    mSchoolEdt.setText(myCredit.getUniversity_name());
                }
                if (!TextUtils.isEmpty(myCredit.getStudent_id())) {
                    mStudentIdEdt.setText(myCredit.getStudent_id());
                }
                if (!TextUtils.isEmpty(myCredit.getCollege())) {
                    mCollegeEdt.setText(myCredit.getCollege());
                }
                if (!TextUtils.isEmpty(myCredit.getMajor())) {
                    mProfessionEdt.setText(myCredit.getMajor());
                }
                // The studying degree reads the same educational_degree field as the working
                // branch, but looks it up in the studying-degree list.
                if (myCredit.getEducational_degree() > 0) {
                    mStudentEduText.setText(mApplication.getOptions(Constants.SELECT_TYPE_STUDYING_DEGREES, myCredit.getEducational_degree()));
                    BaseOptionsModel degree = mApplication.getOptionsObject(Constants.SELECT_TYPE_STUDYING_DEGREES, myCredit.getEducational_degree());
                    if (degree != null) {
                        mStudentEduText.setTag(degree);
                    }
                }
                // The stored value holds year and month as digits: 201509 gives "2015" and "09",
                // shown as 2015年09月. It must have at least six digits for substring(4, 6). The tag
                // keeps the raw 201509, which is what is submitted if left unchanged.
                if (myCredit.getEnrollment_year() > 0) {
                    int enrollment_year = myCredit.getEnrollment_year();
                    String year = (enrollment_year + "").substring(0, 4);
                    String month = (enrollment_year + "").substring(4, 6);
                    mYearText.setText(year + "年" + month + "月");
                    BaseOptionsModel enrollment = new BaseOptionsModel();
                    enrollment.setId(myCredit.getEnrollment_year());
                    enrollment.setName(mYearText.getText().toString());
                    if (enrollment != null) {
                        mYearText.setTag(enrollment);
                    }
                }

                // A loaded student record always gets 是 or 否 here, so it passes the full-time
                // check in creditEducationInfo.
                if (myCredit.isFull_time()) {
                    mEduTypeText.setText("是");
                } else {
                    mEduTypeText.setText("否");
                }
                if (myCredit.getStudying_time() > 0) {
                    mEduYearText.setText(mApplication.getOptions(Constants.SELECT_TYPE_STUDYING_TIMES, myCredit.getStudying_time()));
                    BaseOptionsModel studyingTime = mApplication.getOptionsObject(Constants.SELECT_TYPE_STUDYING_TIMES, myCredit.getStudying_time());
                    if (studyingTime != null) {
                        mEduYearText.setTag(studyingTime);
                    }
                }
                // Same six-digit year-and-month format as the enrollment date.
                if (myCredit.getGraduation_year() > 0) {
                    int graduation_year = myCredit.getGraduation_year();
                    String year = (graduation_year + "").substring(0, 4);
                    String month = (graduation_year + "").substring(4, 6);
                    mGraduateText.setText(year + "年" + month + "月");
                    BaseOptionsModel graduation = new BaseOptionsModel();
                    graduation.setId(myCredit.getGraduation_year());
                    graduation.setName(mGraduateText.getText().toString());
                    if (graduation != null) {
                        mGraduateText.setTag(graduation);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_next_btn:
                // isShown is true only when the layout and all its ancestors are visible and
                // attached, so the hidden section is never submitted.
                if (mWorkerLayout.isShown()) {
                    creditWorkInfo();
                } else {
                    creditEducationInfo();
                }
                break;
            case R.id.info_job_status_layout:
                statusDialog();
                break;
            case R.id.info_profession_layout:
                // The preselection comes from myCredit rather than from the row's tag, so the
                // picker opens on the loaded value even after another choice was made this
                // session.
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_OCCUPATIONS, mApplication.getOptionsObject(Constants.SELECT_TYPE_OCCUPATIONS, myCredit.getOccupation()));
                break;
            case R.id.info_position_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_POSITIONS, mApplication.getOptionsObject(Constants.SELECT_TYPE_POSITIONS, myCredit.getPosition()));
                break;
            case R.id.info_company_address_layout:
                // mCity is null when the loaded record had no district, leaving the city picker
                // without a starting area.
                CityActivity.launchActivity(this, mCity);
                break;
            case R.id.info_house_type_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_HOUSE_TYPES, mApplication.getOptionsObject(Constants.SELECT_TYPE_HOUSE_TYPES, myCredit.getHouse_type()));
                break;
            case R.id.info_educational_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_WORKING_DEGREES, mApplication.getOptionsObject(Constants.SELECT_TYPE_WORKING_DEGREES, myCredit.getEducational_degree()));
                break;
            case R.id.info_student_edu_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_STUDYING_DEGREES, mApplication.getOptionsObject(Constants.SELECT_TYPE_STUDYING_DEGREES, myCredit.getEducational_degree()));
                break;
            case R.id.info_edu_type_layout:
                schoolTypeDialog();
                break;
            case R.id.info_edu_years_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_STUDYING_TIMES, mApplication.getOptionsObject(Constants.SELECT_TYPE_STUDYING_TIMES, myCredit.getStudying_time()));
                break;
            case R.id.info_job_year_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_ENROLLMENT, mApplication.getOptionsObject(Constants.SELECT_TYPE_ENROLLMENT, myCredit.getEnrollment_year()));
                break;
            case R.id.info_job_graduate_year_layout:
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_GRADUATION, mApplication.getOptionsObject(Constants.SELECT_TYPE_GRADUATION, myCredit.getGraduation_year()));
                break;
        }
    }

    private void statusDialog() {
        // Index 0 shows the working section, index 1 the studying section. Only visibility
        // changes: the hidden section keeps its entered text and tags, and switching back brings
        // them back.
        final String[] items = {"在职", "在读"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
        builder.show();
    }

    private void exitDialog() {
        // Not cancelable, so back or an outside tap cannot dismiss it. The positive button,
        // labelled cancel, only closes the dialog; the negative one, labelled exit, finishes the
        // activity without sending anything.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_exit_title);
        builder.setMessage(R.string.dialog_exit_content);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_exit_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(R.string.dialog_exit_exit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.create().show();
    }

    private void schoolTypeDialog() {
        // Only the label is set; creditEducationInfo compares that label with these same two
        // literals, so both places must use identical strings.
        final String[] items = {"是", "否"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEduTypeText.setText(items[which]);
            }
        });
        builder.show();
    }

    /**
     * These lifecycle overrides only defer to BaseActivity.
     */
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
     * 学历认证
     */
    private void creditEducationInfo() {
        // Checks the student section in a fixed order (degree, school, college, major, full-time,
        // length of study, student id, enrollment, graduation) and stops at the first gap with a
        // toast, so the user fixes one field at a time.
        BaseOptionsModel highest_degree = (BaseOptionsModel) mStudentEduText.getTag();
        if (highest_degree == null || highest_degree.getId() <= 0) {
            ShowToast.show(mContext, "请选择学历");
            return;
        }
        int degress = highest_degree.getId();

        if (TextUtils.isEmpty(mSchoolEdt.getContent().trim())) {
            ShowToast.show(mContext, "学校名称不能为空");
            return;
        }
        if (TextUtils.isEmpty(mCollegeEdt.getContent().trim())) {
            ShowToast.show(mContext, "院系名称不能为空");
            return;
        }
        if (TextUtils.isEmpty(mProfessionEdt.getContent().trim())) {
            ShowToast.show(mContext, "专业名称不能为空");
            return;
        }
        boolean isFull;
        // Full-time comes from the dialog text, not a tag; any other label, such as the layout's
        // initial text when no record was loaded, blocks submission.
        if ("是".equals(mEduTypeText.getText().toString())) {
            isFull = true;
        } else if ("否".equals(mEduTypeText.getText().toString())) {
            isFull = false;
        } else {
            ShowToast.show(mContext, "请选择全日制");
            return;
        }
        // The study length must come from a tag with a positive id, set either by setData or by a
        // picker result.
        BaseOptionsModel study_years = (BaseOptionsModel) mEduYearText.getTag();
        if (study_years == null || study_years.getId() <= 0) {
            ShowToast.show(mContext, "请选择学制");
            return;
        }
        int study_time = study_years.getId();

        if (TextUtils.isEmpty(mStudentIdEdt.getContent().trim())) {
            ShowToast.show(mContext, "学号不能为空");
            return;
        }

        // Enrollment and graduation ids are sent as they are, in the six-digit year-and-month form
        // when they come from the loaded record.
        BaseOptionsModel enrollment_years = (BaseOptionsModel) mYearText.getTag();
        if (enrollment_years == null || enrollment_years.getId() <= 0) {
            ShowToast.show(mContext, "请选择入学年份");
            return;
        }
        int enrollment_year = enrollment_years.getId();

        BaseOptionsModel graduation_years = (BaseOptionsModel) mGraduateText.getTag();
        if (graduation_years == null || graduation_years.getId() <= 0) {
            ShowToast.show(mContext, "请选择毕业年份");
            return;
        }
        int graduation_year = graduation_years.getId();


        // Sends the token, the typed strings and the chosen ids. The reply is parsed with
        // ParseTool.parseBase: success closes the screen, any other status is mapped to a toast by
        // CodeError, and a transport failure shows a generic retry toast. On failure the screen
        // stays open so the user can try again.
        Request<String> request = HttpApi.getInstance().creditEducationInfo(mUser.getToken(), mSchoolEdt.getContent(), mCollegeEdt.getContent(), mProfessionEdt
                .getContent(), degress, enrollment_year, mStudentIdEdt.getContent(), isFull, graduation_year, study_time, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel model = ParseTool.parseBase(response);
                if (model.isSuccess()) {
                    finish();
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
        // Nothing is sent until the request is added to the shared queue; Volley delivers both
        // callbacks on the main thread, so finish and the toasts run there.
        FenqiApplication.getQueue(mContext).add(request);
    }

    /**
     * 工作认证
     */
    private void creditWorkInfo() {
        // Checks the working section in order (occupation, position, employer, address area,
        // address detail, phone, housing, degree) and stops at the first gap with a toast.
        BaseOptionsModel occupations = (BaseOptionsModel) mJobText.getTag();
        if (occupations == null || occupations.getId() <= 0) {
            ShowToast.show(mContext, "请选择职业");
            return;
        }
        int occupation = occupations.getId();

        BaseOptionsModel positions = (BaseOptionsModel) mPostionText.getTag();
        if (positions == null || positions.getId() <= 0) {
            ShowToast.show(mContext, "请选择职位");
            return;
        }
        int position = positions.getId();
        if (TextUtils.isEmpty(mCompanyEdt.getContent().trim())) {
            ShowToast.show(mContext, "工作单位名称不能为空");
            return;
        }
        // The area tag comes from setData or from a CityActivity result; its id becomes
        // company_district_id in the request.
        BaseOptionsModel area = (BaseOptionsModel) mAddressText.getTag();
        if (area == null || area.getId() <= 0) {
            ShowToast.show(mContext, "请选择单位地址");
            return;
        }
        int company_district_id = area.getId();
        if (TextUtils.isEmpty(mAddressDetailEdt.getContent().trim())) {
            ShowToast.show(mContext, "公司地址详情不能为空");
            return;
        }
        if (TextUtils.isEmpty(mTelEdt.getContent().trim())) {
            ShowToast.show(mContext, "工作电话不能为空");
            return;
        }

        BaseOptionsModel house_types = (BaseOptionsModel) mHouseTypeText.getTag();
        if (house_types == null || house_types.getId() <= 0) {
            ShowToast.show(mContext, "请选择住所类型");
            return;
        }
        int house_type = house_types.getId();

        BaseOptionsModel educations = (BaseOptionsModel) mJobEduText.getTag();
        if (educations == null || educations.getId() <= 0) {
            ShowToast.show(mContext, "请选择学历");
            return;
        }
        int degree = educations.getId();

        // Same reply handling as the education request: close on success, status toast otherwise,
        // retry toast on transport failure.
        Request<String> request = HttpApi.getInstance().creditWorkInfo(mUser.getToken(), occupation, position, mCompanyEdt.getContent(), mTelEdt
                .getContent(), company_district_id, mAddressDetailEdt.getContent(), house_type, degree, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel model = ParseTool.parseBase(response);
                if (model.isSuccess()) {
                    finish();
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
        FenqiApplication.getQueue(mContext).add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent, as when a picker is left without choosing, changes nothing.
        if (data == null) return;
        // Both pickers' request codes are accepted, and the field to update is chosen by the type
        // extra, not by the request code. Text and tag are set together so the label and the
        // submitted id always match.
        if ((resultCode == RESULT_OK && requestCode == SelectActivity.TO_SELECT_TYPE) || (resultCode == RESULT_OK && requestCode == CityActivity.TO_SELECT_TYPE)) {
            type = data.getIntExtra("extra_intent_type", -1);
            mSelectOption = (BaseOptionsModel) data.getSerializableExtra("extra_intent_select_OPTIONS");
            // A result without an option leaves every field as it was; an unknown type reaches the
            // default case and is ignored.
            if (mSelectOption != null) {
                switch (type) {
                    case Constants.SELECT_TYPE_OCCUPATIONS:// 职业
                        mJobText.setText(mSelectOption.getName());
                        mJobText.setTag(mSelectOption);
                        break;
                    case Constants.SELECT_TYPE_POSITIONS:// 职位
                        mPostionText.setText(mSelectOption.getName());
                        mPostionText.setTag(mSelectOption);
                        break;
                    case Constants.SELECT_TYPE_HOUSE_TYPES:// 住所类型
                        mHouseTypeText.setText(mSelectOption.getName());
                        mHouseTypeText.setTag(mSelectOption);
                        break;
                    case Constants.SELECT_TYPE_WORKING_DEGREES:// 工作学历
                        mJobEduText.setText(mSelectOption.getName());
                        mJobEduText.setTag(mSelectOption);
                        break;
                    case Constants.SELECT_TYPE_STUDYING_DEGREES:// 学生学历
                        mStudentEduText.setText(mSelectOption.getName());
                        mStudentEduText.setTag(mSelectOption);
                        break;
                    case Constants.SELECT_TYPE_STUDYING_TIMES:// 学制
                        mEduYearText.setText(mSelectOption.getName());
                        mEduYearText.setTag(mSelectOption);
                        break;
                    case Constants.SELECT_TYPE_ENROLLMENT:// 入学年份
                        mYearText.setText(mSelectOption.getName());
                        mYearText.setTag(mSelectOption);
                        break;
                    case Constants.SELECT_TYPE_GRADUATION:// 毕业年份
                        mGraduateText.setText(mSelectOption.getName());
                        mGraduateText.setTag(mSelectOption);
                        break;
                    // The city picker's result replaces the area tag, and its id is what
                    // creditWorkInfo then submits.
                    case Constants.SELECT_TYPE_CITY:// 单位地址
                        mAddressText.setText(mSelectOption.getName());
                        mAddressText.setTag(mSelectOption);
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
