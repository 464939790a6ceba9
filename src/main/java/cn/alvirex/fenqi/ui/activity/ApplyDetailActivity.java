/*
 * Shows one installment application as the server currently holds it, and lets the user pick a
 * period plan and start paying the down payment online. Only the id is taken from the launching
 * model. Every shown value comes from a fresh request made in each onResume. That answer and the
 * answer to choosing a plan both go through mInstallmentListener, which replaces mModel and
 * redraws everything through setData. The plan grid reads mModel directly, so it stays empty until
 * the first answer arrives. Paying asks the server for a trade and hands it to FastPayActivity.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.InstallmentModel;
import cn.alvirex.fenqi.model.PeriodPlanModel;
import cn.alvirex.fenqi.model.TradeModel;
import cn.alvirex.fenqi.utils.DateTimeTools;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

/**
 * One installment application: what was asked, its status, and once approved the approved amount,
 * the period plans (one of which the user picks while the down payment is unpaid), the down
 * payment's state, which is paid online through a trade and FastPayActivity, and the loan account.
 */
public class ApplyDetailActivity extends BaseActivity {

    /**
     * Intent key under which launchActivity puts the serializable installment that onCreate reads
     * back.
     */
    private static final String EXTRA_INTENT_INSTALLMENT = "extra_intent_installment";

    /**
     * The only value kept from the launching model; it is sent with every load, plan choice and
     * trade request.
     */
    private int mId;
    /**
     * Null until the first successful load, then replaced whole by each successful answer in
     * mInstallmentListener and never edited in place.
     */
    private InstallmentModel mModel;
    /**
     * Has no list of its own: it reads mModel each time the grid redraws, so notifyDataSetChanged
     * after mModel changes is enough.
     */
    private PlanAdapter mPlanAdapter = new PlanAdapter();

