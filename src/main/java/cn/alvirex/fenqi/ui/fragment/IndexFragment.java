/*
 * Shows the home tab: a header, a product list paged by pulling up, and a city chooser overlay.
 * onCreateViewLazy builds the views and shows a loading status; the owner then calls initData with
 * the first home page, or error on failure. Pulling up fetches the next page for the selected city
 * and appends it to mDataList, which the adapter reads directly. City choices are reported to the
 * OnCityChangeListener, both the server's current city and the user's own pick. The listener is
 * also told when the user taps the error view.
 */
package cn.alvirex.fenqi.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.ProductsAdapter;
import cn.alvirex.fenqi.adapter.RequireAdapter;
import cn.alvirex.fenqi.api.SystemApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.CityModel;
import cn.alvirex.fenqi.model.GoodsModel;
import cn.alvirex.fenqi.model.HomeDataModel;
import cn.alvirex.fenqi.model.ProductsModel;
import cn.alvirex.fenqi.ui.activity.ProductDetailActivity;
import cn.alvirex.fenqi.ui.view.HeadView;
import cn.alvirex.fenqi.ui.view.StatusView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shizhefei.fragment.LazyFragment;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：商品列表和城市选择
 */
public class IndexFragment extends LazyFragment {

	/** 商品列表 */
	private PullToRefreshListView mListView;
	/** 请求城市列表 */
	private RelativeLayout mRequireLayout;
	/** 选择当前所在地 */
	private ListView mRequireListView;
	/** 保存城市数据 */
	private FenqiApplication mApplication;
	/** 商品列表的HeadView */
	private HeadView mHeadView;

    /**
     * City id taken from the last home data; it is sent with every next-page request.
     */
    private int selectedCityId = 0;

	/** 请求城市adapter */
	private RequireAdapter mRequireAdapter;
	/** 商品列表adapter */
	private ProductsAdapter mAdapter;
    /** 商品列表的状态加载和空和错误 */
    private StatusView mStatusView;

    /** 当前加载到的页面 */
    private int currentPage = 1;
    /** 总共的页数 */
    private int pageCount = 0;

