/*
 * Binds a list of GoodsModel products to list rows. getView inflates the row layout only for a new
 * row, keeps its child views in a ViewHolder stored as the view's tag, and fills those views from
 * the item at the position. Each row shows an image loaded by ImageLoader, the title, the hospital
 * name, the current price and the struck-through original price, an optional per-period instalment
 * and up to two marketing tags. Rows are recycled, so every optional view has its text or
 * visibility set on both branches and keeps nothing from the product shown before.
 */
package cn.alvirex.fenqi.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.model.GoodsModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * productList适配器
 */
public class ProductsAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so getCount and getView read the caller's list as it is at
     * each call.
     */
    private List<GoodsModel> mDataList;
    private Context mContext;

    public ProductsAdapter(List<GoodsModel> dataList, Context context) {
        mDataList = dataList;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row was passed in, so the layout is inflated and
        // its views are looked up once. Later calls take the holder from the tag and skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product_list_layout, null);
            holder.picImage = (ImageView) convertView.findViewById(R.id.product_pic_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.product_title_text);
            holder.hospitalText = (TextView) convertView.findViewById(R.id.product_hospital_text);
            holder.priceText = (TextView) convertView.findViewById(R.id.product_price_text);
            holder.originalText = (TextView) convertView.findViewById(R.id.product_original_text);
            holder.topTagText = (TextView) convertView.findViewById(R.id.product_tag_top_text);
            holder.btmTagText = (TextView) convertView.findViewById(R.id.product_tag_btm_text);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);

            holder.monthMoneyText = (TextView) convertView.findViewById(R.id.product_month_money_text);
            holder.numberText = (TextView) convertView.findViewById(R.id.product_number_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GoodsModel model = mDataList.get(position);
        if (model != null) {
            // ImageLoader loads the picture in the background with the defaults set when the app
            // starts, so getView does not wait for it.
            ImageLoader.getInstance().displayImage(model.getIcon(), holder.picImage);
            holder.titleText.setText(model.getTitle());
            // The hospital text is cleared when there is no hospital, so a recycled row does not
            // keep the name from the previous product.
            if (model.getHospital() != null) {
                holder.hospitalText.setText(model.getHospital().getName());
            } else {
                holder.hospitalText.setText("");
            }

            // Both prices get the yen sign in front; for example, price 99 shows as ¥99 and
            // original price 150 as a struck-through ¥150.
            holder.priceText.setText("\u00a5" + model.getPrice());
            Spannable spanStrikethrough = new SpannableString("\u00a5"+ model.getOriginal_price());
            StrikethroughSpan stSpan = new StrikethroughSpan();
            // The span runs from 0 to the full length, so the sign and the digits are all struck
            // through.
            spanStrikethrough.setSpan(stSpan, 0, spanStrikethrough.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.originalText.setText(spanStrikethrough);

            // INVISIBLE keeps the space of the instalment views, unlike GONE, so the row layout
            // stays the same with or without period data. For example, period_amount "50" with
            // period_number 12 shows ¥50 and x12.
            if (!TextUtils.isEmpty(model.getPeriod_amount())) {
                holder.monthMoneyText.setVisibility(View.VISIBLE);
                holder.numberText.setVisibility(View.VISIBLE);

                holder.monthMoneyText.setText("\u00a5"+ model.getPeriod_amount());
                holder.numberText.setText("x" + model.getPeriod_number());
            }else {
                holder.monthMoneyText.setVisibility(View.INVISIBLE);
                holder.numberText.setVisibility(View.INVISIBLE);
            }

            // The tag container is hidden only when both tags are empty. Otherwise each tag is
            // shown or collapsed on its own, so a single tag does not leave an empty slot beside
            // it.
            if (TextUtils.isEmpty(model.getMarketing_tag_lower()) && TextUtils.isEmpty(model.getMarketing_tag_upper())) {
                holder.layout.setVisibility(View.GONE);

            }else {
                holder.layout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(model.getMarketing_tag_upper())) {
                    holder.topTagText.setVisibility(View.VISIBLE);
                    holder.topTagText.setText(model.getMarketing_tag_upper());
                }else {
                    holder.topTagText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(model.getMarketing_tag_lower())) {
                    holder.btmTagText.setVisibility(View.VISIBLE);
                    holder.btmTagText.setText(model.getMarketing_tag_lower());
                }else {
                    holder.btmTagText.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Holds the child views found when the row was inflated, so binding a recycled row needs no
     * lookups.
     */
    class ViewHolder {
        ImageView picImage;
        TextView titleText;
        TextView hospitalText;
        TextView priceText;
        TextView originalText;

        TextView topTagText;
        TextView btmTagText;
        LinearLayout layout;

        TextView monthMoneyText;
        TextView numberText;
    }

}
