/*
 * Binds a list of coupons to the rows of a list view, one row per list entry in list order.
 * getView inflates a row once, caches its child views in a ViewHolder stored as the row's tag, and
 * on reuse fills those same views from the coupon at the requested position. The picture comes
 * through the shared ImageLoader singleton, dates are formatted by DateTimeTools, and the coupon
 * status picks the status label and the colour behind the picture.
 */
package cn.alvirex.fenqi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.model.CouponModel;
import cn.alvirex.fenqi.utils.DateTimeTools;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
	/**
	 * Kept by reference, as the constructor assigns it, so changes the caller makes to this list
	 * appear once the rows are drawn again; getCount reads its size on every call.
	 */
	private List<CouponModel> mDataList;
	private Context mContext;

	public CouponAdapter(List<CouponModel> dataList, Context context) {
		super();
		this.mDataList = dataList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A null view means there is no row to reuse; otherwise the row was built by this method
		// earlier and its tag already holds the holder.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_coupon_list_layout, null);
			holder.picImage = (ImageView) view
					.findViewById(R.id.coupon_pic_image);
			holder.titleText = (TextView) view
					.findViewById(R.id.coupon_title_text);
			holder.termText = (TextView) view
					.findViewById(R.id.coupon_term_text);
			holder.endText = (TextView) view.findViewById(R.id.coupon_end_text);
			holder.statusText = (TextView) view
					.findViewById(R.id.coupon_status_text);
			holder.valueText = (TextView) view
					.findViewById(R.id.coupon_value_text);
			holder.layout = (RelativeLayout) view
					.findViewById(R.id.coupon_pic_layout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		CouponModel model = mDataList.get(position);
		if (model != null) {
			// A null or empty cover URL skips the image request.
			if (!TextUtils.isEmpty(model.getCover_url())) {
				ImageLoader.getInstance().displayImage(model.getCover_url(),
						holder.picImage);
			}
			holder.titleText.setText(model.getTitle());
			holder.termText.setText(DateTimeTools.formatDateSimpleTime(model.getStart_time()));
			// The end date gets a fixed label in front, while the start date above is shown bare.
			holder.endText.setText("有效期至"+DateTimeTools.formatDateSimpleTime(model.getValid_time()));
			holder.valueText.setText(model.getAmount()+ "");

			// Status 0 hides the label but keeps its space (INVISIBLE, not GONE) on the golden
			// colour; 1 shows a label on the same golden colour; 2 shows a different label on the
			// list_line colour.
			switch (model.getCoupon_status()) {
			case 0:
				holder.statusText.setVisibility(View.INVISIBLE);
				int color = mContext.getResources().getColor(
						R.color.golden_text);
				holder.layout.setBackgroundColor(color);
				break;
			case 1:
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText("已使用");
				color = mContext.getResources().getColor(R.color.golden_text);
				holder.layout.setBackgroundColor(color);
				break;
			case 2:
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText("已过期");
				color = mContext.getResources().getColor(R.color.list_line);
				holder.layout.setBackgroundColor(color);
				break;
			}
		}

		return view;
	}

	class ViewHolder {
		ImageView picImage;
		TextView titleText;
		TextView termText;
		TextView endText;
		TextView statusText;
		TextView valueText;
		RelativeLayout layout;
	}

}
