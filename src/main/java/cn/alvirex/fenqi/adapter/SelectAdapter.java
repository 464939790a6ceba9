/*
 * Binds any list of BaseOptionsModel subclasses to name rows with a check image. setSelectId
 * stores the chosen id and calls notifyDataSetChanged so that visible rows rebind. A row shows the
 * check only when its model id equals that id. With the initial -1, no row is checked unless an
 * option has that id.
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
import cn.alvirex.fenqi.model.BaseOptionsModel;

import java.util.List;

/**
 * Option list. The row whose id equals selectId shows the check mark.
 */
public class SelectAdapter extends BaseAdapter {

	private List<? extends BaseOptionsModel> mDataList;
	private Context mContext;
	private int selectId = -1;

	public SelectAdapter(Context context, List<? extends BaseOptionsModel> list) {
		mContext = context;
		mDataList = list;
	}

	public void setSelectId(int id) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_list, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BaseOptionsModel model = mDataList.get(position);
		holder.nameText.setText(model.getName());
		// Visibility is set on each bind because recycled rows keep their last state. Two options
		// with the same id would both be checked.
		holder.selectImage.setVisibility(model.getId() == selectId ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView nameText;
		ImageView selectImage;
	}

}
