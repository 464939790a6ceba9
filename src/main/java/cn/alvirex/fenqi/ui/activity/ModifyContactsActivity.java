/*
 * Reuses the contacts form of its parent to edit saved contacts. It prefills name, phone and
 * relation from the MyCreditModel passed by launchActivity, and closes itself once the parent
 * reports a save. It also swaps in its own layout.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.model.BaseOptionsModel;
import cn.alvirex.fenqi.model.MyCreditModel;

/**
 * 修改紧急联系人：显示已保存的联系人，保存成功后关闭。没有资料时是一张空表。
 */
public class ModifyContactsActivity extends ContactsActivity {

    private static final String EXTRA_INTENT_MY_CREDIT = "extra_intent_my_credit";

    public static void launchActivity(Context context, MyCreditModel myCredit) {
        Intent intent = new Intent(context, ModifyContactsActivity.class);
        intent.putExtra(EXTRA_INTENT_MY_CREDIT, myCredit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyCreditModel myCredit = (MyCreditModel) getIntent().getSerializableExtra(EXTRA_INTENT_MY_CREDIT);
        // Without the extra the form stays empty. Empty fields in the model are likewise skipped,
        // leaving what the form shows.
        if (myCredit != null) {
            if (!TextUtils.isEmpty(myCredit.getContact_name())) {
                mNameEdt.setText(myCredit.getContact_name());
            }
            if (!TextUtils.isEmpty(myCredit.getContact_mobile())) {
                mPhoneEdt.setText(myCredit.getContact_mobile());
            }
            // The relation is looked up among the loaded options by the saved value. When options
            // are not loaded or nothing matches, the relation text stays untouched.
            BaseOptionsModel relation = mApplication.getOptions() == null ? null
                    : mApplication.getOptionsObject(Constants.SELECT_TYPE_CONTACT_RELATIONS, myCredit.getContact_relation());
            if (relation != null) {
                mRelationText.setText(relation.getName());
                // The matched option object is kept as the tag, alongside its visible name.
                mRelationText.setTag(relation);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_contacts;
    }

    @Override
    protected void onSaved() {
        finish();
    }
}
