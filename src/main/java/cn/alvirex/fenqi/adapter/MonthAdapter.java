/*
 * Shows a list of strings, one per row, in the same row layout as SelectAdapter. The list is held
 * by reference, so changes made to it appear after notifyDataSetChanged.
 */
package cn.alvirex.fenqi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.alvirex.fenqi.R;

import java.util.List;

/**
 * Month names of the year pickers, one row each.
 */
public class MonthAdapter extends BaseAdapter {

	private List<String> mDataList;
	private Context mContext;

	public MonthAdapter(Context context, List<String> list) {
		mContext = context;
		mDataList = list;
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
		if (convertView == null) {
			// There is no view holder, so the text view is looked up again on every bind. A
			// recycled row keeps its inflated layout and only its text is replaced.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_list, null);
		}
		((TextView) convertView.findViewById(R.id.nameText)).setText(mDataList.get(position));
		return convertView;
	}

}
