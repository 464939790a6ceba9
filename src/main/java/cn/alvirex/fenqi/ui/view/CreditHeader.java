/*
 * Shows five credit verification steps as icons and opens the editing screen for a step when its
 * row is tapped. setData stores the step model and picks an on or off icon for each of the first
 * four steps, plus one of three icons for the fifth. setMyCredit supplies a separate record that
 * is passed to four of the edit screens. The header is the single click listener for all five rows
 * and dispatches on the view id.
 */
package cn.alvirex.fenqi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.model.CreditModel;
import cn.alvirex.fenqi.model.MyCreditModel;
import cn.alvirex.fenqi.ui.activity.ModifyBankCardActivity;
import cn.alvirex.fenqi.ui.activity.ModifyContactsActivity;
import cn.alvirex.fenqi.ui.activity.ModifyJobInfoActivity;
import cn.alvirex.fenqi.ui.activity.ModifyPersonalInfoActivity;
import cn.alvirex.fenqi.ui.activity.PhoneActivity;

/**
 * 认证头部
 */
public class CreditHeader extends FrameLayout implements View.OnClickListener {

    private TextView mDetailText;                               //点击查看详情
    private TextView mEmptyText;                                //马上去认证
    private ImageView mPersonalImage;                           //个人资料图标
    private ImageView mEduImage;                                //工作信息图标
    private ImageView mBankImage;                               //绑定银行卡图标
    private ImageView mContactsImage;                           //紧急联系人图标
    private ImageView mPhoneImage;                              //手机身份信息图标
    /**
     * Rows wrapping each icon; these rows, not the images, get the click listener.
     */
    private LinearLayout mPersonalLayout;
    private LinearLayout mEduLayout;
    private LinearLayout mBankLayout;
    private LinearLayout mContactsLayout;
    private LinearLayout mPhoneLayout;

    /**
     * Last non-null model from setData; the phone row tap reads its fifth step status.
     */
    private CreditModel model;
    /**
     * Passed unchanged to the four edit screens; it stays null until setMyCredit is called.
     */
    private MyCreditModel mMyCredit;

    public CreditHeader(Context context) {
        super(context);
        init();
    }

    public CreditHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CreditHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_credit_header, this, true);

        mDetailText = (TextView) findViewById(R.id.detail_text);
        mEmptyText = (TextView) findViewById(R.id.header_empty_text);

        mPersonalImage = (ImageView) findViewById(R.id.icon_personal_image);
        mEduImage = (ImageView) findViewById(R.id.icon_work_image);
        mBankImage = (ImageView) findViewById(R.id.icon_bank_image);
        mContactsImage = (ImageView) findViewById(R.id.icon_contacts_image);
        mPhoneImage = (ImageView) findViewById(R.id.icon_phone_image);
        mPersonalLayout = (LinearLayout) findViewById(R.id.icon_personal_layout);
        mEduLayout = (LinearLayout) findViewById(R.id.icon_work_layout);
        mBankLayout = (LinearLayout) findViewById(R.id.icon_bank_layout);
        mContactsLayout = (LinearLayout) findViewById(R.id.icon_contacts_layout);
        mPhoneLayout = (LinearLayout) findViewById(R.id.icon_phone_layout);
        mPersonalLayout.setOnClickListener(this);
        mEduLayout.setOnClickListener(this);
        mBankLayout.setOnClickListener(this);
        mContactsLayout.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_personal_layout:
                // Each row maps to one screen. Four of them receive mMyCredit, while the phone row
                // receives the fifth step status and false.
                ModifyPersonalInfoActivity.launchActivity(getContext(), mMyCredit);
                break;

            case R.id.icon_work_layout:
                ModifyJobInfoActivity.launchActivity(getContext(), mMyCredit);
                break;

            case R.id.icon_bank_layout:
                ModifyBankCardActivity.launchActivity(getContext(), mMyCredit);
                break;

            case R.id.icon_contacts_layout:
                ModifyContactsActivity.launchActivity(getContext(), mMyCredit);
                break;

            case R.id.icon_phone_layout:
                // Needs an earlier setData call with a non-null model; otherwise model is still
                // null here.
                PhoneActivity.launchActivity(getContext(), model.getStep5_status(), false);
                break;
        }
    }

    public void setData(CreditModel model, boolean isEmpty) {
        // isEmpty only toggles the prompt text; the icons are still updated from the model below.
        if (isEmpty) {
            mEmptyText.setVisibility(VISIBLE);
        } else {
            mEmptyText.setVisibility(GONE);
        }
        // A null model leaves the stored model and every icon as they were.
        if (model != null) {
            this.model = model;
            if (model.isStep1_finished()) {
                mPersonalImage.setImageResource(R.drawable.icon_personal);
            } else {
                mPersonalImage.setImageResource(R.drawable.icon_personal_off);
            }
            if (model.isStep2_finished()) {
                mEduImage.setImageResource(R.drawable.icon_status_work);
            } else {
                mEduImage.setImageResource(R.drawable.icon_status_work_off);
            }
            if (model.isStep3_finished()) {
                mBankImage.setImageResource(R.drawable.icon_bank);
            } else {
                mBankImage.setImageResource(R.drawable.icon_bank_off);
            }
            if (model.isStep4_finished()) {
                mContactsImage.setImageResource(R.drawable.icon_contacts);
            } else {
                mContactsImage.setImageResource(R.drawable.icon_contacts_off);
            }

            // For example, status 2 shows icon_identity_out. Any value other than 0, 1 or 2 keeps
            // the previous phone icon.
            switch (model.getStep5_status()) {
                case 0:
                    mPhoneImage.setImageResource(R.drawable.icon_identity_off);
                    break;

                case 1:
                    mPhoneImage.setImageResource(R.drawable.icon_identity);
                    break;
                case 2:
                    mPhoneImage.setImageResource(R.drawable.icon_identity_out);
                    break;
            }
        }
    }

    /**
     * Only stored for later taps; no icon changes here.
     */
    public void setMyCredit(MyCreditModel model) {
        mMyCredit = model;
    }
}
