/*
 * Lists banks in a ListView, showing each bank's logo, which the Universal Image Loader fetches by
 * URL, and its name, and marks the bank whose id equals the id given to the constructor with a
 * check image. Views are reused through a holder kept in the tag.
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
import cn.alvirex.fenqi.model.BankModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BankAdapter extends BaseAdapter {

	private List<BankModel> mDataList = new ArrayList<BankModel>();
	private Context mContext;
	/**
	 * Id of the bank to mark; it is set once in the constructor and never changed here.
	 */
	private int selectId;
	
	public BankAdapter(Context context,List<BankModel> list,int id){
		mContext = context;
		mDataList = list;
		selectId = id;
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
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bank_list, null);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.bank_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.selectImage = (ImageView) convertView.findViewById(R.id.bank_select);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		BankModel model = mDataList.get(position);
		if(model != null){
			if(!TextUtils.isEmpty(model.getLogo())){
				ImageLoader.getInstance().displayImage(model.getLogo(), holder.iconImage);
			}
			if(!TextUtils.isEmpty(model.getName())){
				holder.nameText.setText(model.getName());
			}
			// The check is shown or hidden on every bind, so a recycled row never keeps another
			// bank's mark.
			if(model.getId()==selectId){
				holder.selectImage.setVisibility(View.VISIBLE);
			}else{
				holder.selectImage.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView iconImage,selectImage;
		TextView nameText;
	}

}
