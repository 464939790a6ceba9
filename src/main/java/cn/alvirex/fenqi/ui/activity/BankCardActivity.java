/*
 * Collects the card holder, card number, bank, opening branch and reserved phone number, has the
 * user bind the card in BindBankActivity, then posts the details and moves on to ContactsActivity.
 * Binding records the phone, card number and bank id in effect at launch. creditBankInfo() refuses
 * to submit unless a bind succeeded and those three values are unchanged. The bank choice and the
 * bind outcome arrive through onActivityResult. The activity registers with ActivityManage on
 * create and removes itself on destroy, and the title's right text opens an exit confirmation.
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
import cn.alvirex.fenqi.manage.ActivityManage;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.ui.view.ClearEditText;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.stat.StatService;

import java.util.Properties;

public class BankCardActivity extends BaseActivity implements View.OnClickListener{
  private LinearLayout mBankLayout;
  private LinearLayout mBindBankLayout;
  private TextView mBankText;
  private TextView mBindBankText;
  private Button mNextBtn;

  private ClearEditText mPersonEdt;
  private ClearEditText mNumberEdt;
  private ClearEditText mBankNameEdt;
  private ClearEditText mPhoneEdt;
  private UserModel mUser;

  /**
   * Id returned by BankListActivity; it is 0 until a bank is picked and is also 0 when the extra
   * is missing. Binding requires a value above 0.
   */
  private int mSelectBankId;
  /**
   * True only after BindBankActivity reports success; each new bind launch resets it to false
   * first.
   */
  private boolean isBindSuccess = false;
  /**
   * Together with mPhoneNumber and mCardNumber, a snapshot taken at the latest bind launch;
   * submission compares the current form against it.
   */
  private int mBoundBankId;
  private String mPhoneNumber;
  private String mCardNumber;

  private LoadingView mLoading;

  public static void launchActivity(Context context) {
    Intent intent = new Intent(context, BankCardActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.activity_bank_card);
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

    mPersonEdt.setTextHint(R.string.info_bank_man_notice);
    mNumberEdt.setTextHint(R.string.info_bank_card_number_notice);
    mBankNameEdt.setTextHint(R.string.info_bank_name_notice);
    mPhoneEdt.setTextHint(R.string.info_bank_phone_notice);

    mBankLayout.setOnClickListener(this);
    mNextBtn.setOnClickListener(this);
    mBindBankLayout.setOnClickListener(this);
    mUser = mApplication.getCurrentUser();
    setRightClick(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        exitDialog();
      }
    });
    Properties prop = new Properties();
    prop.setProperty("third", "register_third");
    StatService.trackCustomKVEvent(mContext, "register_third", prop);
    // Pushed so ActivityManage tracks this screen; onDestroy pops it.
    ActivityManage.push(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.info_bank_layout:
        // Passes -1 to BankListActivity; the chosen bank comes back under TO_SELECT_BANK.
        BankListActivity.launchActivity(this, -1);
        break;
      case R.id.info_bind_bank_layout:
        // remember what is bound now so later edits can be detected; an earlier binding no longer
        // counts until this one succeeds
        mCardNumber = mNumberEdt.getContent();
        mPhoneNumber = mPhoneEdt.getContent();
        mBoundBankId = mSelectBankId;
        isBindSuccess = false;
        // A bank id of 0 or less means no bank was chosen, so the bind page is not opened and a
        // toast asks for the card details.
        if(TextUtils.isEmpty(mPhoneNumber) || TextUtils.isEmpty(mCardNumber) || mSelectBankId <= 0){
          ShowToast.show(mContext, "请先完善银行卡信息");
        }else {
          // The bind page URL is built from the phone number, card number, user id and bank id, so
          // the snapshot taken above matches what is bound.
          BindBankActivity.launchActivity(this, Constants.getUrlBindBank(mPhoneEdt.getContent(), mNumberEdt.getContent(),
                  ""+mUser.getUid(), mSelectBankId), "绑定银行卡");
        }
        break;
      case R.id.info_next_btn:
        creditBankInfo();
        break;
      default:
        break;
    }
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
    ActivityManage.pop(this);
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if(resultCode == Activity.RESULT_OK && requestCode == BankListActivity.TO_SELECT_BANK){
      // A missing id extra yields 0; the label changes only when a non-empty name is returned, so
      // an old name can remain on screen.
      mSelectBankId = data.getIntExtra("extra_intent_bank_id", 0);
      String bankName = data.getStringExtra("extra_intent_bank_name");
      if(!TextUtils.isEmpty(bankName)){
        mBankText.setText(bankName);
      }
    }else if(resultCode == Activity.RESULT_OK && requestCode == BindBankActivity.BIND_BANK_CARD){
      // A missing result extra counts as failure.
      isBindSuccess = data.getBooleanExtra("extra_intent_bind_result", false);
      // Restores the id captured when the bind was launched. The mBoundBankId check at submit then
      // compares against the bank that was actually bound.
      mSelectBankId = mBoundBankId;
      if(isBindSuccess){
        mBindBankText.setText(mNumberEdt.getContent()+"（已绑定）");
        mBindBankText.setTextColor(getResources().getColor(R.color.tab_bar_text_color));
      }else{
        mBindBankText.setText("绑定失败，请重试");
        mBindBankText.setTextColor(getResources().getColor(R.color.ymj_red_color));
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void creditBankInfo(){
    // Emptiness checks trim whitespace, but the later comparisons with the bind snapshot use the
    // raw text, so even a trailing space added to the card number after binding requires a new
    // bind.
    if(TextUtils.isEmpty(mPersonEdt.getContent().trim())){
      ShowToast.show(mContext, "请输入持卡人姓名");
    }else if(TextUtils.isEmpty(mNumberEdt.getContent().trim())){
      ShowToast.show(mContext, "请输入银行卡号");
    }else if(mSelectBankId <0){
      ShowToast.show(mContext, "请选择银行");
    }else if(TextUtils.isEmpty(mBankNameEdt.getContent().trim())){
      ShowToast.show(mContext, "请选择开户行");
    }else if(TextUtils.isEmpty(mPhoneEdt.getContent().trim())){
      ShowToast.show(mContext, "请填写预留手机号");
    }else if(!isBindSuccess){
      ShowToast.show(mContext, "请先绑定银行卡");
    }else if(!mPhoneNumber.equals(mPhoneEdt.getContent())){
      ShowToast.show(mContext, "手机号修改请重新绑定");
    }else if(!mCardNumber.equals(mNumberEdt.getContent()) || mBoundBankId != mSelectBankId){
      ShowToast.show(mContext, "银行卡修改请重新绑定");
    }else{
      showLoading();
      // The bank id is sent as an int, and the loading view stays up until either callback runs.
      Request<String> request = HttpApi.getInstance().creditBankCardInfo(mUser.getToken(), mPersonEdt.getContent(),
              mNumberEdt.getContent(), mSelectBankId, mBankNameEdt.getContent(), mPhoneEdt.getContent(),
              new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                  hiddenLoading();
                  BaseModel model = ParseTool.parseBase(response);
                  if(model.isSuccess()){
                    // On success the next step, ContactsActivity, is opened; this activity is not
                    // finished, so it stays in the ActivityManage stack.
                    ContactsActivity.launchActivity(mContext);
                  }else {
                    CodeError.errorToast(mContext, model.getStatus());
                  }
                }
              }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // A network error only hides the loading view and shows no message.
          hiddenLoading();

        }
      });
      FenqiApplication.getQueue(mContext).add(request);
    }
  }

  private void showLoading(){
    mLoading.setVisibility(View.VISIBLE);
    mLoading.startAnimation();
  }

  private void hiddenLoading(){
    mLoading.stopLoading();
    mLoading.setVisibility(View.GONE);
  }

  /**
   * The positive button, labelled with the cancel string, just closes the dialog, and the negative
   * one, labelled exit, finishes this activity. The dialog cannot be cancelled otherwise, so one
   * of the two must be chosen.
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
