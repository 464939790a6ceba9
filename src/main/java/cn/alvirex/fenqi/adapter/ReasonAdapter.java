/*
 * Lists refund reasons, each with a selected or unselected icon. selectId starts at -1, so no row
 * is checked until select() is called, unless a reason's id is -1. select() stores the id and
 * calls notifyDataSetChanged so that visible rows rebind and the check mark moves. Matching uses
 * the model's id, not the row position.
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
import cn.alvirex.fenqi.model.ReasonModel;

import java.util.List;

/**
 * 退款原因列表，select(id) 选中的原因打勾
 */
public class ReasonAdapter extends BaseAdapter {

	private List<ReasonModel> mDataList;
	private Context mContext;
	private int selectId = -1;

	public ReasonAdapter(Context context, List<ReasonModel> list) {
		mContext = context;
		mDataList = list;
	}

	public void select(int id) {
		selectId = id;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reason_list, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
			holder.selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReasonModel model = mDataList.get(position);
		holder.nameText.setText(model.getName());
		// The image is set on every bind because a recycled row may still carry another reason's
		// check.
		holder.selectImage.setImageResource(model.getId() == selectId ? R.drawable.icon_selected : R.drawable.icon_no_selected);
		return convertView;
	}

	class ViewHolder {
		TextView nameText;
		ImageView selectImage;
	}
}
