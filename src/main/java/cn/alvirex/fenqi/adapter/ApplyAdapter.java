/*
 * Shows installment applications in a ListView, one InstallmentModel per row, with product name,
 * creation date, amount, period count and a status label. The amount goes through the same
 * whole/fraction split as the bill lists. The status decides the label and its color, and for the
 * loaning and loan-success states it also replaces the period count with the selected count and
 * the amount with the approved amount, overriding what the split wrote.
 */
package cn.alvirex.fenqi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.model.InstallmentModel;
import cn.alvirex.fenqi.utils.DateTimeTools;
import cn.alvirex.fenqi.utils.Slog;

import java.util.ArrayList;
import java.util.List;

public class ApplyAdapter extends BaseAdapter {

	/**
	 * The empty list is replaced by the one given to the constructor.
	 */
	private List<InstallmentModel> mDataList = new ArrayList<InstallmentModel>();
	private Context mContext;
	
	public ApplyAdapter(Context context,List<InstallmentModel> list){
		mContext = context;
		mDataList = list;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Slog.e("TAG", "position: "+position);
		ViewHolder holder;
		// The holder is kept in the tag so a recycled row reuses the looked-up views.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_apply_list, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.project_name_text);
			holder.moneyText = (TextView) convertView.findViewById(R.id.money_text);
			holder.dateText = (TextView) convertView.findViewById(R.id.project_date_text);
			holder.monthText = (TextView) convertView.findViewById(R.id.month_text);
			holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
			holder.moneyFloatText = (TextView) convertView.findViewById(R.id.money_float_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		InstallmentModel model = mDataList.get(position);
		if(model != null){
			holder.nameText.setText(model.getProduct_name());
			// created_at is handed to DateTimeTools.formatDateSimpleTime for the date text.
			holder.dateText.setText(DateTimeTools.formatDateSimpleTime(model.getCreated_at()));
			String money = model.getTotal_amount();
			Slog.e("TAG", "money:: " + money);
			if(!TextUtils.isEmpty(money)){
				// a recycled row may still have the fraction hidden
				holder.moneyFloatText.setVisibility(View.VISIBLE);
				//2215.00
				if(money.contains(".")){
					// Same whole/fraction split as the bill lists, except an all-zero or missing
					// fraction is hidden. "2215.00" and "2215." show "2215" alone, and "2215.50"
					// shows "2215" with ".50".
					// Integer.valueOf needs the fraction to be digits only.
					String[] parts = money.split("\\.");
					if(parts.length > 0){
						holder.moneyText.setText(parts[0]);
						if(parts.length < 2 || Integer.valueOf(parts[1])<1){
							holder.moneyFloatText.setVisibility(View.INVISIBLE);
						}else{
							holder.moneyFloatText.setText("." + parts[1]);
						}
					}else{
						holder.moneyText.setText(money);
						// A value made only of dots splits to nothing, so it shows whole with
						// ".00".
						holder.moneyFloatText.setText(".00");
					}
				}else{
					holder.moneyText.setText(money);
					// An amount without a dot, such as "2215", shows no fraction.
					holder.moneyFloatText.setVisibility(View.INVISIBLE);
				}
			}
			holder.monthText.setText(""+model.getPeriod_number());
			// The color is reset to gold on every bind because only the failure case turns it red.
			holder.statusText.setTextColor(mContext.getResources().getColor(R.color.golden_text));
			// A status outside these five cases keeps the status text the recycled row last had.
			switch (model.getInstallment_status()) {
			case Constants.INSTALLMENT_STATUS_APPLYING:
				holder.statusText.setText("申请中");
				break;
			case Constants.INSTALLMENT_STATUS_APPLY_SUCCESS:
				holder.statusText.setText("申请成功");
				break;
			case Constants.INSTALLMENT_STATUS_APPLY_FAIL:
				holder.statusText.setText("申请失败");
				holder.statusText.setTextColor(mContext.getResources().getColor(R.color.ymj_red_color));
				break;
			case Constants.INSTALLMENT_STATUS_LOANING:
				holder.statusText.setText("放款中");
				// For these two states the selected period count replaces the one set above, and a
				// non-empty approved amount replaces the whole amount with the fraction hidden, so
				// "3000" shows as "3000" alone.
				holder.monthText.setText(""+model.getSelected_period_number());
				if(!TextUtils.isEmpty(model.getApproved_amount())){
					holder.moneyText.setText(model.getApproved_amount());
					holder.moneyFloatText.setVisibility(View.INVISIBLE);
				}
				break;
			case Constants.INSTALLMENT_STATUS_LOAN_SUCCESS:
				holder.statusText.setText("放款成功");
				holder.monthText.setText(""+model.getSelected_period_number());
				if(!TextUtils.isEmpty(model.getApproved_amount())){
					holder.moneyText.setText(model.getApproved_amount());
					holder.moneyFloatText.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView nameText,moneyText,moneyFloatText,dateText,monthText,statusText;
	}
}
