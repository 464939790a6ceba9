/*
 * Collects an emergency contact's name, phone and relation, checks them locally, sends them with
 * the user's token, and on success moves on through onSaved. The relation is picked in
 * SelectActivity and comes back through onActivityResult, which stores the chosen option as the
 * relation text's tag. creditContactsInfo reads that tag, not the visible text. The loading view
 * is shown while the request runs, and both of its listeners hide it. getLayoutId and onSaved are
 * protected, so a subclass can reuse the same form with another layout or a different next step.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 紧急联系人认证（第四步）：联系人姓名、手机号和关系（选项类型 11），提交后进入手机认证。
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Protected so a subclass can use them; any layout returned by getLayoutId must contain the
     * ids looked up in onCreate.
     */
    protected ClearEditText mNameEdt, mPhoneEdt;
    protected TextView mRelationText;
    private LoadingView mLoading;

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, ContactsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId is called during onCreate, so an override must not rely on fields set later.
        setContentLayout(getLayoutId());
        mNameEdt = (ClearEditText) findViewById(R.id.info_contacts_edt);
        mPhoneEdt = (ClearEditText) findViewById(R.id.info_contacts_phone_edt);
        mRelationText = (TextView) findViewById(R.id.info_contact_relations_text);
        mLoading = (LoadingView) findViewById(R.id.loading);
        LinearLayout relationLayout = (LinearLayout) findViewById(R.id.info_contact_relations_layout);
        Button nextBtn = (Button) findViewById(R.id.info_next_btn);

        // The title bar's right item is shown as an exit text that opens a confirmation dialog
        // instead of closing at once.
        setTitleRightTextType(true);
        setRightText(R.string.title_exit);
        mNameEdt.setImageIconVisible(View.GONE);
        mPhoneEdt.setImageIconVisible(View.GONE);
        mNameEdt.setLineGone();
        mPhoneEdt.setLineGone();
        mNameEdt.setTextHint(R.string.info_contacts_name_notice);
        mPhoneEdt.setTextHint(R.string.info_contacts_phone_notice);
        // The phone field is checked only for being non-empty; its format is left to the server.
        mPhoneEdt.setInputType(InputType.TYPE_CLASS_PHONE);

        relationLayout.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });
        // Registered with ActivityManage for the activity's whole life; the pop in onDestroy is
        // the matching step.
        ActivityManage.push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManage.pop(this);
    }

    protected int getLayoutId() {
        return R.layout.activity_contacts;
    }

    /**
     * 保存成功：首次认证进入第五步手机认证
     */
    protected void onSaved() {
        // This screen is not finished here, so it stays beneath the next step.
        PhoneActivity.launchActivity(mContext, 0, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_contact_relations_layout:
                // The current tag, which is null before any choice, is passed as the option to
                // preselect.
                SelectActivity.launchActivity(this, Constants.SELECT_TYPE_CONTACT_RELATIONS, (BaseOptionsModel) mRelationText.getTag());
                break;
            case R.id.info_next_btn:
                creditContactsInfo();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful answer from the select screen that carries data is used; cancelling
        // keeps the previous choice.
        if (resultCode == RESULT_OK && requestCode == SelectActivity.TO_SELECT_TYPE && data != null) {
            BaseOptionsModel option = (BaseOptionsModel) data.getSerializableExtra(SelectActivity.EXTRA_INTENT_SELECT_OPTIONS);
            if (option != null) {
                mRelationText.setText(option.getName());
                // The tag, not the text, is what creditContactsInfo sends, so both must be set
                // together.
                mRelationText.setTag(option);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void creditContactsInfo() {
        BaseOptionsModel relation = (BaseOptionsModel) mRelationText.getTag();
        // The checks run in order: name, then phone, then relation. The first failure shows its
        // toast and no request is sent. Whitespace-only input counts as empty, and the trimmed
        // values are what gets sent.
        if (TextUtils.isEmpty(mNameEdt.getContent().trim())) {
            ShowToast.show(mContext, "请填写联系人姓名");
        } else if (TextUtils.isEmpty(mPhoneEdt.getContent().trim())) {
            ShowToast.show(mContext, "请填写联系人手机号");
        } else if (relation == null || relation.getId() <= 0) {
            ShowToast.show(mContext, "请选择与联系人关系");
        } else {
            // Shown before the request is queued; both the success and the error listener hide it
            // again.
            mLoading.setVisibility(View.VISIBLE);
            mLoading.startAnimation();
            Request<String> request = HttpApi.getInstance().creditContactsInfo(mApplication.getCurrentUser().getToken(),
                    mNameEdt.getContent().trim(), mPhoneEdt.getContent().trim(), relation.getId(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hiddenLoading();
                            BaseModel model = ParseTool.parseBase(response);
                            if (model.isSuccess()) {
                                // On failure the screen stays open with the form filled in, so the
                                // user can retry.
                                onSaved();
                            } else {
                                CodeError.errorToast(mContext, model.getStatus());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hiddenLoading();
                            ShowToast.show(mContext, "请求错误，请稍候重试");
                        }
                    });
            FenqiApplication.getQueue(mContext).add(request);
        }
    }

    private void hiddenLoading() {
        mLoading.stopLoading();
        mLoading.setVisibility(View.GONE);
    }

    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_exit_title);
        builder.setMessage(R.string.dialog_exit_content);
        // Back and outside taps cannot dismiss the dialog, so the user must press one of its two
        // buttons.
        builder.setCancelable(false);
        // The positive button carries the cancel label and only closes the dialog. The negative
        // button carries the exit label and finishes this screen.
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
