/*
 * Feeds an ExpandableListView of monthly bills: each group row is bound from one BillsModel in
 * mList, and its children from the BillsContentModel entries in that model's list. Both row
 * builders reuse recycled views through holder objects kept in the view tag, split the amount
 * string into a whole part and a fraction part, and reset the text colors before picking a status
 * text. The group row asks the list view given to the constructor whether it is expanded, and each
 * child row reads its parent group's time status as well as its own bill status.
 */
package cn.alvirex.fenqi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.model.BillsContentModel;
import cn.alvirex.fenqi.model.BillsModel;
import cn.alvirex.fenqi.utils.Slog;
import cn.alvirex.fenqi.utils.TextTools;

import java.util.List;

public class AccountAdapter extends BaseExpandableListAdapter{
	
	private Context mContext;
	private List<BillsModel> mList;
	/**
	 * Queried on every group bind to pick the expand or collapse icon, so it must be the list this
	 * adapter is set on.
	 */
	private ExpandableListView listView;
	
	/**
	 * The list reference is kept as given, so later changes to it appear after
	 * notifyDataSetChanged.
	 */
	public AccountAdapter(Context context,List<BillsModel> list,ExpandableListView listView){
		mContext = context;
		mList = list;
		this.listView = listView;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's getList() must be non-null, since its size is read directly.
		return mList.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so child ids repeat from one group to the next.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Slog.e("TAG", "groupPosition is: "+groupPosition);
		GroupViewHolder holder;
		// A view is inflated only when there is nothing to recycle; its holder goes into the tag
		// so a reused view skips the findViewById lookups.
		if(convertView == null){
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_expand_title, null);
			holder.monthText = (TextView) convertView.findViewById(R.id.account_month_text);
			holder.moneyText = (TextView) convertView.findViewById(R.id.account_money_text);
			holder.yearText = (TextView) convertView.findViewById(R.id.account_year_text);
			holder.noticeText = (TextView) convertView.findViewById(R.id.account_text);
			holder.iconText = (TextView) convertView.findViewById(R.id.account_money_icon_text);
			holder.floatText = (TextView) convertView.findViewById(R.id.account_money_float_text);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.account_icon_image);
			holder.moneyLayout = (LinearLayout) convertView.findViewById(R.id.account_layout);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder) convertView.getTag();
		}
		// A null model leaves every text as the recycled view last had it; only the icon is
		// updated.
		BillsModel model = mList.get(groupPosition);
		if(listView.isGroupExpanded(groupPosition)){
			holder.iconImage.setImageResource(R.drawable.icon_sec_expand);
		}else{
			holder.iconImage.setImageResource(R.drawable.icon_sec_collapse);
		}
		if(model != null){
			holder.monthText.setText(model.getMonth() + "月");
			holder.yearText.setText(model.getYear() + "年");
			String money = model.getRemain_amount();
			Slog.e("TAG", "money:: " + money);
			if(!TextUtils.isEmpty(money)){
				//2215.00
				if(money.contains(".")){
					// Splits the amount into whole and fractional parts for separate fields, e.g.
					// "2215.00" shows "2215" and ".00", and "2215." shows "2215" and ".00". A value
					// made only of dots splits to an empty array, so it is shown whole with ".00"
					// appended.
					String[] parts = money.split("\\.");
					if(parts.length > 0){
						holder.moneyText.setText(parts[0]);
						holder.floatText.setText("." + (parts.length > 1 ? parts[1] : "00"));
					}else{
						holder.moneyText.setText(money);
						holder.floatText.setText(".00");
					}
				}else{
					holder.moneyText.setText(money);
					holder.floatText.setText(".00");
				}
			}
			// The four texts are first reset to black, so a recycled overdue row loses its
			// highlight. Time status 1 shows the no-bill text.
			holder.iconText.setTextColor(mContext.getResources().getColor(R.color.ymj_black));
			holder.noticeText.setTextColor(mContext.getResources().getColor(R.color.ymj_black));
			holder.moneyText.setTextColor(mContext.getResources().getColor(R.color.ymj_black));
			holder.floatText.setTextColor(mContext.getResources().getColor(R.color.ymj_black));
			// Time status 1 wins over overdue days. Otherwise overdue days below 1 show the
			// surplus text, and for example 3 days shows "逾期3天" with all four texts in the notice
			// color.
			if(model.getTime_status() == 1){
				holder.noticeText.setText(R.string.account_no_bill);
			}else{
				if(model.getOverdue_days() < 1){
					holder.noticeText.setText(R.string.account_surplus);
				}else{
					holder.noticeText.setText("逾期"+model.getOverdue_days()+"天");
					holder.iconText.setTextColor(mContext.getResources().getColor(R.color.ymj_notice_bg));
					holder.noticeText.setTextColor(mContext.getResources().getColor(R.color.ymj_notice_bg));
					holder.moneyText.setTextColor(mContext.getResources().getColor(R.color.ymj_notice_bg));
					holder.floatText.setTextColor(mContext.getResources().getColor(R.color.ymj_notice_bg));
				}
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Children are bound from the same mList as their group, so groupPosition indexes both
		// lists.
		Slog.e("TAG", "childPosition is: "+childPosition);
		ChildViewHolder holder;
		if(convertView == null){
			holder = new ChildViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_child, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.account_title_text);
			holder.moneyText = (TextView) convertView.findViewById(R.id.account_money_text);
			holder.noticeText = (TextView) convertView.findViewById(R.id.account_notice_text);
			holder.iconText = (TextView) convertView.findViewById(R.id.account_money_icon_text);
			holder.floatText = (TextView) convertView.findViewById(R.id.account_money_float_text);
			convertView.setTag(holder);
		}else{
			holder = (ChildViewHolder) convertView.getTag();
		}
		BillsContentModel model = mList.get(groupPosition).getList().get(childPosition);
		if(model != null){
			// For example period 2 of 12 for a product named "Phone" shows "[2/12]Phone";
			// getInstallment() must be non-null.
			holder.titleText.setText("[" + model.getCurrent_period()+"/"+model.getPeriod_number()+"]"+model.getInstallment().getProduct_name());
			//2215.00
			String money = model.getRemain_amount();
			
			if(!TextUtils.isEmpty(money)){
				if(money.contains(".")){
					String[] parts = money.split("\\.");
					if(parts.length > 0){
						holder.moneyText.setText(parts[0]);
						holder.floatText.setText("." + (parts.length > 1 ? parts[1] : "00"));
					}else{
						holder.moneyText.setText(money);
						holder.floatText.setText(".00");
					}
				}else{
					holder.moneyText.setText(money);
					holder.floatText.setText(".00");
				}
			}
			holder.iconText.setTextColor(mContext.getResources().getColor(R.color.ymj_black));
			holder.noticeText.setTextColor(mContext.getResources().getColor(R.color.ymj_black));
			holder.moneyText.setTextColor(mContext.getResources().getColor(R.color.ymj_black));
			holder.floatText.setTextColor(mContext.getResources().getColor(R.color.ymj_black));
			// The group's time status is checked first, so in a no-bill month every child shows
			// the no-bill text whatever its own bill status.
			if(mList.get(groupPosition).getTime_status() == 1){
				holder.noticeText.setText(R.string.account_no_bill);
			}else{
				// A status outside these five cases leaves the notice text as the recycled row
				// last had it.
				switch (model.getBill_status()) {
				case Constants.BILLS_STATUS_NORMAL_NO_PAY:
					holder.noticeText.setText(R.string.bills_status_normal_no_pay);
					// repay_date is compared with currentTimeMillis, so it is read as epoch
					// milliseconds; the difference is divided by 86,400,000 and truncated toward
					// zero, so 3.5 days left gives 3 and half a day past due gives 0.
					int day = (int) ((model.getRepay_date()-System.currentTimeMillis())/(1000*60*60*24));
					holder.noticeText.setText("还剩"+day+"天");
					// A past repay date gives a negative count, which also falls under 5 and is
					// highlighted.
					if(day <= 5){
						// The number starts at index 2, after the two-character prefix, so "还剩3天"
						// colors index 2 to 3 and "还剩-2天" colors "-2".
						int length = (""+day).length();
						TextTools.difColorText(holder.noticeText, mContext.getResources().getColor(R.color.ymj_notice_bg), 2, length+2);
					}
					break;
				case Constants.BILLS_STATUS_TIME_OUT_NO_PAY:
					holder.noticeText.setText("逾期"+model.getOverdue_days()+"天");
					holder.iconText.setTextColor(mContext.getResources().getColor(R.color.ymj_notice_bg));
					holder.noticeText.setTextColor(mContext.getResources().getColor(R.color.ymj_notice_bg));
					holder.moneyText.setTextColor(mContext.getResources().getColor(R.color.ymj_notice_bg));
					holder.floatText.setTextColor(mContext.getResources().getColor(R.color.ymj_notice_bg));
					// Overdue rows show the total amount instead of the remaining amount, split
					// the same way.
					money = model.getTotal_amount();
					if(!TextUtils.isEmpty(money)){
						if(money.contains(".")){
							String[] parts = money.split("\\.");
							if(parts.length > 0){
								holder.moneyText.setText(parts[0]);
								holder.floatText.setText("." + (parts.length > 1 ? parts[1] : "00"));
							}else{
								holder.moneyText.setText(money);
								holder.floatText.setText(".00");
							}
						}else{
							holder.moneyText.setText(money);
							holder.floatText.setText(".00");
						}
					}
					break;
				case Constants.BILLS_STATUS_CURRENT_PAY:
					holder.noticeText.setText(R.string.bills_status_current_pay);
					break;
				case Constants.BILLS_STATUS_AHEAD_FINISH_PAY:
					holder.noticeText.setText(R.string.bills_status_ahead_finish_pay);
					break;
				case Constants.BILLS_STATUS_NORMAL_FINISH_PAY:
					holder.noticeText.setText(R.string.bills_status_normal_finish_pay);
					break;
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	class GroupViewHolder{
		private TextView monthText,moneyText,yearText,noticeText,iconText,floatText;
		private ImageView iconImage;
		private LinearLayout moneyLayout;
	}
	
	class ChildViewHolder{
		private TextView titleText,moneyText,noticeText,iconText,floatText;
	}
}
