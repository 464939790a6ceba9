/*
 * Shows the outcome of a refund request for the order passed in the launch intent: the paid
 * amount, the refund application time and a fixed refund destination. The activity registers
 * itself with ActivityManage when created and removes itself when destroyed, and its back text
 * clears ActivityManage before finishing.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.manage.ActivityManage;
import cn.alvirex.fenqi.model.OrderModel;
import cn.alvirex.fenqi.utils.DateTimeTools;

public class RefundSuccessActivity extends BaseActivity {

    private static final String EXTRA_INTENT_MODEL = "extra_intent_model";

    /**
     * 退款金额
     */
    private TextView mMoneyText;
    /**
     * 退款到账
     */
    private TextView mAccountText;
    /**
     * 需要时间
     */
    private TextView mTimeText;
    /**
     * 返回
     */
    private TextView mBackText;

    /**
     * The OrderModel is passed as a Serializable extra under EXTRA_INTENT_MODEL, and onCreate
     * reads it back with the same key.
     */
    public static void launchActivity(Context context, OrderModel model){
        Intent intent = new Intent(context, RefundSuccessActivity.class);
        intent.putExtra(EXTRA_INTENT_MODEL, model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_refund_success);
        setRightGone();
        setActivityTitle(R.string.order_refund_title);
        ActivityManage.push(this);

        mMoneyText = (TextView) findViewById(R.id.order_refund_count_text);
        mAccountText = (TextView) findViewById(R.id.order_refund_account_text);
        mTimeText = (TextView) findViewById(R.id.order_require_time_text);
        mBackText = (TextView) findViewById(R.id.order_back_text);

        mBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityManage.clean runs before finish, so this screen is still registered at
                // that moment; onDestroy pops it afterwards.
                ActivityManage.clean();
                finish();
            }
        });

        OrderModel model = (OrderModel) getIntent().getSerializableExtra(EXTRA_INTENT_MODEL);
        // When the intent carries no model, the three text views keep whatever the layout gives
        // them.
        if(model != null){
            // Concatenating with an empty string makes this call the CharSequence overload of
            // setText.
            mMoneyText.setText(model.getPay_amount() + "");
            mTimeText.setText(DateTimeTools.formatDateSimpleTime(model.getApply_refund_at()));
            mAccountText.setText("原路返回");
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
}
