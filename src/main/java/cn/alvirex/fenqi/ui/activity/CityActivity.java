/*
 * Lets the user pick a province, then a city, then a county, each in its own list. The province
 * list is fetched at start. Tapping a province fills the city list from that province's own data
 * with no request, while tapping a city requests its counties. Handler messages switch list
 * visibility after each change. Tapping a county returns it with the full joined name as the
 * result, and the back key closes one level at a time.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.adapter.SelectAdapter;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.BaseOptionsModel;
import cn.alvirex.fenqi.model.CityModel;
import cn.alvirex.fenqi.model.CountyModel;
import cn.alvirex.fenqi.model.ProvinceModel;
import cn.alvirex.fenqi.ui.view.StatusView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
* 选择城市界面
*/
public class CityActivity extends BaseActivity {
    /**
     * Carries the caller's current CityModel, used to preselect rows, and also the county returned
     * in the result.
     */
    public static final String EXTRA_INTENT_SELECT_OPTIONS = "extra_intent_select_OPTIONS";
    /**
     * Result extra holding Constants.SELECT_TYPE_CITY, telling the caller which kind of selection
     * came back.
     */
    public static final String EXTRA_INTENT_TYPE = "extra_intent_type";
    public static final int TO_SELECT_TYPE = 1;//请求码

    private ListView mListView, mCityListView, mCountyListView;
    private StatusView mStatusView;
    private SelectAdapter mAdapter;
    private SelectAdapter mCityAdapter;
    private SelectAdapter mCountyAdapter;
    /**
     * Each list belongs to one adapter and is cleared and refilled in place, so
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<BaseOptionsModel> mDatalist = new ArrayList<BaseOptionsModel>();
    private List<BaseOptionsModel> mCityList = new ArrayList<BaseOptionsModel>();
    private List<BaseOptionsModel> mCountyList = new ArrayList<BaseOptionsModel>();
    private CityModel mCity;
    /**
     * provinceName and cityName build the label that is returned; city_id is kept so the error
     * retry can request the same counties again.
     */
    private String provinceName;
    private String cityName;
    private int city_id;

    public static void launchActivity(Activity activity, CityModel item) {
        Intent intent = new Intent(activity, CityActivity.class);
        intent.putExtra(EXTRA_INTENT_SELECT_OPTIONS, item);
        activity.startActivityForResult(intent, TO_SELECT_TYPE);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_city_list);

        mListView = (ListView) findViewById(R.id.listview);
        mCityListView = (ListView) findViewById(R.id.city_listview);
        mCountyListView = (ListView) findViewById(R.id.county_listview);
        mStatusView = (StatusView) findViewById(R.id.status_view);

        // May be null; its ids are strings and must be numeric, since Integer.valueOf parses them
        // for preselection.
        mCity = (CityModel) getIntent().getSerializableExtra(EXTRA_INTENT_SELECT_OPTIONS);

        mAdapter = new SelectAdapter(this, mDatalist);
        mListView.setAdapter(mAdapter);

        if (mCity != null && !TextUtils.isEmpty(mCity.getProvince_id())) {
            mAdapter.setSelectId(Integer.valueOf(mCity.getProvince_id()));
        }

