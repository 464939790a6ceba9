/*
 * Renders orders one row each, with the product picture, name, unit price, amount paid and order
 * status, plus up to two action texts whose wording and look depend on that status. getView
 * inflates a row and caches its views in a ViewHolder, resets the parts that some statuses hide,
 * then applies the case for the status. Taps on the two action texts are reported to an
 * OnSelectedOrderOperateListener as the order plus an operation constant from Constants; the
 * adapter performs no operation itself. The status-to-caption mapping in the switch and the
 * status-to-operation mapping in the click handlers must be kept in step.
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
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.model.GoodsModel;
import cn.alvirex.fenqi.model.OrderModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor always overwrites this initial empty list with its argument.
	 */
	private List<OrderModel> mDataList = new ArrayList<OrderModel>();
	private OnSelectedOrderOperateListener listener;
	
	public OrderListAdapter(Context mContext, List<OrderModel> dataList) {
		this.mContext = mContext;
		this.mDataList = dataList;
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
	
	/**
	 * While no listener is set, taps on either action text are ignored.
	 */
	public void setOnSelectedOrderoperateListener(OnSelectedOrderOperateListener listener){
		this.listener = listener;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_order_list_layout,null);
			holder.mImageView = (ImageView) view.findViewById(R.id.order_list_image);
			holder.mOrderIdText = (TextView) view.findViewById(R.id.order_list_id_text);
			holder.mStatusText = (TextView) view.findViewById(R.id.order_list_status_text);
			holder.mNameText = (TextView) view.findViewById(R.id.order_product_name_text);
			holder.mPriceText = (TextView) view.findViewById(R.id.order_product_price_text);
			holder.mTotalText = (TextView) view.findViewById(R.id.order_list_price_text);
			holder.mDeleteText = (TextView) view.findViewById(R.id.order_list_delete_text);
			holder.mBtnText = (TextView) view.findViewById(R.id.order_list_btn_text);
			holder.line = view.findViewById(R.id.line);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		
		final OrderModel model = mDataList.get(position);
		if(model != null){
			final GoodsModel product = model.getProduct();

			holder.mOrderIdText.setText(model.getId()+"");
			// These defaults are restored on every bind because a reused row may still carry a
			// hidden delete text, a hidden divider or a red status colour from the order it showed
			// before.
			holder.mDeleteText.setVisibility(View.VISIBLE);
			holder.mBtnText.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
			holder.mStatusText.setTextColor(mContext.getResources().getColor(R.color.golden_text));
			
			// TYPE_ORDER_NO_PAY shows both actions, with a dark pay button and red status text;
			// TYPE_ORDER_OUT_DATE shows both, with delete on the left and refund on the button;
			// each other listed status hides the left text and the divider and keeps one light
			// button.
			switch (model.getOrder_status()){
				case Constants.TYPE_ORDER_NO_PAY:
					holder.mStatusText.setText(R.string.order_status_no_pay);
					holder.mDeleteText.setText("取消订单");
					holder.mBtnText.setText("付款");
					holder.mStatusText.setTextColor(mContext.getResources().getColor(R.color.ymj_red_color));
					holder.mBtnText.setBackgroundResource(R.drawable.black_rectangle);
					holder.mBtnText.setTextColor(mContext.getResources().getColor(R.color.golden_text));
					break;
				case Constants.TYPE_ORDER_PAY:
					holder.mStatusText.setText(R.string.order_status_pay);
					holder.mDeleteText.setVisibility(View.INVISIBLE);
					holder.line.setVisibility(View.INVISIBLE);
					holder.mBtnText.setText("申请退款");
					holder.mBtnText.setBackgroundResource(R.drawable.white_rectangle);
					holder.mBtnText.setTextColor(mContext.getResources().getColor(R.color.reason_text));
					break;
				case Constants.TYPE_ORDER_USED:
					holder.mStatusText.setText(R.string.order_status_used);
					holder.mDeleteText.setVisibility(View.INVISIBLE);
					holder.line.setVisibility(View.INVISIBLE);
					holder.mBtnText.setText("删除订单");
					holder.mBtnText.setBackgroundResource(R.drawable.white_rectangle);
					holder.mBtnText.setTextColor(mContext.getResources().getColor(R.color.reason_text));
					break;
				case Constants.TYPE_ORDER_OUT_DATE:
					holder.mStatusText.setText(R.string.order_status_out_date);
					holder.mDeleteText.setText("删除订单");
					holder.mBtnText.setText("申请退款");
					holder.mBtnText.setBackgroundResource(R.drawable.white_rectangle);
					holder.mBtnText.setTextColor(mContext.getResources().getColor(R.color.reason_text));
					break;
				case Constants.TYPE_ORDER_CLOSE:
					holder.mStatusText.setText(R.string.order_status_close);
					holder.mDeleteText.setVisibility(View.INVISIBLE);
					holder.line.setVisibility(View.INVISIBLE);
					holder.mBtnText.setText("删除订单");
					holder.mBtnText.setBackgroundResource(R.drawable.white_rectangle);
					holder.mBtnText.setTextColor(mContext.getResources().getColor(R.color.reason_text));
					break;
				case Constants.TYPE_ORDER_REFUND:
					holder.mStatusText.setText(R.string.order_status_refund);
					holder.mDeleteText.setVisibility(View.INVISIBLE);
					holder.line.setVisibility(View.INVISIBLE);
					holder.mBtnText.setText("取消退款");
					holder.mBtnText.setBackgroundResource(R.drawable.white_rectangle);
					holder.mBtnText.setTextColor(mContext.getResources().getColor(R.color.reason_text));
					break;
				case Constants.TYPE_ORDER_HAD_REFUND:
					holder.mStatusText.setText(R.string.order_status_had_refund);
					holder.mDeleteText.setVisibility(View.INVISIBLE);
					holder.line.setVisibility(View.INVISIBLE);
					holder.mBtnText.setText("删除订单");
					holder.mBtnText.setBackgroundResource(R.drawable.white_rectangle);
					holder.mBtnText.setTextColor(mContext.getResources().getColor(R.color.reason_text));
					break;
			}

			// The product is read from the order without a check, so each order given to this
			// adapter needs a product.
			ImageLoader.getInstance().displayImage(product.getIcon(),holder.mImageView);
			holder.mNameText.setText(product.getTitle());
			// Prices are joined to the currency sign by plain string concatenation, with no
			// formatting of decimals.
			holder.mPriceText.setText("¥"+product.getPrice());
			
			holder.mTotalText.setText("¥"+model.getPay_amount());
		}

		// Both click handlers read the order's status when tapped, not when bound, so a status
		// changed on the model in place decides the next tap even before the row is redrawn.
		holder.mBtnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: an order in TYPE_ORDER_OUT_DATE sends ORDER_OPERATE_REQUIRE_REFUND from
				// the button, matching its refund caption, while TYPE_ORDER_REFUND sends
				// ORDER_OPERATE_CANCEL_REFUND.
				switch (model.getOrder_status()){
					case Constants.TYPE_ORDER_NO_PAY:
						if(listener != null){
							listener.onSelectOrderTypeClick(model,Constants.ORDER_OPERATE_PAY);
						}
						break;
					case Constants.TYPE_ORDER_PAY:
					case Constants.TYPE_ORDER_OUT_DATE:
						if(listener != null){
							listener.onSelectOrderTypeClick(model,Constants.ORDER_OPERATE_REQUIRE_REFUND);
						}
						break;
					case Constants.TYPE_ORDER_USED:
					case Constants.TYPE_ORDER_CLOSE:
					case Constants.TYPE_ORDER_HAD_REFUND:
						if(listener != null){
							listener.onSelectOrderTypeClick(model,Constants.ORDER_OPERATE_DELETE);
						}
						break;
					case Constants.TYPE_ORDER_REFUND:
						if(listener != null){
							listener.onSelectOrderTypeClick(model,Constants.ORDER_OPERATE_CANCEL_REFUND);
						}
						break;
				}

			}
		});

		holder.mDeleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the two statuses that leave this text visible get an operation; for the
				// others the text is hidden, and a tap, if one arrives, does nothing.
				switch (model.getOrder_status()){
					case Constants.TYPE_ORDER_NO_PAY:
						if(listener != null){
							listener.onSelectOrderTypeClick(model, Constants.ORDER_OPERATE_CANCEL);
						}
						break;
					case Constants.TYPE_ORDER_OUT_DATE:
						if(listener != null){
							listener.onSelectOrderTypeClick(model,Constants.ORDER_OPERATE_DELETE);
						}
						break;
				}

			}
		});
		
		return view;
	}
	
	class ViewHolder{
		ImageView mImageView;
		TextView mOrderIdText;
		TextView mStatusText;
		TextView mNameText;
		TextView mPriceText;
		TextView mTotalText;
		TextView mDeleteText;
		TextView mBtnText;
		View line;
	}

	/**
	 * operateType is one of the Constants.ORDER_OPERATE_ values that getView sends: pay, cancel,
	 * require refund, cancel refund or delete.
	 */
	public interface OnSelectedOrderOperateListener{
		void onSelectOrderTypeClick(OrderModel model, int operateType);
	}

}
