/*
 * Backs a ListView of gift entries that mixes section titles and gift rows, both built from
 * AccumulateGiftModel. getItemViewType takes each entry's type, and getView sends type 0 to
 * titleItem and type 1 to normalItem, each reusing a recycled view through its own holder. The
 * view type count of 2 lets the ListView recycle title views only into title rows and gift views
 * only into gift rows.
 */
package cn.alvirex.fenqi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.model.AccumulateGiftModel;

import java.util.List;

public class AccumulateGiftAdapter extends BaseAdapter {
	
	private List<AccumulateGiftModel> mDataList;
	private Context mContext;
	/**
	 * The ListView needs every type from getItemViewType to lie in 0 to 1 for this count of 2.
	 */
	private final int ITEM_TYPE_COUNT = 2;
	private final int TYPE_TITLE = 0;
	private final int TYPE_NORMAL = 1;
	
	public AccumulateGiftAdapter(Context context,List<AccumulateGiftModel> list){
		mDataList = list;
		mContext = context;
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
	public int getItemViewType(int position) {
		// A null entry falls back to the base adapter's type, which is 0, so it takes the title
		// layout and keeps its old text.
		return mDataList.get(position) != null ? mDataList.get(position).getType() : super.getItemViewType(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		// A type other than 0 or 1 matches neither case.
		switch (viewType) {
		case TYPE_TITLE:
			convertView = titleItem(convertView,position);
			break;
		case TYPE_NORMAL:
			convertView = normalItem(convertView,position);
			break;
		}
		return convertView;
	}

	/**
	 * The view passed in is always a title view here, because the ListView recycles only within a
	 * view type.
	 */
	private View titleItem(View convertView, int position) {
		TitleViewHolder holder;
		if(convertView == null){
			holder = new TitleViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_accumulate_gift_title, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.gift_style_title);
			convertView.setTag(holder);
		}else{
			holder = (TitleViewHolder) convertView.getTag();
		}
		AccumulateGiftModel model = mDataList.get(position);
		if(model != null){
			holder.titleText.setText(model.getName());
		}
		return convertView;
	}

	/**
	 * Content and price are hidden when empty, so a recycled row never shows another gift's text
	 * in them.
	 */
	private View normalItem(View convertView, int position) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_accumulate_gift_layout, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.gift_icon);
			holder.titleText = (TextView) convertView.findViewById(R.id.gift_title_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.gift_content_text);
			holder.accumulateText = (TextView) convertView.findViewById(R.id.gift_accumulate_text);
			holder.priceText = (TextView) convertView.findViewById(R.id.gift_price_text);
			holder.nullText = (TextView) convertView.findViewById(R.id.gift_null_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		AccumulateGiftModel model = mDataList.get(position);
		if(model != null){
			holder.icon.setImageResource(R.drawable.ic_launcher);
			holder.titleText.setText(model.getName());
			if(!TextUtils.isEmpty(model.getContent())){
				holder.contentText.setText(model.getContent());
				holder.contentText.setVisibility(View.VISIBLE);
			}else{
				holder.contentText.setVisibility(View.GONE);
			}
			// For example 500 points shows "500分".
			holder.accumulateText.setText(model.getAccumulate()+"分");
			if(!TextUtils.isEmpty(model.getPrice())){
				holder.priceText.setText(model.getPrice());
				holder.priceText.setVisibility(View.VISIBLE);
			}else{
				holder.priceText.setVisibility(View.GONE);
			}
			// Sold-out entries show "已售光"; others hide the label, so a recycled row drops it.
			if(model.isNull()){
				holder.nullText.setText("已售光");
				holder.nullText.setVisibility(View.VISIBLE);
			}else{
				holder.nullText.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView icon;
		TextView titleText,contentText,priceText,accumulateText,nullText;
	}
	
	class TitleViewHolder{
		TextView titleText;
	}

}
