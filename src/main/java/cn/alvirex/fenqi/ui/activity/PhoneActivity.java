/*
 * Shows the phone-carrier verification step of the credit flow. The status passed in the launching
 * intent sets the first label: 1 shows passed, 2 shows expired, and any other value keeps the
 * layout's defaults. Tapping the phone row opens CarrieroperatorActivity, and a positive result
 * under its IDENTIFICATION code sets status to 1. The finish button goes ahead only when status is
 * 1. On the first pass it opens InfoFinishActivity and cleans ActivityManage before finishing.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.manage.ActivityManage;
import cn.alvirex.fenqi.ui.view.LoadingView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.tencent.stat.StatService;

import java.util.Properties;

public class PhoneActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout mPhoneLayout;
    private TextView mPhoneText;
    private TextView mPhoneNoticeText;
    private Button mFinishBtn;
    private LoadingView mLoading;
    private boolean isOK = false;
    /**
     * One key serves two purposes: it carries the int status in the launching intent and the
     * boolean verification result in the intent returned from CarrieroperatorActivity.
     */
    public static final String EXTRA_INTENT_IDENTIFICATION = "EXTRA_INTENT_Identification";
    public static final String EXTRA_INTENT_FIRST = "extra_intent_first";
    /**
     * Set to -1 when the extra is missing. Only the value 1 lets the finish button go ahead.
     */
    private int status;
    private boolean isFirst = false;

    public static void launchActivity(Context context,int status,boolean isFirst){
        Intent intent = new Intent(context, PhoneActivity.class);
        intent.putExtra(EXTRA_INTENT_IDENTIFICATION,status);
        intent.putExtra(EXTRA_INTENT_FIRST,isFirst);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_phone_layout);

        mPhoneLayout = (LinearLayout) findViewById(R.id.info_phone_layout);
        mPhoneText = (TextView)findViewById(R.id.info_phone_text);
        mPhoneNoticeText = (TextView)findViewById(R.id.info_phone_notice_text);
        mFinishBtn = (Button) findViewById(R.id.info_finish_btn);
        mLoading = (LoadingView)findViewById(R.id.loading);
        setTitleRightTextType(true);
        setRightText(R.string.title_exit);
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });
        mPhoneLayout.setOnClickListener(this);
        mFinishBtn.setOnClickListener(this);

        // Status 1 and status 2 both hide the notice text and change only the label. Any other
        // value leaves the view as the layout defines it.
        status = getIntent().getIntExtra(EXTRA_INTENT_IDENTIFICATION,-1);
        isFirst = getIntent().getBooleanExtra(EXTRA_INTENT_FIRST,false);
        switch (status){
            case 1:
                mPhoneNoticeText.setVisibility(View.GONE);
                mPhoneText.setText("认证通过");
                break;
            case 2:
                mPhoneNoticeText.setVisibility(View.GONE);
                mPhoneText.setText("已过期");
                break;
        }

        Properties prop = new Properties();
        prop.setProperty("fifth", "credit_fifth");
        StatService.trackCustomKVEvent(mContext, "credit_fifth", prop);

        ActivityManage.push(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.info_finish_btn:
                // On the first pass, InfoFinishActivity is launched before ActivityManage.clean()
                // runs, and then this activity finishes as well. On later visits it just finishes
                // and returns to the caller.
                if(status == 1){
                    if(isFirst){
                        InfoFinishActivity.launchActivity(mContext);
                        ActivityManage.clean();
                    }
                    finish();
                }else{
                    ShowToast.show(mContext,"您还没有完成认证");
                }

                break;
            case R.id.info_phone_layout:
                // The verification result comes back through onActivityResult under
                // CarrieroperatorActivity.IDENTIFICATION.
                CarrieroperatorActivity.launchActivity(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManage.pop(this);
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
     * Same non-cancellable confirmation as the other steps: cancel closes the dialog, and exit
     * finishes only this activity.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK under IDENTIFICATION. A false flag leaves status and the label
        // untouched, so an expired state (status 2) stays as it was.
        if(resultCode == RESULT_OK && requestCode == CarrieroperatorActivity.IDENTIFICATION){
            boolean isOk = data.getBooleanExtra(EXTRA_INTENT_IDENTIFICATION,false);
            if(isOk){
                mPhoneNoticeText.setVisibility(View.GONE);
                mPhoneText.setText("认证通过");
                status = 1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
