/*
 * Edits the user's bank card details and submits them once a card binding has succeeded for
 * exactly the number, phone and bank now entered. Fields start from the MyCreditModel passed in;
 * the bank comes from BankListActivity and the binding result from BindBankActivity, both returned
 * through onActivityResult. Starting a binding records the card number, phone and bank id and
 * clears the bound flag, and creditBankInfo compares those recorded values with the current ones
 * before sending the form with the user's token. A successful save closes the screen, and the
 * title's right button asks for confirmation before leaving.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.Activity;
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
import cn.alvirex.fenqi.model.MyCreditModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ModifyBankCardActivity extends BaseActivity implements View.OnClickListener {

    private static String EXTRA_INTENT_MY_CREDIT = "extra_intent_my_credit";
    private LinearLayout mBankLayout;
    private LinearLayout mBindBankLayout;
    private TextView mBankText;
    private TextView mBindBankText;
    private ClearEditText mPersonEdt;
    private ClearEditText mNumberEdt;
    private ClearEditText mBankNameEdt;
    private ClearEditText mPhoneEdt;
    private Button mNextBtn;
    private UserModel mUser;
    /**
     * -1 means no bank chosen. creditBankInfo rejects only negative ids, while starting a binding
     * needs an id above zero.
     */
    private int mSelectBankId = -1;
    /**
     * The bank id the current binding belongs to, compared with mSelectBankId on save. It is set
     * from the credit record passed in and again each time binding is started.
     */
    private int mBoundBankId;
    /**
     * True only while a binding has succeeded and no newer one has been started, or when the
     * loaded record was already verified; creditBankInfo refuses to save while it is false.
     */
    private boolean isBindSuccess = false;
    private LoadingView mLoading;
    private MyCreditModel myCredit;
    /**
     * Card number and phone as of the last binding start, or as loaded from the credit record.
     * Without a record they stay null until a binding is started; creditBankInfo reads them only
     * after the isBindSuccess check has passed.
     */
    private String mCardNumber;
    private String mPhoneNumber;

    public static void launchActivity(Context context, MyCreditModel myCredit) {
        Intent intent = new Intent(context, ModifyBankCardActivity.class);
        intent.putExtra(EXTRA_INTENT_MY_CREDIT, myCredit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_modify_bank_card);

        mBankLayout = (LinearLayout) findViewById(R.id.info_bank_layout);
        mBindBankLayout = (LinearLayout) findViewById(R.id.info_bind_bank_layout);
        mBankText = (TextView) findViewById(R.id.info_bank_text);
        mBindBankText = (TextView) findViewById(R.id.info_bind_bank_text);
        mPersonEdt = (ClearEditText) findViewById(R.id.info_bank_man_edt);
        mNumberEdt = (ClearEditText) findViewById(R.id.info_bank_card_number_edt);
        mBankNameEdt = (ClearEditText) findViewById(R.id.info_bank_name_edt);
        mPhoneEdt = (ClearEditText) findViewById(R.id.info_bank_phone_edt);
        mNextBtn = (Button) findViewById(R.id.info_next_btn);
        mLoading = (LoadingView) findViewById(R.id.loading);

        // May be null when launched without a record; then every field starts empty and the bank
        // stays unselected.
        myCredit = (MyCreditModel) getIntent().getSerializableExtra(EXTRA_INTENT_MY_CREDIT);

        setTitleRightTextType(true);
        setRightText(R.string.title_exit);

        mPersonEdt.setImageIconVisible(View.GONE);
        mNumberEdt.setImageIconVisible(View.GONE);
        mBankNameEdt.setImageIconVisible(View.GONE);
        mPhoneEdt.setImageIconVisible(View.GONE);

        mPersonEdt.setLineGone();
        mNumberEdt.setLineGone();
        mBankNameEdt.setLineGone();
        mPhoneEdt.setLineGone();


        mBankLayout.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mBindBankLayout.setOnClickListener(this);

        mUser = mApplication.getCurrentUser();

        mPersonEdt.setTextHint(R.string.info_bank_man_notice);
        mNumberEdt.setTextHint(R.string.info_bank_card_number_notice);
        mBankNameEdt.setTextHint(R.string.info_bank_name_notice);
        mPhoneEdt.setTextHint(R.string.info_bank_phone_notice);

        if (myCredit != null) {

            if (!TextUtils.isEmpty(myCredit.getCard_owner())) {
                mPersonEdt.setText(myCredit.getCard_owner());
            }

            if (!TextUtils.isEmpty(myCredit.getCard_number())) {
                mNumberEdt.setText(myCredit.getCard_number());
            }

            if (!TextUtils.isEmpty(myCredit.getDeposit_bank())) {
                mBankNameEdt.setText(myCredit.getDeposit_bank());
            }

            if (!TextUtils.isEmpty(myCredit.getCard_mobile())) {
                mPhoneEdt.setText(myCredit.getCard_mobile());
            }

            // Only a named bank changes the label; the next block sets both ids for any non-null
            // bank, named or not.
            if (myCredit.getCard_bank() != null && !TextUtils.isEmpty(myCredit.getCard_bank().getName())) {
                mBankText.setText(myCredit.getCard_bank().getName());
                mSelectBankId = myCredit.getCard_bank().getId();
            }

            if (myCredit.getCard_bank() != null) {
                mSelectBankId = myCredit.getCard_bank().getId();
                mBoundBankId = mSelectBankId;
            }

            // A record that is already verified counts as bound, with the loaded number, phone and
            // bank as the recorded snapshot, so the form can be saved unchanged without binding
            // again.
            isBindSuccess = myCredit.isCard_protocol_verify();
            if (isBindSuccess) {
                mBindBankText.setText(mNumberEdt.getContent() + "（已绑定）");
            }

            mCardNumber = mNumberEdt.getContent();
            mPhoneNumber = mPhoneEdt.getContent();
        }

        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.info_bank_layout:
                // Passes the current selection; the chosen bank comes back in onActivityResult.
                BankListActivity.launchActivity(this, mSelectBankId);
                break;
            case R.id.info_bind_bank_layout:
                // Taken before the checks, so the snapshot updates even when the bind page is not
                // opened; the earlier binding no longer counts until this one succeeds.
                mCardNumber = mNumberEdt.getContent();
                mPhoneNumber = mPhoneEdt.getContent();
                mBoundBankId = mSelectBankId;
                isBindSuccess = false;
                if (!TextUtils.isEmpty(mPhoneEdt.getContent()) && !TextUtils.isEmpty(mNumberEdt.getContent()) && mSelectBankId > 0) {
                    // The uid is turned into a string by concatenation; the bind page's outcome
                    // comes back in onActivityResult.
                    BindBankActivity.launchActivity(this, Constants.getUrlBindBank(mPhoneEdt.getContent(), mNumberEdt.getContent(), mUser.getUid() + "", mSelectBankId), "绑定银行卡");
                } else {
                    ShowToast.show(mContext, "请先完善银行卡信息");
                }
                break;
            case R.id.info_next_btn:
                creditBankInfo();
                break;
            default:
                break;
        }
    }

    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_exit_title);
        builder.setMessage(R.string.dialog_exit_content);
        // Not cancelable, so only the two buttons close it: the positive button only dismisses,
        // and the negative one closes the screen.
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

        // request 1: bank chosen from the bank list; request 2: result of the card binding page
        if (resultCode == Activity.RESULT_OK && requestCode == BankListActivity.TO_SELECT_BANK) {
            // A missing id extra becomes 0.
            mSelectBankId = data.getIntExtra("extra_intent_bank_id", 0);
            String bankName = data.getStringExtra("extra_intent_bank_name");
            if (!TextUtils.isEmpty(bankName)) {
                mBankText.setText(bankName);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == BindBankActivity.BIND_BANK_CARD) {
            // Only RESULT_OK reaches here; any other result leaves isBindSuccess false, as set
            // when the binding was started.
            isBindSuccess = data.getBooleanExtra("extra_intent_bind_result", false);
            // The selection goes back to the bank recorded when binding was started.
            mSelectBankId = mBoundBankId;
            if (isBindSuccess) {
                mBindBankText.setText(mNumberEdt.getContent() + "（已绑定）");
                mBindBankText.setTextColor(getResources().getColor(R.color.tab_bar_text_color));
            } else {
                mBindBankText.setText("绑定失败，请重试");
                mBindBankText.setTextColor(getResources().getColor(R.color.ymj_red_color));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void creditBankInfo() {
        // Checks run in order, and the first failure shows its toast and stops. Emptiness is
        // tested on trimmed text, but the snapshot comparisons and the request use the untrimmed
        // text. Example: a binding with phone A succeeds, then the phone is edited to B; every
        // earlier check passes and isBindSuccess is true, but the phone comparison stops the save
        // until a new binding is started.
        if (TextUtils.isEmpty(mPersonEdt.getContent().trim())) {
            ShowToast.show(mContext, "请输入持卡人姓名");
        } else if (TextUtils.isEmpty(mNumberEdt.getContent().trim())) {
            ShowToast.show(mContext, "请输入银行卡号");
        } else if (mSelectBankId < 0) {
            ShowToast.show(mContext, "请选择银行");
        } else if (TextUtils.isEmpty(mBankNameEdt.getContent().trim())) {
            ShowToast.show(mContext, "请选择开户行");
        } else if (TextUtils.isEmpty(mPhoneEdt.getContent().trim())) {
            ShowToast.show(mContext, "请填写预留手机号");
        } else if (!isBindSuccess) {
            ShowToast.show(mContext, "请先绑定银行卡");
        } else if (!mPhoneNumber.equals(mPhoneEdt.getContent())) {
            ShowToast.show(mContext, "手机号修改请重新绑定");
        } else if (!mCardNumber.equals(mNumberEdt.getContent()) || mBoundBankId != mSelectBankId) {
            // Reached when the card number or the bank id differs from what was recorded when the
            // binding was started.
            ShowToast.show(mContext, "银行卡修改请重新绑定");
        } else {

            showLoading();

            // The loading view stays visible until one of the two listeners hides it.
            Request<String> request = HttpApi.getInstance().creditBankCardInfo(
                    mUser.getToken(),
                    mPersonEdt.getContent(),
                    mNumberEdt.getContent(),
                    mSelectBankId,
                    mBankNameEdt.getContent(),
                    mPhoneEdt.getContent(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hiddenLoading();
                            BaseModel model = ParseTool.parseBase(response);
                            // Success closes the screen. A failed status shows the toast CodeError
                            // maps it to, and a network error only hides the loading view, leaving
                            // the form as it was.
                            if (model.isSuccess()) {
                                finish();
                            } else {
                                CodeError.errorToast(mContext, model.getStatus());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hiddenLoading();
                        }
                    });

            FenqiApplication.getQueue(mContext).add(request);
        }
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