	/**
	 * The same list instance is handed to ProductsAdapter, so changes made here show after
	 * notifyDataSetChanged.
	 */
	private List<GoodsModel> mDataList = new ArrayList<GoodsModel>();

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_tabmain_item);
		mListView = (PullToRefreshListView) findViewById(R.id.home_list_view);
		mRequireLayout = (RelativeLayout) findViewById(R.id.list_require_layout);
		mRequireListView = (ListView) findViewById(R.id.require_list);
        mStatusView = (StatusView) findViewById(R.id.status_view);
		mHeadView = new HeadView(getActivity());
		mListView.getRefreshableView().addHeaderView(mHeadView);
		mListView.getRefreshableView().setDividerHeight(0);
		// Only pulling from the end is enabled, and the pull-down callback below is empty.
		mListView.setMode(Mode.PULL_FROM_END);

		mAdapter = new ProductsAdapter(mDataList, getActivity());
		mListView.setAdapter(mAdapter);

		mApplication = (FenqiApplication) getActivity().getApplication();
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestNextPage();
            }
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳转到商品详细
                int index = position - 2;
                if(index < 0) index = 0;
                else if(index >= mDataList.size()) index = mDataList.size() - 1;
                if(mDataList.size() > 0) {
                    ProductDetailActivity.launchActivity(getActivity(), mDataList.get(index),
                            Constants.getUrlProductDetail(""+mDataList.get(index).getId()),mDataList.get(index).getTitle());
                }
			}
		});

		mRequireLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRequireLayout.setVisibility(View.GONE);
			}
		});

		mRequireListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
				mRequireLayout.setVisibility(View.GONE);
				// The row position indexes the application's city list, so that list must be in
				// the same order as the names handed to RequireAdapter in initData.
				CityModel cm = mApplication.getCityList().get(position);
				if (cm != null) {
					SystemApi.saveCity(getActivity(), cm);
					if (mListener != null) {
						// initial is false here, marking a change the user made.
						mListener.onCityChangeListener(cm, false);
					}
				}
			}
		});
        loading();
	}

	/**
	 * 初始化首页数据
	 */
	public void initData(HomeDataModel model) {
        mStatusView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
		// A null model still hides the status view and shows the list, but leaves the old contents
		// unchanged.
		if (model != null) {
			mHeadView.initData(model);
            ProductsModel products = model.getProducts();
            currentPage = products.getPage();
            pageCount = products.getTotal_page();
            // On the last page, pull-up loading is switched off.
            mListView.setMode(currentPage >= pageCount ? Mode.DISABLED : Mode.PULL_FROM_END);
            // The first page replaces the whole list, so a later initData call resets both the
            // list and the paging.
            mDataList.clear();
            mDataList.addAll(products.getProducts());
			mAdapter.notifyDataSetChanged();

			selectedCityId = model.getCurrent_city_id();
			CityModel cm = SystemApi.getCity(getActivity());
			// The chooser's label falls back to "全国" when no city has been saved.
			String city = "全国";
			if (cm != null) {
				city = cm.getName();
			}

			int count = model.getCities().size();
			List<String> cityList = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				cityList.add(model.getCities().get(i).getName());
				// Each city whose id equals current_city_id is reported with initial true; if none
				// matches, the listener is not called.
				if (selectedCityId == model.getCities().get(i).getId()) {
					// 当前选中的城市，通知监听者
					if (mListener != null) {
						mListener.onCityChangeListener(model.getCities().get(i), true);
					}
				}
			}

			mRequireAdapter = new RequireAdapter(getActivity(), cityList, city,
					0);
			mRequireListView.setAdapter(mRequireAdapter);
		}
	}


    /**
     * 加载中状态
     */
    private void loading(){
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_LOADING);
    }

	/**
	 * 错误提示状态
	 */
	public void error(){
		mStatusView.setVisibility(View.VISIBLE);
		mStatusView.showStatus(StatusView.STATUS_ERROR);
		mListView.setVisibility(View.GONE);
        // Retry is left to the listener; this fragment sends no request of its own here.
        mStatusView.setErrorClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) mListener.onErrorClick();
            }
        });
	}

	/**
	 * 上拉加载首页商品的下一页（当前城市，智能排序）
	 */
	private void requestNextPage() {
		// Requests the page after currentPage for selectedCityId; the "-1" and 3 arguments are
		// passed through unchanged.
		Request<String> request = HttpApi.getInstance().productListRequest((currentPage + 1) + "", selectedCityId + "", "-1", 3,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Each callback finishes the refresh first, so the pull-up indicator stops
						// even when the fragment is gone or the request failed.
						new FinishRefresh().execute();
						// The answer can come after the tab left its activity.
						if (!isAdded()) {
							return;
						}
						BaseModel model = ParseTool.parseBase(response);
						// Products are parsed only on a success status; a null result takes the
						// error branch, which shows a toast for the reply's status and leaves
						// paging unchanged.
						ProductsModel products = model.isSuccess() ? ParseTool.parseProductList(model.getData()) : null;
						if (products != null) {
							// The server's page number replaces the local one; for example,
							// receiving page 2 of 2 switches pull-up off.
							currentPage = products.getPage();
							pageCount = products.getTotal_page();
							mDataList.addAll(products.getProducts());
							mAdapter.notifyDataSetChanged();
							if (currentPage >= pageCount) {
								mListView.setMode(Mode.DISABLED);
							}
						} else {
							CodeError.errorToast(getActivity(), model.getStatus());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						new FinishRefresh().execute();
						if (!isAdded()) {
							return;
						}
						ShowToast.show(getActivity(), "网络请求异常");
					}
				});
		FenqiApplication.getQueue(getActivity()).add(request);
	}

	/**
	 * Does nothing in the background, so onRefreshComplete runs from onPostExecute on the main
	 * thread instead of inline in the response callback.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mListView.onRefreshComplete();
		}
	}

	/**
	 * Null until setOnCityChangeListener is called; every use checks for null first.
	 */
	private OnCityChangeListener mListener;

	public void setOnCityChangeListener(OnCityChangeListener listener) {
		mListener = listener;
	}

	public interface OnCityChangeListener {
		/**
		 * initial is true when the city comes from the home data and false when the user picked it
		 * from the chooser.
		 */
		void onCityChangeListener(CityModel cm, boolean initial);
        void onErrorClick();
	}

	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();
	}

	@Override
	protected void onFragmentStartLazy() {
		super.onFragmentStartLazy();
		StatService.trackBeginPage(getActivity(), "IndexFragment");
	}

	@Override
	protected void onFragmentStopLazy() {
		super.onFragmentStopLazy();
		StatService.trackEndPage(getActivity(), "IndexFragment");
	}

	public boolean isCityShow() {
		// isShown is true only when the overlay and all of its ancestors are visible.
		return mRequireLayout.isShown();
	}

	public void showCityList() {
		mRequireLayout.setVisibility(View.VISIBLE);
	}

	public void hiddenCityList() {
		mRequireLayout.setVisibility(View.GONE);
	}

}
