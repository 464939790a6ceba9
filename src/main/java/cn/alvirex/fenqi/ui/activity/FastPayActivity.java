/*
 * Shows a trade's amount together with the first bound card's bank name, last four digits and
 * logo. Pressing the button hands that card's mobile number and the trade to
 * FastPaySMSVerifyActivity. The trade arrives as a serializable extra from launchActivity. The
 * activity registers itself with ActivityManage in onCreate and removes itself in onDestroy.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.manage.ActivityManage;
import cn.alvirex.fenqi.model.TradeModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.utils.ShowToast;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FastPayActivity extends BaseActivity {

    private static final String EXTRA_INTENT_TRADE = "extra_intent_trade";

    private TextView mMoneyText;
    private TextView mBankText;
    private ImageView mIcon;
    private Button mBtn;
    private UserModel mUser;
    private TradeModel mTrade;
    private String mPhoneNumber;

    public static void launchActivity(Context context, TradeModel trade) {
        Intent intent = new Intent(context, FastPayActivity.class);
        intent.putExtra(EXTRA_INTENT_TRADE, trade);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_fast_pay_layout);
        mMoneyText = (TextView) findViewById(R.id.order_pay_count_text);
        mBankText = (TextView) findViewById(R.id.order_pay_bank_text);
        mIcon = (ImageView) findViewById(R.id.pay_bank_icon_image);
        mBtn = (Button) findViewById(R.id.pay_submit_btn);
        setRightGone();
        // Paired with ActivityManage.pop in onDestroy, so the manager holds this instance only
        // while it is alive.
        ActivityManage.push(this);
        mTrade = (TradeModel) getIntent().getSerializableExtra(EXTRA_INTENT_TRADE);
        // Without a trade only a toast is shown and the button gets no listener, so pressing it
        // does nothing.
        if (mTrade == null) {
            ShowToast.show(mContext, "请求出错，请退回重试");
        } else {
            mMoneyText.setText("¥" + mTrade.getMoney());
            // Only the first card protocol is used. With none, the bank text and icon keep their
            // layout defaults and mPhoneNumber stays null, and that null is then passed on to the
            // SMS step.
            if (mTrade.getCard_protocols() != null && mTrade.getCard_protocols().size() > 0) {
                mPhoneNumber = mTrade.getCard_protocols().get(0).getCard_mobile();
                mBankText.setText(mTrade.getCard_protocols().get(0).getBank().getName() + "(" + mTrade.getCard_protocols().get(0).getCard_number_last4() + ")");
                ImageLoader.getInstance().displayImage(mTrade.getCard_protocols().get(0).getBank().getLogo(), mIcon);
            }
            mBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FastPaySMSVerifyActivity.launchActivity(mContext, mPhoneNumber, mTrade);
                }
            });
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
}
