/*
 * Lists the coupons that can be applied to an order. The coupon whose id equals the id passed to
 * the constructor gets a selected icon and every other row an unselected icon. Rows are inflated
 * once and their views cached in a ViewHolder tag for reuse.
 */
package cn.alvirex.fenqi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.model.CouponModel;
import cn.alvirex.fenqi.utils.DateTimeTools;

import java.util.ArrayList;
import java.util.List;

	public class OrderCouponAdapter extends BaseAdapter{
		private List<CouponModel> mDataList;
		private Context mContext;
		/**
		 * Set only in the constructor; no method here changes it, so showing a different selection
		 * takes a new adapter.
		 */
		private long selectedID;
		
		public OrderCouponAdapter(Context mContext,List<CouponModel> dataList,long id) {
			this.mContext = mContext;
			this.mDataList = dataList;
			this.selectedID = id;

			// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
			if(dataList == null){
				this.mDataList  = new ArrayList<>();
			}
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}
	
		@Override
		public Object getItem(int i) {
			return mDataList.get(i);
		}
	
		@Override
		public long getItemId(int i) {
			return 0;
		}
	
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if(view == null){
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_order_coupon_list,null);
				holder.selectImg = (ImageView) view.findViewById(R.id.coupon_select_img);
				holder.nameText = (TextView) view.findViewById(R.id.coupon_text);
				holder.dateText = (TextView) view.findViewById(R.id.coupon_date);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			
			CouponModel model = mDataList.get(position);
			if (model != null) {
				holder.nameText.setText(model.getTitle());
				holder.dateText.setText("有效期至 "+ DateTimeTools.formatDateSimpleTime(model.getValid_time()));

				// Example: with selectedID 12, only the coupon whose getId() is 12 shows
				// icon_selected; a selectedID that matches no coupon leaves every row unselected.
				if(selectedID == mDataList.get(position).getId()){
					holder.selectImg.setImageResource(R.drawable.icon_selected);
				}else{
					holder.selectImg.setImageResource(R.drawable.icon_no_selected);
				}
			}
	
			return view;
		}
	
		class ViewHolder{
			ImageView selectImg;
			TextView nameText;
			TextView dateText;
		}
	}
