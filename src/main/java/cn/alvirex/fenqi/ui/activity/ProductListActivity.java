/*
 * Shows a paged list of products that the user narrows by city, category and a price or sort
 * order, and opens a product's detail on tap. onCreate reads an optional url and category id from
 * the launching intent. With no url it pages through the filtered list by pulling up from the end;
 * with a url it loads that one list once and turns pulling off. Both request paths put the parsed
 * products into mDataList and post MSG_REFRESH_LIST to mHandler, which refreshes the adapter and
 * hides the status view or shows the empty state. The four menu texts share one choice list, and
 * picking an entry updates the matching filter field and reloads from page 1.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.ProductsAdapter;
import cn.alvirex.fenqi.adapter.RequireAdapter;
import cn.alvirex.fenqi.api.SystemApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.CodeError;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.manage.ActivityManage;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.CategoryModel;
import cn.alvirex.fenqi.model.CityModel;
import cn.alvirex.fenqi.model.GoodsModel;
import cn.alvirex.fenqi.model.ProductsModel;
import cn.alvirex.fenqi.ui.view.StatusView;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ProductListActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView mListView;
    private RelativeLayout mRequireLayout; // 分类选择列表
    private StatusView mStatusView;

    private TextView mCityText; // 城市选择
    private TextView mProjectText; // 项目选择(分类)
    private TextView mPriceText; // 价格选择
    private TextView mSmartText; // 智能选择

    private ListView mRequireListView;

    /**
     * currentPage is the last page the server reported: pull-up asks for currentPage + 1, and a
     * filter change resets it to 1. pageCount is the server's total, and once currentPage reaches
     * it pulling is disabled.
     */
    private int currentPage = 1;
    private int pageCount = 0;

    /**
     * selectedCityId is set from the stored city in onCreate. selectedCategoryId comes from the
     * intent extra and is -1 when the extra is absent. Both are sent to the server as decimal
     * strings.
     */
    private int selectedCityId = 0;
    private int selectedCategoryId = 0;
    /**
     * Price choices set this to position + 1 and sort choices set it to position + 3. The two
     * menus share this one field, so picking from one menu resets the other menu's label.
     */
    private int selectedSmartType = 1; // 价格类型:1:最低价,2:最高价;智能类型:3:智能,4:销量,5:最新

    /**
     * A non-empty url switches the screen to requestPop and a single load with no paging.
     */
    private String url;

    private List<GoodsModel> mDataList = new ArrayList<GoodsModel>();
    private ProductsModel mProducts;
    private ProductsAdapter mAdapter;

    private static final String EXTRA_INTENT_URL = "extra_intent_url";
    private static final String EXTRA_INTENT_CATEGORY_ID = "extra_intent_CategoryId";
    /**
     * An empty or null url gives the filtered paged list. A categoryId that matches a category in
     * the application's list labels the category menu at start.
     */
    public static void launchActivity(Context from, String url, int categoryId) {
        Intent intent = new Intent(from, ProductListActivity.class);
        intent.putExtra(EXTRA_INTENT_URL, url);
        intent.putExtra(EXTRA_INTENT_CATEGORY_ID, categoryId);
        from.startActivity(intent);
    }

    /**
     * Labels shown in mRequireListView; the adapter is built over this list, and the item listener
     * reads the tapped label from it by position, so both must stay in the same order.
     */
    private List<String> list = new ArrayList<String>();

    /**
     * The menu whose choice list is open (0 city, 1 category, 2 price, 3 sort), or -1 when none is
     * open; tapping the open menu again closes it.
     */
    private int selectType = -1;

    private final int MSG_INIT_LIST = 0;
    private final int MSG_REFRESH_LIST = 1;
    /**
     * Created in a field initializer, so it is bound to the activity's main thread, and the
     * adapter and status view updates posted from response callbacks run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    if (mStatusView.isShown()) {
                        mStatusView.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                    // A load that leaves no products replaces the hidden status view with the
                    // empty state.
                    if (mDataList.size() < 1) {
                        empty();
                    }
                    break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_product_list);
        mListView = (PullToRefreshListView) findViewById(R.id.product_list_view);
        mStatusView = (StatusView) findViewById(R.id.status_view);
        mCityText = (TextView) findViewById(R.id.menu_city_text);
        mProjectText = (TextView) findViewById(R.id.menu_project_text);
        mPriceText = (TextView) findViewById(R.id.menu_price_text);
        mSmartText = (TextView) findViewById(R.id.menu_smart_text);

        mRequireLayout = (RelativeLayout) findViewById(R.id.list_require_layout);
        mRequireListView = (ListView) findViewById(R.id.require_list);

        mListView.getRefreshableView().setDividerHeight(0);

        setRightGone();

        url = getIntent().getStringExtra(EXTRA_INTENT_URL);
        // Only a positive id is looked up below to label the category menu; the missing-extra
        // default of -1 skips the lookup.
        selectedCategoryId = getIntent().getIntExtra(EXTRA_INTENT_CATEGORY_ID, -1);

        if (selectedCategoryId > 0) {
            List<CategoryModel> categories = mApplication.getCategoryList();
            if (categories != null && categories.size() > 0) {
                int count = categories.size();
                for (int i = 0; i < count; i++) {
                    // Matches by id and stops at the first hit. With no match the menu keeps its
                    // default label, but the id is still sent in requests.
                    if (categories.get(i).getId() == selectedCategoryId) {
                        mProjectText.setText(categories.get(i).getName());
                        mProjectText.setTextColor(getResources().getColor(R.color.golden_text));
                        break;
                    }
                }
            }
        }

        // Only pulling up from the end is enabled, which loads the next page; the pull-down
        // handler below does nothing.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // Only the filter id is taken from the stored city; the city menu text is not changed
        // here.
        selectedCityId = SystemApi.getCity(mContext).getId();

        // The adapter wraps mDataList itself, so each response callback changes that list in place
        // and then has the adapter notified.
        mAdapter = new ProductsAdapter(mDataList, mContext);
        mListView.setAdapter(mAdapter);

        mCityText.setOnClickListener(this);
        mProjectText.setOnClickListener(this);
        mPriceText.setOnClickListener(this);
        mSmartText.setOnClickListener(this);
        mRequireLayout.setOnClickListener(this);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // currentPage moves only when the server answers, so a failed pull asks for the
                // same next page again.
                requestProductList(currentPage + 1);
            }
        });
        // Retry after an error repeats whichever load the intent chose, with the same url or
        // filters.
        mStatusView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading();
                if (TextUtils.isEmpty(url)) {
                    requestProductList();
                } else {
                    requestPop();
                }
            }
        });

        // Initial load; loading() then shows the status view until the handler hides it or error()
        // switches it to the error state.
        if (TextUtils.isEmpty(url)) {
            requestProductList();
        } else {
            requestPop();
        }
        loading();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by one, so position 1 maps to mDataList index 0. The detail
                // URL is built from that product's id.
                ProductDetailActivity.launchActivity(mContext, mDataList.get(position - 1),
                        Constants.getUrlProductDetail(mDataList.get(position - 1).getId() + ""), mDataList.get(position - 1).getTitle());
            }
        });

        ActivityManage.push(this);
    }

    /**
     * Each menu text opens its choice list with its current text as the selected name and its type
     * number. A tap on mRequireLayout itself closes the list.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_city_text:
                showRequireLayout(mCityText.getText().toString(), 0);
                break;
            case R.id.menu_project_text:
                showRequireLayout(mProjectText.getText().toString(), 1);
                break;
            case R.id.menu_price_text:
                showRequireLayout(mPriceText.getText().toString(), 2);
                break;
            case R.id.menu_smart_text:
                showRequireLayout(mSmartText.getText().toString(), 3);
                break;
            case R.id.list_require_layout:
                setRequireLayoutGone();
                mCityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_down, 0);
                mProjectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_down, 0);
                mPriceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_down, 0);
                mSmartText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_down, 0);
                break;
        }
    }

    /**
     * Requests the page (currentPage unless given) with the current city, category and sort type.
     * currentPage becomes the page the server answers, so a page that failed is asked for again. A
     * response for page 1 or lower replaces the list, and a later page appends to it. For example,
     * page 2 of 2 appends and then disables pulling.
     */
    private void requestProductList() {
        requestProductList(currentPage);
    }

    private void requestProductList(int page) {
        Request<String> request = HttpApi.getInstance()
                .productListRequest(page + "", selectedCityId + "", selectedCategoryId + "", selectedSmartType,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The AsyncTask's onPostExecute runs on the main thread, so the
                                // pull indicator is ended there whether or not the response
                                // succeeds.
                                new FinishRefresh().execute();
                                BaseModel model = ParseTool.parseBase(response);
                                if (model.isSuccess()) {
                                    mProducts = ParseTool.parseProductList(model.getData());
                                    if (mProducts != null) {
                                        currentPage = mProducts.getPage();
                                        pageCount = mProducts.getTotal_page();
                                        if (currentPage <= 1) {
                                            if (mDataList.size() > 0) {
                                                mDataList.clear();
                                            }
                                            mDataList.addAll(mProducts.getProducts());
                                        } else {
                                            mDataList.addAll(mProducts.getProducts());
                                        }
                                        // Example: page 3 with total_page 3 gives 3 >= 3, so
                                        // pulling stays off until a filter change sets
                                        // PULL_FROM_END again.
                                        if (currentPage >= pageCount) {
                                            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                        }
                                    }
                                    // Posted even when parsing returns null, so the status view is
                                    // still hidden and an empty list still shows the empty state.
                                    mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                                } else {
                                    CodeError.errorToast(mContext, model.getStatus());
                                    error();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        new FinishRefresh().execute();
                        ShowToast.show(mContext, "\u7f51\u7edc\u8bf7\u6c42\u5f02\u5e38");
                        error();
                    }
                });
        FenqiApplication.getQueue(mContext).add(request);
    }


    /**
     * Loads the list at url once. Products are appended without clearing the list, and pulling is
     * disabled because this response counts as the only page.
     */
    private void requestPop() {
        Request<String> request = HttpApi.getInstance()
                .productPopListRequest(url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                BaseModel model = ParseTool.parseBase(response);
                                if (model.isSuccess()) {
                                    mProducts = ParseTool.parseProductList(model.getData());
                                    if (mProducts != null) {
                                        mDataList.addAll(mProducts.getProducts());
                                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                    }
                                    mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                                } else {
                                    CodeError.errorToast(mContext, model.getStatus());
                                    error();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        ShowToast.show(mContext, "\u7f51\u7edc\u8bf7\u6c42\u5f02\u5e38");
                        error();
                    }
                });
        FenqiApplication.getQueue(mContext).add(request);
    }

    /**
     * doInBackground does nothing. onPostExecute then calls onRefreshComplete on the main thread.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override protected Void doInBackground(Void... params) {
            return null;
        }

        @Override protected void onPostExecute(Void result) {
            mListView.onRefreshComplete();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from ActivityManage, balancing the push at the end of onCreate.
        ActivityManage.pop(this);
    }

    private void loading() {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_LOADING);
    }

    private void empty() {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_EMPTY);
    }

    /**
     * Changes only the state shown and not the visibility, so it relies on loading() having made
     * the status view visible earlier.
     */
    private void error() {
        mStatusView.showStatus(StatusView.STATUS_ERROR);
    }

    /**
     * Closes the choice list, points every menu arrow down and clears selectType, so the next menu
     * tap opens a list instead of closing one.
     */
    private void setRequireLayoutGone() {
        mRequireLayout.setVisibility(View.GONE);
        mCityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_down, 0);
        mProjectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_down, 0);
        mPriceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_down, 0);
        mSmartText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_down, 0);
        selectType = -1;
    }

    /**
     * Toggles the choice list for one menu. Tapping the same type closes it. Another type rebuilds
     * list for that menu, points its arrow up, and installs a new adapter and item listener bound
     * to that type. selectedName goes to RequireAdapter along with the labels.
     */
    private void showRequireLayout(String selectedName, final int type) {
        if (selectType == type) {
            setRequireLayoutGone();
        } else {
            mRequireLayout.setVisibility(View.VISIBLE);
            selectType = type;
            list.clear();
            if (type == 0) {
                // City and category labels come from the application's cached lists; when a list
                // is null or empty, the choice list stays empty.
                List<CityModel> cities = mApplication.getCityList();
                if (cities != null && cities.size() > 0) {
                    int count = cities.size();
                    for (int i = 0; i < count; i++) {
                        list.add(cities.get(i).getName());
                    }
                }
                mCityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_up, 0);
            } else if (type == 1) {
                List<CategoryModel> categories = mApplication.getCategoryList();
                if (categories != null && categories.size() > 0) {
                    int count = categories.size();
                    for (int i = 0; i < count; i++) {
                        list.add(categories.get(i).getName());
                    }
                }
                mProjectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_up, 0);
            } else if (type == 2) {
                // Labels are added in order low, then high, which the listener maps to sort types
                // 1 and 2.
                list.add(getString(R.string.menu_price_low));
                list.add(getString(R.string.menu_price_high));
                mPriceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_up, 0);
            } else {
                // These labels map in order to sort types 3, 4 and 5.
                list.add(getString(R.string.menu_smart));
                list.add(getString(R.string.menu_smart_sales));
                list.add(getString(R.string.menu_smart_new));
                mSmartText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_up, 0);
            }

            RequireAdapter adapter = new RequireAdapter(mContext, list, selectedName, type);
            mRequireListView.setAdapter(adapter);

            mRequireListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setRequireLayoutGone();
                    if (type == 0) {
                        mCityText.setText(list.get(position));
                        mCityText.setTextColor(getResources().getColor(R.color.golden_text));
                        // Finds the id by matching the tapped label against city names and keeps
                        // the first match. If two cities share a name the earlier one wins, and
                        // with no match selectedCityId keeps its old value.
                        int count = mApplication.getCityList().size();
                        for (int i = 0; i < count; i++) {
                            if (list.get(position).equals(mApplication.getCityList().get(i).getName())) {
                                selectedCityId = mApplication.getCityList().get(i).getId();
                                break;
                            }
                        }
                        mCityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_down, 0);
                    } else if (type == 1) {

                        mProjectText.setText(list.get(position));
                        mProjectText.setTextColor(getResources().getColor(R.color.golden_text));
                        int count = mApplication.getCategoryList().size();
                        for (int i = 0; i < count; i++) {
                            // Same name lookup as for cities: first match wins, and with no match
                            // the previous category id stays.
                            if (list.get(position).equals(mApplication.getCategoryList().get(i).getName())) {
                                selectedCategoryId = mApplication.getCategoryList().get(i).getId();
                                break;
                            }
                        }
                        mProjectText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_down, 0);
                    } else if (type == 2) {
                        mPriceText.setText(list.get(position));
                        // Choosing a price resets the sort menu to its default label and color,
                        // because both menus write selectedSmartType.
                        mSmartText.setText(getString(R.string.menu_smart));
                        mPriceText.setTextColor(getResources().getColor(R.color.golden_text));
                        mSmartText.setTextColor(getResources().getColor(R.color.ymj_black));
                        // Example: the second price entry, at position 1, gives type 2.
                        selectedSmartType = position + 1;
                        mPriceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_down, 0);
                    } else {
                        mPriceText.setText(getString(R.string.menu_price));
                        mSmartText.setText(list.get(position));
                        mSmartText.setTextColor(getResources().getColor(R.color.golden_text));
                        mPriceText.setTextColor(getResources().getColor(R.color.ymj_black));
                        // Example: the second sort entry, at position 1, gives type 4.
                        selectedSmartType = position + 3;
                        mSmartText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_arrow_down, 0);
                    }
                    // Reloads with the new filters from page 1, which replaces the list.
                    currentPage = 1;
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    requestProductList();
                }
            });
        }
    }

}
