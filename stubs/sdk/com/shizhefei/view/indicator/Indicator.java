// Stand-in for the view-pager indicator UI library, which no registry serves: own interface of a tab row, written from its callers.
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

/**
 * A row of tab views built by a {@link TabAdapter}. One tab is the current one; a tap on a tab is
 * reported to the {@link OnItemClickListener}.
 */
public interface Indicator {

    void setAdapter(TabAdapter adapter);

    /** Marks the tab at position as the current one. */
    void setCurrentItem(int position);

    int getCurrentItem();

    /** The tab view at position, or null when there is none. */
    View getItemView(int position);

    void setOnItemClickListener(OnItemClickListener listener);

    interface TabAdapter {
        int getCount();

        View getViewForTab(int position, View convertView, ViewGroup container);
    }

    interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
