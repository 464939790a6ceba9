/*
 * Shows a single-choice list of options taken from the options held by the application, chosen by
 * the type in the launch intent. The picked option goes back to the caller through setResult. For
 * the enrollment and graduation types, a year is picked first and then a month from a second list.
 * The two are combined into one new option whose id is the year id followed by a two-digit month.
 * The back key closes the month list before it leaves the screen.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.adapter.MonthAdapter;
import cn.alvirex.fenqi.adapter.SelectAdapter;
import cn.alvirex.fenqi.model.BaseOptionsModel;
import cn.alvirex.fenqi.ui.view.StatusView;
import cn.alvirex.fenqi.utils.Slog;

import java.util.ArrayList;
import java.util.List;

public class SelectActivity extends BaseActivity {

    /**
     * Request code for startActivityForResult; the caller's onActivityResult receives it along
     * with the type and option that select() puts in the result intent.
     */
    public static final int TO_SELECT_TYPE = 1001;

    public static final String EXTRA_INTENT_TYPE = "extra_intent_type";
    public static final String EXTRA_INTENT_SELECT_OPTIONS = "extra_intent_select_OPTIONS";

    private ListView mListView;
    private ListView monthListView;
    private StatusView mStatusView;
    private SelectAdapter mAdapter;
    private MonthAdapter mMonthAdapter;

    /**
     * Index into mDatalist of the last tapped year; the month list's click handler reads it to
     * build the combined option.
     */
    private int mYearPosition;

    /**
     * The same list instance given to mAdapter, so it is filled in place and then followed by
     * notifyDataSetChanged.
     */
    private List<BaseOptionsModel> mDatalist = new ArrayList<>();
    /**
     * Month labels 1月 to 12月, filled only for the two year-and-month types; position 0 stands for
     * month 1.
     */
    private List<String> monthList = new ArrayList<>();

    /**
     * Stays -1 when the intent carries no type; then no case below matches and the list stays
     * empty.
     */
    private int type = -1;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;

        }
    };

    private BaseOptionsModel model;

    /**
     * The type and the currently chosen option travel in the intent; the option's id marks the
     * preselected row.
     */
    public static void launchActivity(Activity activity, int type, BaseOptionsModel model) {
        Intent intent = new Intent(activity, SelectActivity.class);
        intent.putExtra(EXTRA_INTENT_TYPE, type);
        intent.putExtra(EXTRA_INTENT_SELECT_OPTIONS, model);
        activity.startActivityForResult(intent, TO_SELECT_TYPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_select_list);

        mListView = (ListView) findViewById(R.id.listview);
        monthListView = (ListView) findViewById(R.id.month_listview);

        mStatusView = (StatusView) findViewById(R.id.status_view);

        mAdapter = new SelectAdapter(this, mDatalist);

        mListView.setAdapter(mAdapter);
        setRightGone();

        type = getIntent().getIntExtra(EXTRA_INTENT_TYPE, -1);
        model = (BaseOptionsModel) getIntent().getSerializableExtra(EXTRA_INTENT_SELECT_OPTIONS);
        // A null model means no row is preselected.
        if (model != null) {
            Slog.e("TAG", "name: " + model.getName() + ", id: " + model.getId());
            mAdapter.setSelectId(model.getId());
        }
        // When the application has no options loaded, nothing is added and the list stays empty.
        if (mApplication.getOptions() != null) {
            switch (type) {
                case Constants.SELECT_TYPE_OCCUPATIONS:
                    //职业
                    mDatalist.addAll(mApplication.getOptions().getOccupations());
                    break;
                case Constants.SELECT_TYPE_POSITIONS:
                    //职位
                    mDatalist.addAll(mApplication.getOptions().getPositions());
                    break;
                case Constants.SELECT_TYPE_HOUSE_TYPES:
                    //住房
                    mDatalist.addAll(mApplication.getOptions().getHouse_types());
                    break;
                case Constants.SELECT_TYPE_WORKING_DEGREES:
                    //在职学历
                    mDatalist.addAll(mApplication.getOptions().getWorking_educational_degrees());
                    break;
                case Constants.SELECT_TYPE_STUDYING_DEGREES:
                    //学历
                    mDatalist.addAll(mApplication.getOptions().getStudying_educational_degrees());
                    break;
                case Constants.SELECT_TYPE_STUDYING_TIMES:
                    //学习方式
                    mDatalist.addAll(mApplication.getOptions().getStudying_times());
                    break;
                // The enrollment and graduation cases both fill the same twelve month labels
                // before adding their own years.
                case Constants.SELECT_TYPE_ENROLLMENT:
                    //入学时间
                    for (int i = 0; i < 12; i++) {
                        monthList.add((i + 1) + "月");
                    }
                    mDatalist.addAll(mApplication.getOptions().getEnrollment_years());
                    break;
                case Constants.SELECT_TYPE_GRADUATION:
                    //毕业时间
                    for (int i = 0; i < 12; i++) {
                        monthList.add((i + 1) + "月");
                    }
                    mDatalist.addAll(mApplication.getOptions().getGraduation_years());
                    break;
                case Constants.SELECT_TYPE_PERIOD_NUMBERS:
                    //期数
                    mDatalist.addAll(mApplication.getOptions().getPeriod_numbers());
                    break;
                case Constants.SELECT_TYPE_CONTACT_RELATIONS:
                    //联系人关系
                    mDatalist.addAll(mApplication.getOptions().getContact_relations());
                    break;
            }
            mAdapter.notifyDataSetChanged();
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For year types, no result is returned yet. The month list is shown, and the
                // tapped year's position is kept in mYearPosition.
                if (type == Constants.SELECT_TYPE_ENROLLMENT || type == Constants.SELECT_TYPE_GRADUATION) {
                    mMonthAdapter = new MonthAdapter(mContext, monthList);
                    monthListView.setAdapter(mMonthAdapter);
                    monthListView.setVisibility(View.VISIBLE);
                    mYearPosition = position;
                } else {
                    // All other types return the tapped option itself as the result.
                    select(mDatalist.get(position));
                }
            }
        });

        monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseOptionsModel yearModel = mDatalist.get(mYearPosition);
                BaseOptionsModel model = new BaseOptionsModel();
                // 年份后拼接两位月份
                String year;
                if (position < 9) {
                    // Months 1 to 9 get a leading zero so the id always ends in two month digits:
                    // with year id 2015, position 2 gives 201503 and position 11 gives 201512.
                    year = yearModel.getId() + "0" + (position + 1);
                } else {
                    year = yearModel.getId() + "" + (position + 1);
                }
                Slog.e("TAG", "year === " + year);
                // A new option, so the year list kept in the application stays as it is.
                model.setId(Integer.valueOf(year));
                // The name joins the year's name and the month label with a space; for position 2
                // it ends in " 3月".
                model.setName(yearModel.getName() + " " + monthList.get(position));
                select(model);
            }
        });

    }

    private void loading() {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_LOADING);
    }

    private void error() {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.showStatus(StatusView.STATUS_ERROR);
    }

    /**
     * Puts the type and chosen option into the result intent under the same keys used at launch,
     * reports RESULT_OK and closes the screen.
     */
    private void select(BaseOptionsModel model) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_INTENT_TYPE, type);
        intent.putExtra(EXTRA_INTENT_SELECT_OPTIONS, model);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first event of a held back key is examined. While the month list is visible, it
        // is hidden and the key is consumed, so the next press leaves the screen as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (monthListView.isShown()) {
                monthListView.setVisibility(View.GONE);
                flag = true;
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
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
