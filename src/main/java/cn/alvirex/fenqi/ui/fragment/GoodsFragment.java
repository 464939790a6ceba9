/*
 * Fills a lazily created tab with rows of product categories from a list handed in by the caller.
 * onResumeLazy inflates the layout and replays the list kept by the last initData call. initData
 * lays the items out as one single row followed by pairs. isData tells the caller whether the last
 * initData call found an empty layout to fill.
 */
package cn.alvirex.fenqi.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.model.CategoryModel;
import cn.alvirex.fenqi.ui.view.ItemProjectDoubleView;
import cn.alvirex.fenqi.ui.view.ItemProjectSingleView;
import cn.alvirex.fenqi.ui.view.StatusView;

import com.tencent.stat.StatService;

import java.util.List;

/**
 * 实现项目懒加载
 */
public class GoodsFragment extends TabPageFragmentBase {

	private LinearLayout mLayout;
	private boolean isData = false;
	private List<CategoryModel> mlist;
	private StatusView mStatusView;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
	}

	@Override
	protected void onResumeLazy() {
		super.onResumeLazy();
		setContentView(R.layout.fragment_goods);
		mLayout = (LinearLayout) findViewById(R.id.project_layout);
        mStatusView = (StatusView) findViewById(R.id.status_view);
		// Each resume sets a fresh content view, so the cached list is drawn again into the new,
		// empty layout.
		if(mlist != null){
			initData(mlist);
		}
	}

	public boolean isData() {
		return isData;
	}

	public void initData(List<CategoryModel> list) {
		// Rows are built only into an existing, empty layout; otherwise the list is not stored and
		// isData turns false. isData becomes true here even when the list turns out to be null or
		// empty.
		if (mLayout != null && mLayout.getChildCount() <= 0) {
			isData = true;
			mlist = list;
			if (list != null && list.size() > 0) {
				int count = list.size();
				// For 5 items count becomes 3: row 0 shows item 0 alone, row 1 shows items 1 and
				// 2, and row 2 shows items 3 and 4.
				if (count % 2 == 1) {
					count = (count + 1) / 2;
					for (int i = 0; i < count; i++) {
						if (i == 0) {
							ItemProjectSingleView singleView = new ItemProjectSingleView(
									getActivity());
							singleView.initData(list.get(0));
							mLayout.addView(singleView);
						} else {
							ItemProjectDoubleView doubleView = new ItemProjectDoubleView(
									getActivity());
							doubleView.initData(list.get(i * 2 - 1),
									list.get(i * 2));
							mLayout.addView(doubleView);
						}
					}
				} else {
					// For 4 items count becomes 2: the rows hold items 0 and 1, then items 2 and
					// 3.
					count = count / 2;
					for (int i = 0; i < count; i++) {
						ItemProjectDoubleView doubleView = new ItemProjectDoubleView(
								getActivity());
						doubleView.initData(list.get(i * 2), list.get(i * 2 + 1));
						mLayout.addView(doubleView);
					}
				}
			}else{
                // A null or empty list hides the rows and shows the status view empty
                // instead.
                mLayout.setVisibility(View.GONE);
                mStatusView.setVisibility(View.VISIBLE);
                mStatusView.showStatus(StatusView.STATUS_EMPTY);
            }
		} else {
			isData = false;
		}
	}

	@Override
	protected void onFragmentStartLazy() {
		super.onFragmentStartLazy();
		StatService.trackBeginPage(getActivity(), "GoodsFragment");
	}

	@Override
	protected void onFragmentStopLazy() {
		super.onFragmentStopLazy();
		StatService.trackEndPage(getActivity(), "GoodsFragment");
	}

	@Override
	protected void onPauseLazy() {
		super.onPauseLazy();
	}

	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
