/*
 * Feeds a list view with delivery addresses, one inflated row per entry. getView reuses a recycled
 * row through the ViewHolder kept in its tag, so the four findViewById lookups run only when a row
 * is first inflated. Each bind then fills the name, the mobile, the region text joined by one
 * space to the street line, and the default icon.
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
import cn.alvirex.fenqi.model.AddressModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivery address list: name, phone, region with the detail, and the default mark.
 */
public class AddressAdapter extends BaseAdapter {

	private List<AddressModel> mDataList;
	private Context mContext;

	public AddressAdapter(Context context, List<AddressModel> list) {
		mContext = context;
		// A copy: the screen clears its list before it swaps in a newly loaded one.
		mDataList = new ArrayList<AddressModel>(list);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_list, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
			holder.phoneText = (TextView) convertView.findViewById(R.id.item_phone);
			holder.addressText = (TextView) convertView.findViewById(R.id.item_address);
			holder.defaultImage = (ImageView) convertView.findViewById(R.id.item_default_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressModel model = mDataList.get(position);
		holder.nameText.setText(model.getName());
		holder.phoneText.setText(model.getMobile());
		holder.addressText.setText(model.getProvinceAndMore() + " " + model.getAddress());
		// GONE rather than INVISIBLE removes the icon's space for non-default addresses. The
		// visibility is set in both cases because a recycled row may still show the previous
		// entry's icon.
		holder.defaultImage.setVisibility(model.isIs_default() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView nameText, phoneText, addressText;
		ImageView defaultImage;
	}

}
