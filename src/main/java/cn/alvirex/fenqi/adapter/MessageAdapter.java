/*
 * Shows message rows in a list and supports an edit mode in which each row displays a delete
 * button. getView inflates a row and caches its views in a ViewHolder, then fills in the title,
 * the content, a friendly-formatted date and an icon chosen by message type. setEdtStatus only
 * changes a flag that is read during binding, so rows show or hide the button when they are next
 * bound, for example after notifyDataSetChanged. Delete taps go to the listener given to
 * setOnItemDeleteListener; the adapter removes nothing itself.
 */
package cn.alvirex.fenqi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.model.MessageModel;
import cn.alvirex.fenqi.utils.DateTimeTools;

import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	/**
	 * Receives the list position of the row whose delete button was tapped.
	 */
	public interface OnItemDeleteListener{
		public void onItemDeleteListener(int position);
	}
	
	private List<MessageModel> dataList;
	private Context context;
	private OnItemDeleteListener mListener;
	private boolean isEdtStatus = false;

	public MessageAdapter(Context context, List<MessageModel> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	public void setOnItemDeleteListener(OnItemDeleteListener listener){
		this.mListener = listener;
	}

	public void setEdtStatus(boolean isEdt){
		this.isEdtStatus = isEdt;
	}

	public boolean isEdtStatus(){
		return isEdtStatus;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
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
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_message_list, null);
			holder.iconImg = (ImageView) view
					.findViewById(R.id.item_message_icon);
			holder.titleText = (TextView) view
					.findViewById(R.id.item_message_title);
			holder.contentText = (TextView) view
					.findViewById(R.id.item_message_content);
			holder.dateText = (TextView) view
					.findViewById(R.id.item_message_date);
			holder.deleteBtn = (Button) view
					.findViewById(R.id.item_message_delete);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		MessageModel model = dataList.get(position);
		if (model != null) {
			holder.titleText.setText(model.getTitle());
			holder.contentText.setText(model.getContent());
			String time = DateTimeTools.formatFriendly(new Date(model
					.getCreated_at()));
			// An empty formatted date leaves the date text as it was.
			if(!TextUtils.isEmpty(time)) {
				holder.dateText.setText(time);
			}
			// Types 3 and 4 share the repayment icon, and types 1 and 5 share the message icon.
			switch (model.getType()) {
			case 1: //消息
				holder.iconImg.setImageResource(R.drawable.pic_xiaoxi);
				break;
			case 2:  //账单
				holder.iconImg.setImageResource(R.drawable.pic_zhangdan);
				break;
			case 3:
			case 4:  //还款
				holder.iconImg.setImageResource(R.drawable.pic_zidonghuankuan);
				break;
			case 5:
				holder.iconImg.setImageResource(R.drawable.pic_xiaoxi);
				break;
			case 6:
				holder.iconImg.setImageResource(R.drawable.pic_yure);
				break;
			case 7:   //物流
				holder.iconImg.setImageResource(R.drawable.pic_wuliu);
				break;
			}
			
			if(isEdtStatus){
				holder.deleteBtn.setVisibility(View.VISIBLE);
			}else{
				holder.deleteBtn.setVisibility(View.GONE);
			}
			
			// A new listener is set on every bind, so a reused row reports the position it is
			// bound to now rather than the one it was first built for; while no listener is set, a
			// tap does nothing.
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onItemDeleteListener(position);
					}
				}
			});
		}

		return view;
	}

	class ViewHolder {
		ImageView iconImg;
		TextView titleText;
		TextView contentText;
		TextView dateText;
		Button deleteBtn;
	}

}