    public static void launchActivity(Context context, InstallmentModel model) {
        Intent intent = new Intent(context, ApplyDetailActivity.class);
        intent.putExtra(EXTRA_INTENT_INSTALLMENT, model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_apply_detail);
        setRightGone();
        setActivityTitle(R.string.title_apply_detail);
        // launchActivity always puts this extra, and onCreate needs it because it calls getId on
        // the result straight away.
        mId = ((InstallmentModel) getIntent().getSerializableExtra(EXTRA_INTENT_INSTALLMENT)).getId();

        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(mPlanAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has items only after mModel has loaded, so mModel is set here. A tap is
                // ignored unless the plan is still open. The position indexes the same
                // period_plans list the adapter draws.
                if (isPlanOpen()) {
                    selectPlan(mModel.getPeriod_plans().get(position));
                }
            }
        });
        findViewById(R.id.apply_pay_online_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestTrade itself refuses to go on while no plan has been chosen.
                requestTrade();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown as the server has it now: the down payment may have been paid on the screens this
        // one opened.
        Request<String> request = HttpApi.getInstance().requestInstallment(mApplication.getCurrentUser().getToken(), "" + mId,
                mInstallmentListener, mErrorListener);
        // Volley delivers the answer on the main thread, where mInstallmentListener redraws the
        // screen.
        FenqiApplication.getQueue(mContext).add(request);
    }

    /** Approved, not lent yet and the down payment unpaid: the plan can still be chosen and paid. */
    private boolean isPlanOpen() {
        return mModel.getInstallment_status() == Constants.INSTALLMENT_STATUS_APPLY_SUCCESS
                && mModel.getDownpayment_status() == Constants.DOWN_PAYMENT_STATUS_NO_PAY;
    }

    private void setData() {
        // The status and down-payment values index the label arrays directly. For example, status
        // 1 shows the second label, and a value outside 0 to 4 shows empty text instead of
        // throwing.
        int status = mModel.getInstallment_status();
        text(R.id.apply_project_name_text, mModel.getProduct_name());
        text(R.id.apply_project_money_text, "¥" + mModel.getTotal_amount());
        text(R.id.apply_project_deadline_text, mModel.getPeriod_number() + "期");
        text(R.id.apply_time_text, DateTimeTools.formatDateSimpleTime(mModel.getCreated_at()));
        String[] labels = {"申请中", "申请成功", "申请失败", "放款中", "放款成功"};
        text(R.id.apply_status_text, status >= 0 && status < labels.length ? labels[status] : "");

        // Each block's fields are filled even while the block is hidden, so a later answer only
        // has to change visibility.
        show(R.id.apply_fail_reason_layout, status == Constants.INSTALLMENT_STATUS_APPLY_FAIL);
        text(R.id.apply_fail_reason_text, mModel.getFailed_reason());

        // The approval block shows for every status except applying and failed, which covers
        // approval and both lending states.
        show(R.id.apply_success_layout, status != Constants.INSTALLMENT_STATUS_APPLYING && status != Constants.INSTALLMENT_STATUS_APPLY_FAIL);
        text(R.id.apply_credit_money_text, "¥" + mModel.getApproved_amount());
        text(R.id.apply_credit_number_text, mModel.getApproved_period_number() + "期");
        text(R.id.apply_divide_money_text, "¥" + mModel.getApproved_downpayment());
        // Redraws the grid from the new mModel, so the highlighted cell follows the server's
        // selected plan id.
        mPlanAdapter.notifyDataSetChanged();

        // A selected plan id of zero or less means no plan has been chosen yet, so the chosen-plan
        // row stays hidden.
        show(R.id.apply_select_layout, mModel.getSelected_period_plan_id() > 0);
        text(R.id.apply_divide_select_text, mModel.getSelected_period_number() + "期 × ¥" + mModel.getSelected_period_amount());
        text(R.id.apply_select_first_text, "¥" + mModel.getFirst_period_amount());

        String[] downpayment = {"未支付", "已在线支付", "已到店支付"};
        int paid = mModel.getDownpayment_status();
        text(R.id.apply_divide_first_pay_text, paid >= 0 && paid < downpayment.length ? downpayment[paid] : "");
        // The pay button uses the same condition as the grid tap, so paying is offered only while
        // the plan can still change.
        show(R.id.apply_pay_online_layout, isPlanOpen());

        show(R.id.apply_get_money_layout, status == Constants.INSTALLMENT_STATUS_LOANING || status == Constants.INSTALLMENT_STATUS_LOAN_SUCCESS);
        text(R.id.apply_get_money_text, mModel.getLoan_identity());
    }

    /**
     * Every id passed here must be a TextView in the layout set in onCreate, or the cast fails.
     */
    private void text(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private void show(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The answer of loading the installment and of choosing a plan: the installment as the server now has it. */
    private Response.Listener<String> mInstallmentListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // On a failed envelope, the server status becomes a toast and the screen keeps showing
            // the previous data.
            BaseModel model = ParseTool.parseBase(response);
            if (model.isSuccess()) {
                mModel = new Gson().fromJson(model.getData(), InstallmentModel.class);
                setData();
            } else {
                CodeError.errorToast(mContext, model.getStatus());
            }
        }
    };

    /**
     * Shared by the load, plan-choice and trade requests; it only shows a toast and leaves mModel
     * as it was.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ShowToast.show(mContext, "网络请求异常");
        }
    };

    /**
     * The server records the choice and answers with the whole installment, which
     * mInstallmentListener redraws. Nothing changes on screen until that answer arrives.
     */
    private void selectPlan(PeriodPlanModel plan) {
        Request<String> request = HttpApi.getInstance().selectPeriodPlan(mApplication.getCurrentUser().getToken(), "" + mId, "" + plan.getId(),
                mInstallmentListener, mErrorListener);
        FenqiApplication.getQueue(mContext).add(request);
    }

    /** Makes the trade that pays the down payment, then opens the fast payment with it. */
    private void requestTrade() {
        // A selected plan id of zero or less means no plan is chosen. The notice asks for one and
        // no request is sent.
        if (mModel.getSelected_period_plan_id() <= 0) {
            ShowToast.show(mContext, R.string.apply_divide_notice);
            return;
        }
        Request<String> request = HttpApi.getInstance().downpaymentTrade(mApplication.getCurrentUser().getToken(), "" + mId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        BaseModel model = ParseTool.parseBase(response);
                        // A trade is parsed only from a successful envelope; any other case falls
                        // to the status toast.
                        TradeModel trade = model.isSuccess() ? ParseTool.parseTrade(model.getData()) : null;
                        if (trade != null) {
                            FastPayActivity.launchActivity(mContext, trade);
                        } else {
                            CodeError.errorToast(mContext, model.getStatus());
                        }
                    }
                }, mErrorListener);
        FenqiApplication.getQueue(mContext).add(request);
    }

    /** The period plans, the chosen one marked. */
    private class PlanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero before the first load or when the plan list is missing, which also
            // keeps getView and the grid tap from reading a null list.
            return mModel == null || mModel.getPeriod_plans() == null ? 0 : mModel.getPeriod_plans().size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is returned; the grid tap reads the plan from mModel by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates a new cell only when the grid has no recycled one to reuse.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_apply_gridview, parent, false);
            }
            PeriodPlanModel plan = mModel.getPeriod_plans().get(position);
            ((TextView) convertView.findViewById(R.id.apply_select_month_text)).setText(plan.getPeriod_number() + "期");
            ((TextView) convertView.findViewById(R.id.apply_select_money_text)).setText("¥" + plan.getPeriod_amount() + "/期");
            // The background is set on every bind, because a recycled cell may still carry the
            // highlight of another plan.
            convertView.setBackgroundColor(getResources().getColor(plan.getId() == mModel.getSelected_period_plan_id()
                    ? R.color.golden_text : R.color.ymj_white));
            return convertView;
        }
    }
}
