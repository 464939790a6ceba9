/*
 * Binds a list of strings to the drop-down filter rows and highlights the one equal to the name
 * given at construction. That row gets golden text and a visible check image; every other row gets
 * black text and a hidden check. The selected name cannot change after construction, so a new
 * selection needs a new adapter. The list is held by reference.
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

import java.util.List;

/**
 * 下拉选择列表（城市、项目、价格、智能排序），与当前选中名称相同的一行打勾
 */
public class RequireAdapter extends BaseAdapter {

	private List<String> mDataList;
	private Context mContext;
	private String selectedName;

	/** type: 0 城市, 1 项目, 2 价格, 3 智能；各类列表显示方式相同 */
	public RequireAdapter(Context context, List<String> list, String selectedName, int type) {
		mContext = context;
		mDataList = list;
		this.selectedName = selectedName;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_require_list_layout, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.require_title_text);
			holder.selectImage = (ImageView) convertView.findViewById(R.id.require_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = mDataList.get(position);
		holder.titleText.setText(name);
		// Calling equals on the row name means a null selectedName matches no row, while a null
		// entry in the list would throw here. If names repeat, every equal row is marked.
		if (name.equals(selectedName)) {
			holder.titleText.setTextColor(mContext.getResources().getColor(R.color.golden_text));
			holder.selectImage.setVisibility(View.VISIBLE);
		} else {
			holder.titleText.setTextColor(mContext.getResources().getColor(R.color.ymj_black));
			holder.selectImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView titleText;
		ImageView selectImage;
	}
}
