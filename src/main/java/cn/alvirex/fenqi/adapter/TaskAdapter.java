/*
 * Shows TaskModel entries as list rows with a name, an optional value and an arrow icon. getView
 * reuses rows through a ViewHolder kept in the view's tag and styles each row by the model's type.
 * Type 0 gives a plain white row with no value and no arrow. Any other type gives a tinted row
 * with the value in points and a visible arrow.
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
import cn.alvirex.fenqi.model.TaskModel;

import java.util.List;

public class TaskAdapter extends BaseAdapter {

    private List<TaskModel> mDataList;
    private Context mContext;

    /**
     * The list is kept by reference, so the rows follow whatever the caller's list holds when
     * getView runs.
     */
    public TaskAdapter(Context context, List<TaskModel> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and view lookup happen only when no recycled row is passed in. Otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_list, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.task_name_text);
            holder.valueText = (TextView) convertView.findViewById(R.id.task_value_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.task_arrow);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TaskModel model = mDataList.get(position);
        if (model != null) {

            // The background, value text and arrow are set in both branches, because a recycled
            // row may have been styled for the other type. For example, type 1 with value 20 shows
            // "20分" on the tinted background.
            if (model.getType() == 0) {
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.ymj_white));
                holder.valueText.setText("");
                holder.icon.setVisibility(View.GONE);
            }else {
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.ymj_fenqi_bg));
                holder.valueText.setText(model.getValue() + "分");
                holder.icon.setVisibility(View.VISIBLE);
            }
            holder.titleText.setText(model.getName());

        }
        return convertView;
    }


    class ViewHolder {
        TextView titleText;
        TextView valueText;
        ImageView icon;
    }


}