        setRightGone();
        requestCityList();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Cleared first so the cities of a previously tapped province do not remain.
                mCityList.clear();
                ProvinceModel province = (ProvinceModel) mDatalist.get(i);
                if (province != null) {
                    provinceName = province.getName();
                    mCityList.addAll(province.getCities());
                    mHandler.sendEmptyMessage(MSG_CITY);
                }
            }
        });

        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                city_id = mCityList.get(i).getId();
                // Starts the label from the tapped province; province "A" and city "B" give "A B".
                cityName = provinceName + " " + mCityList.get(i).getName();
                requestCountyList(city_id);
            }
        });

        mCountyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Adds the county to the label, so "A B" and county "C" give "A B C". The label is
                // written into the county model itself, and that model is the one returned.
                cityName = cityName + " " + mCountyList.get(i).getName();
                mCountyList.get(i).setName(cityName);
                select(mCountyList.get(i));
            }
        });
    }

    private static final int MSG_PROVINCE = 1;
    private static final int MSG_CITY = 2;
    private static final int MSG_COUNTY = 3;
    /**
     * Runs the list updates posted by the callbacks. The city and county adapters are created on
     * first use, and the caller's preselected id is applied only at that moment. Later provinces
     * or cities keep that same selected id.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROVINCE:
                    // A fresh province list hides the two deeper levels.
                    mListView.setVisibility(View.VISIBLE);
                    mCityListView.setVisibility(View.GONE);
                    mCountyListView.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    break;
                case MSG_CITY:
                    if (mCityAdapter == null) {
                        mCityAdapter = new SelectAdapter(mContext, mCityList);
                        mCityListView.setAdapter(mCityAdapter);

                        if (mCity != null && !TextUtils.isEmpty(mCity.getCity_id())) {
                            mCityAdapter.setSelectId(Integer.valueOf(mCity.getCity_id()));
                        }
                    }
                    mCityListView.setVisibility(View.VISIBLE);
                    // Showing cities hides counties left over from a city tapped earlier.
                    mCountyListView.setVisibility(View.GONE);
                    mCityAdapter.notifyDataSetChanged();
                    break;
                case MSG_COUNTY:
                    if (mCountyAdapter == null) {
                        mCountyAdapter = new SelectAdapter(mContext, mCountyList);
                        mCountyListView.setAdapter(mCountyAdapter);

                        if (mCity != null && !TextUtils.isEmpty(mCity.getDistrict_id())) {
                            mCountyAdapter.setSelectId(Integer.valueOf(mCity.getDistrict_id()));
                        }
                    }
                    mCountyListView.setVisibility(View.VISIBLE);
                    mCountyAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Requests the province list. On success it hides the status view, replaces mDatalist and
     * posts MSG_PROVINCE; on any failure it shows the error state with retry.
     */
    private void requestCityList() {
        loading();

        Request<String> request = HttpApi.getInstance().requestProvinceList(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                BaseModel model = ParseTool.parseBase(s);
                if (model.isSuccess()) {
                    showData();
                    mDatalist.clear();
                    List<ProvinceModel> list = ParseTool.parseProvinceList(model.getData());
                    mDatalist.addAll(list);
                    mHandler.sendEmptyMessage(MSG_PROVINCE);
                } else {
                    error();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                error();
            }
        });

        FenqiApplication.getQueue(mContext).add(request);
    }

    /**
     * Requests the counties of the given city id. On success it replaces mCountyList and posts
     * MSG_COUNTY; otherwise it falls through to error like the province request.
     */
    private void requestCountyList(int id) {
        loading();

        Request<String> request = HttpApi.getInstance().requestCountyList(id, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                BaseModel model = ParseTool.parseBase(s);
                if (model.isSuccess()) {
                    showData();
                    mCountyList.clear();
                    List<CountyModel> list = ParseTool.parseCountyList(model.getData());
                    mCountyList.addAll(list);
                    mHandler.sendEmptyMessage(MSG_COUNTY);
                } else {
                    error();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                error();
            }
        });

        FenqiApplication.getQueue(mContext).add(request);
    }

    /**
     * 正在加载
     */
    private void loading() {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_LOADING);
    }

    /**
     * 加载出错
     */
    private void error() {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_ERROR);
        // The listener is set again on each error, so the retry decision depends on which list is
        // visible when the retry is tapped.
        mStatusView.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats the county request while the city list it was asked from is
                // visible. Otherwise the whole province list is reloaded.
                if (mCityListView.isShown()) {
                    requestCountyList(city_id);
                } else {
                    requestCityList();
                }
            }
        });
    }

    /**
     * 显示数据
     */
    private void showData() {
        mStatusView.setVisibility(View.GONE);
    }

    private void select(BaseOptionsModel baseOptionsModel) {
        // Passes the county model, whose name now holds the full "province city county" label,
        // back to the caller with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_INTENT_TYPE, Constants.SELECT_TYPE_CITY);
        intent.putExtra(EXTRA_INTENT_SELECT_OPTIONS, baseOptionsModel);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, not auto-repeats. Back hides counties if shown, otherwise
        // cities; with only provinces left it falls through and closes the screen without setting
        // a result.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (mCountyListView.isShown()) {
                mCountyListView.setVisibility(View.GONE);
                return true;
            } else if (mCityListView.isShown()) {
                mCityListView.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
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
    }

}
