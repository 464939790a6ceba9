/*
 * Hosts the app's five tab pages in a pager that cannot be swiped, and ties the shared title bar
 * to whichever tab is showing. onCreate builds the pager and its tab adapter, then fires separate
 * Volley requests: update check, push registration, notice config, home data and credit data.
 * Their listeners run later and pass results to fragments through fields that the adapter fills as
 * it creates each page. Home data reaches the index fragment through mHandler, and the cached
 * mHomeModel also drives the message icon, the goods tab's categories and the credit tab's
 * new-message flag. A local broadcast receiver, registered in onCreate and removed in onDestroy,
 * puts a red dot on the service tab.
 */
package cn.alvirex.fenqi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvirex.fenqi.api.SystemApi;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.CityModel;
import cn.alvirex.fenqi.model.CreditPageModel;
import cn.alvirex.fenqi.model.HomeDataModel;
import cn.alvirex.fenqi.model.NoticeModel;
import cn.alvirex.fenqi.model.UpdateModel;
import cn.alvirex.fenqi.ui.activity.BaseTabActivity;
import cn.alvirex.fenqi.ui.activity.LoginActivity;
import cn.alvirex.fenqi.ui.activity.MessageActivity;
import cn.alvirex.fenqi.ui.fragment.CreditFragment;
import cn.alvirex.fenqi.ui.fragment.GoodsFragment;
import cn.alvirex.fenqi.ui.fragment.IndexFragment;
import cn.alvirex.fenqi.ui.fragment.ServiceFragment;
import cn.alvirex.fenqi.ui.fragment.UserCenterFragment;
import cn.alvirex.fenqi.utils.PackageUtils;
import cn.alvirex.fenqi.utils.Slog;
import cn.alvirex.fenqi.utils.Utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentenix.sdk.main.FenteNix;
import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnEndConversationCallback;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.model.Agent;
import com.meiqia.meiqiasdk.model.BaseMessage;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.viewpager.SViewPager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

/**
 * Listens for city changes and error retries from the index fragment, and for the service fragment
 * finishing, which sends the user back to the last tab that was not the service tab.
 */
public class TabMainActivity extends BaseTabActivity implements IndexFragment.OnCityChangeListener,
  ServiceFragment.OnServiceFinishListener {

  private static final String MQ_APP_KEY = "YOUR_MEIQIA_APP_KEY";
  private Indicator indicator;
  private IndicatorViewPager indicatorViewPager;
  /**
   * Last selected tab other than the service tab, because position 2 never writes it;
   * onServiceFinish switches back to it. It starts at the home tab.
   */
  private int index = 0;
  /**
   * Set by MyAdapter.getFragmentForPage when the pager creates each page and null until then,
   * which is why most callbacks check for null first.
   */
  private IndexFragment mIndexFragment;
  private GoodsFragment mGoodsFragment;
  private ServiceFragment mServiceFragment;
  private CreditFragment mCreditFragment;

  private static final int MSG_REQUEST_HOME = 0;
  /**
   * Last parsed home response, replaced by each successful requestHome; stays null until one
   * succeeds, or if parsing returns null.
   */
  private HomeDataModel mHomeModel;
  private MyAdapter myAdapter;

  /**
   * Created while the activity is constructed, so it binds to that thread's looper and handles
   * messages where view updates are allowed.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        // Passes the home model to the index fragment even when it is null, then picks the
        // right-hand icon: the red one when the server reports unread messages.
        case MSG_REQUEST_HOME:
          if (mIndexFragment != null) {
            mIndexFragment.initData(mHomeModel);
          }
          if (mHomeModel != null) {
            if (mHomeModel.isHas_new_messages()) {
              setRightImage(R.drawable.home_info_red);
            } else {
              setRightImage(R.drawable.home_info);
            }
          }
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.activity_tabmain);
    SViewPager viewPager = (SViewPager) findViewById(R.id.tabmain_viewPager);
    indicator = (Indicator) findViewById(R.id.tabmain_indicator);
    indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
    myAdapter = new MyAdapter(getSupportFragmentManager());
    indicatorViewPager.setAdapter(myAdapter);
    // Tabs change only through the indicator, not by swiping.
    viewPager.setCanScroll(false);

    // With five pages, a limit of 5 keeps every created fragment alive, so the fragment fields
    // keep pointing at live pages.
    viewPager.setOffscreenPageLimit(5);

    // These requests do not depend on each other and their responses may arrive in any order.
    checkUpdateRequest();
    registerPush();

    requestSystemConfig();
    // 获取首页数据
    requestHome();

    requestCredit();

    // Opening messages clears the red icon and the cached flag. The next home refresh then sets
    // them again from the server.
    setRightClick(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A user counts as logged in only with a non-empty token; otherwise the login screen opens
        // and the icon and flag stay as they are.
        if (mApplication.getCurrentUser() != null && !TextUtils.isEmpty(mApplication.getCurrentUser().getToken())) {
          setRightImage(R.drawable.home_info);
          MessageActivity.launchActivity(mContext);
          if (mHomeModel != null) {
            mHomeModel.setHas_new_messages(false);
          }
        } else {
          LoginActivity.launchActivity(mContext);
        }
      }
    });

    indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
      @Override
      public void onIndicatorPageChange(int preItem, int currentItem) {
        // Every page change replaces the listener set in onCreate with one that also resets the
        // icon and the has_new_messages flag.
        setRightClick(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mApplication.getCurrentUser() != null && !TextUtils.isEmpty(mApplication.getCurrentUser().getToken())) {
              setRightImage(R.drawable.home_info);
              MessageActivity.launchActivity(mContext);
              if (mHomeModel != null) {
                mHomeModel.setHas_new_messages(false);
              }
            } else {
              LoginActivity.launchActivity(mContext);
            }
          }
        });
        // Positions match tabNames: 0 home, 1 goods, 2 service, 3 credit, 4 user center.
        switch (currentItem) {
          case 0:
            setTitleVisibility(View.VISIBLE);
            setLeftVisible();
            index = currentItem;
            break;
          case 1:
            setTitleVisibility(View.VISIBLE);
            // Categories are passed only once, and only if home data has already arrived; if the
            // tab opens first, they are loaded on a later visit to this tab.
            if (mHomeModel != null && !mGoodsFragment.isData()) {
              mGoodsFragment.initData(mHomeModel.getCategories());
            }
            setLeftHidden();
            index = currentItem;
            break;
          // The service tab clears its red dot but leaves index and title visibility unchanged, so
          // onServiceFinish can return to the tab the user came from.
          case 2:
            if (myAdapter != null) {
              myAdapter.clearServiceMessage();
            }
            break;
          case 3:
            setTitleVisibility(View.GONE);
            if (mCreditFragment != null) {
              if (mHomeModel != null) {
                // The credit page mirrors the same unread flag that drives the title icon, so
                // opening messages earlier also clears it here.
                mCreditFragment.setNewMessage(mHomeModel.isHas_new_messages());
              }
            }
            index = currentItem;
            break;
          case 4:
            setTitleVisibility(View.GONE);
            index = currentItem;
            break;
        }
      }
    });

    setCityClick(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Toggles the index fragment's city list from the title's city button; the fragment must
        // already have been created by the adapter.
        if (mIndexFragment.isCityShow()) {
          mIndexFragment.hiddenCityList();
        } else {
          mIndexFragment.showCityList();
        }
      }
    });

    FenteNix.init(this, 1, "YOUR_FENTENIX_APP_ID");

    // 美洽初始化
    MQManager.init(this, MQ_APP_KEY, new OnInitCallback() {
      @Override
      public void onSuccess(String clientId) {

      }

      @Override
      public void onFailure(int code, String message) {

      }
    });

    // Registered with the local broadcast manager for the new-message action;
    // MessageReceiver.receiveNewMsg marks the service tab.
    messageReceiver = new MessageReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("new_msg_received_action");
    LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, intentFilter);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  /**
   * 信鸽注册
   */
  private void registerPush() {
    // Picks anonymous registration, which reports the device token through registerPush(String),
    // or registration bound to the uid, which reports it together with the login token. uid is
    // built by string concatenation, so it is non-empty whenever a user exists, and the choice
    // really turns on the token being empty.
    XGPushConfig.enableDebug(this, true);
    String uid = "";
    String token = "";
    if (mApplication.getCurrentUser() != null) {
      uid = mApplication.getCurrentUser().getUid() + "";
      token = mApplication.getCurrentUser().getToken();
    }
    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
      XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
        @Override
        public void onSuccess(Object data, int flag) {
          String deviceToken = data.toString();
          registerPush(deviceToken);
        }

        @Override
        public void onFail(Object data, int errCode, String msg) {
          Log.w("TPush", "register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
        }
      });
    } else {
      XGPushManager.registerPush(getApplicationContext(), uid, new XGIOperateCallback() {
        @Override
        public void onSuccess(Object data, int flag) {
          String deviceToken = data.toString();
          // The login token is read again from the current user when the callback runs, not taken
          // from the value read above.
          String token = mApplication.getCurrentUser().getToken();
          registerPushAccount(deviceToken, token);
        }

        @Override
        public void onFail(Object data, int errCode, String msg) {
          Log.w("TPush", "register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
        }
      });
    }
  }

  /**
   * 未登录时注册推送
   *
   * @param deviceToken
   */
  private void registerPush(String deviceToken) {
    // Both listeners are empty, so the server's reply is not used.
    Request<String> request = HttpApi.getInstance().register_push(deviceToken, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

      }
    });
    FenqiApplication.getQueue(mContext).add(request);
  }

  /**
   * 登录时注册推送
   *
   * @param deviceToken
   */
  private void registerPushAccount(String deviceToken, String token) {
    // The API takes the login token first and the device token second, the reverse of this
    // method's parameter order.
    Request<String> request = HttpApi.getInstance().register_push_account(token, deviceToken, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

      }
    });
    FenqiApplication.getQueue(mContext).add(request);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private MessageReceiver messageReceiver;

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // 结束当前会话
    MQManager.getInstance(this).endCurrentConversation(new OnEndConversationCallback() {
      @Override
      public void onSuccess() {

      }

      @Override
      public void onFailure(int code, String message) {

      }
    });
    // Removes the receiver registered in onCreate, pairing each onCreate with one onDestroy.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
  }

  /**
   * Of the callbacks overridden here, only receiveNewMsg has a body; onReceive just calls the base
   * class.
   */
  private class MessageReceiver extends com.meiqia.meiqiasdk.controller.MessageReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      super.onReceive(context, intent);
    }

    @Override
    public void changeTitleToAgentName(String agentNickname) {

    }

    @Override
    public void changeTitleToInputting() {

    }

    @Override
    public void addDirectAgentMessageTip(String agentNickname) {

    }

    @Override
    public void receiveNewMsg(BaseMessage message) {
      if (myAdapter != null) {
        myAdapter.markServiceMessage();
      }
    }

    @Override
    public void setCurrentAgent(Agent agent) {

    }

    @Override
    public void inviteEvaluation() {

    }

    @Override
    public void setNewConversationId(String newConversationId) {

    }
  }

  /**
   * Saves the raw notice data when nothing is stored yet or when the new one expires later: stored
   * expires_at 100 with new 200 is saved, while new 100 keeps the old one. The fetched notice is
   * then shown whenever SystemApi.isShowNotice allows, whether or not it was saved.
   */
  private void requestSystemConfig() {
    Request<String> request = HttpApi.getInstance().requestNotice(new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Slog.e("http", response);
        BaseModel baseModel = ParseTool.parseBase(response);
        if (baseModel.isSuccess()) {
          NoticeModel model = ParseTool.parseNoticeModel(baseModel.getData());
          if (model.isExist()) {
            NoticeModel oldModel = SystemApi.getNotice(mContext);
            if (oldModel != null) {
              if (model.getExpires_at() > oldModel.getExpires_at()) {
                SystemApi.saveNotice(mContext, baseModel.getData());
              }
            } else {
              SystemApi.saveNotice(mContext, baseModel.getData());
            }
            boolean isShowNotice = SystemApi.isShowNotice(mContext);
            if (isShowNotice) {
              showNotice(-1, model.getNotice());
            }
          }
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {

      }
    });

    FenqiApplication.getQueue(getApplicationContext()).add(request);
  }

  /**
   * Sends the token (empty when logged out), location and the city id from SystemApi.getCity. On a
   * success status it caches cities and categories in the application and posts MSG_REQUEST_HOME
   * even if parsing gave null; a failure status or a network error puts the index fragment into
   * its error state.
   */
  private void requestHome() {
    String token = "";
    if (mApplication.getCurrentUser() != null) {
      token = mApplication.getCurrentUser().getToken();
    }
    Request<String> request = HttpApi.getInstance().homeRequest(token, mApplication.getLng(), mApplication.getLat(), SystemApi.getCity(mContext).getId(), new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        BaseModel bm = ParseTool.parseBase(response);
        if (bm.isSuccess()) {
          mHomeModel = ParseTool.parseHomeModel(bm.getData());
          if (mHomeModel != null) {
            mApplication.setCityList(mHomeModel.getCities());
            mApplication.setCategoryList(mHomeModel.getCategories());
          }
          mHandler.sendEmptyMessage(MSG_REQUEST_HOME);
        } else {
          if (mIndexFragment != null) {
            mIndexFragment.error();
          }
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (mIndexFragment != null) {
          mIndexFragment.error();
        }
      }
    });
    FenqiApplication.getQueue(mContext).add(request);
  }

  private void requestCredit() {
    String token = "";
    if (mApplication.getCurrentUser() != null) {
      token = mApplication.getCurrentUser().getToken();
    }
    // Skipped when logged out, leaving the application's credit as it was.
    if (!TextUtils.isEmpty(token)) {
      Request<String> request = HttpApi.getInstance().creditPage(token, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          Slog.e("http", response);
          BaseModel bm = ParseTool.parseBase(response);
          if (bm.isSuccess()) {
            CreditPageModel model = ParseTool.parseCredit(bm.getData());
            mApplication.setCredit(model);
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

        }
      });
      FenqiApplication.getQueue(mContext).add(request);
    }
  }

  /**
   * Sends the installed versionCode, or the version_code string resource when package info is
   * missing or versionCode is 0 or less.
   */
  private void checkUpdateRequest() {
    PackageInfo packageInfo = PackageUtils.getPackageInfo(this);
    String versionCode = getString(R.string.version_code);
    if (packageInfo != null && packageInfo.versionCode > 0) {
      versionCode = packageInfo.versionCode + "";
      Slog.e("TAG", "versionCode: " + versionCode);
    }

    Request<String> request = HttpApi.getInstance().checkUpdate(versionCode, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        BaseModel bm = ParseTool.parseBase(response);
        if (bm.isSuccess()) {
          // The parsed model decides isNewer; the dialog appears only for newer versions.
          UpdateModel model = ParseTool.parseUpdateModel(bm);
          if (model.isNewer()) {
            showUpdateDialog(model);
          }
        }
        Slog.e("http", response);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Slog.e("http", error.toString());
      }
    });
    FenqiApplication.getQueue(mContext).add(request);
  }

  /**
   * The dialog cannot be dismissed by back or outside taps. For a forced update only the update
   * button exists, so the only way out is the download, and that closes this activity.
   */
  private void showUpdateDialog(final UpdateModel model) {
    if (model != null) {
      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
      builder.setTitle(R.string.ymj_about_update_new_version_notice);
      builder.setMessage(model.getSummary());
      builder.setCancelable(false);
      if (!model.isForce_update()) {
        builder.setPositiveButton(R.string.ymj_about_update_new_version_ignore, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
      }
      // The negative button slot carries the update action; it opens the download link and then
      // finishes this activity.
      builder.setNegativeButton(R.string.ymj_about_update_new_version_update, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          download(model.getDownload_url());
          finish();
        }
      });

      android.app.AlertDialog dialog = builder.create();
      dialog.show();
    }
  }

  private void download(String apkUrl) {
    // Hands the URL to an app that handles ACTION_VIEW instead of downloading it here.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
    startActivity(intent);
  }

  @Override
  public void onServiceFinish() {
    // Goes back to the last tab other than the service tab, with smooth scrolling turned off.
    indicatorViewPager.setCurrentItem(index, false);
  }

  @Override
  public void onCityChangeListener(CityModel city, boolean init) {
    if (city != null) {
      setCityName(city.getName());
    }
    if (!init) {
      requestHome();
    }
  }

  @Override
  public void onErrorClick() {
    // 获取首页数据
    requestHome();
  }

  /**
   * Builds each tab's label view and creates each page's fragment. Creating a fragment also stores
   * it in the activity's fields and wires its listener back to the activity.
   */
  private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

    /**
     * The array's length gives getCount, so its order must match tabIcons and the cases in
     * getFragmentForPage and the page-change listener.
     */
    private String[] tabNames = {getString(R.string.tab_index), getString(R.string.tab_goods), getString(R.string.tab_service),
      getString(R.string.tab_credit), getString(R.string.tab_user_center)};
    /**
     * The icon order does not follow the drawable numbering: position 2 uses maintab_5_selector.
     * clearServiceMessage restores that same drawable, so both must change together.
     */
    private int[] tabIcons = {R.drawable.maintab_1_selector, R.drawable.maintab_2_selector,
      R.drawable.maintab_5_selector, R.drawable.maintab_3_selector, R.drawable.maintab_4_selector};
    private LayoutInflater inflater;

    public MyAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
      inflater = LayoutInflater.from(getApplicationContext());
    }

    @Override
    public int getCount() {
      return tabNames.length;
    }

    public void markServiceMessage() {
      // Position 2 is the service tab. The red dot replaces the icon selector as the top drawable,
      // so the selected-state icon stays gone until clearServiceMessage puts the selector back.
      View v = indicator.getItemView(2);
      if (v != null && v instanceof TextView) {
        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.service_red_dot, 0, 0);
      }
    }

    public void clearServiceMessage() {
      View v = indicator.getItemView(2);
      if (v != null && v instanceof TextView) {
        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.maintab_5_selector, 0, 0);
      }
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
      // Reuses convertView when the indicator passes one in and inflates a new label otherwise;
      // either way it must be a TextView.
      TextView textView = null != convertView ? (TextView) convertView :
        (TextView) inflater.inflate(R.layout.tab_main, container, false);
      textView.setText(tabNames[position]);
      textView.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[position], 0, 0);
      // A 3dp gap between icon and label, converted to pixels for this screen.
      textView.setCompoundDrawablePadding(Utils.dip2px(mContext, 3));
      // setTextSize(float) takes scaled pixels, so labels follow the user's font size setting.
      textView.setTextSize(10);
      return textView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
      // Each call makes a new instance and overwrites the matching field; the position 4 fragment
      // is not kept in a field.
      Fragment fragment = null;
      switch (position) {
        case 0:
          mIndexFragment = new IndexFragment();
          mIndexFragment.setOnCityChangeListener(TabMainActivity.this);
          fragment = mIndexFragment;
          break;
        case 1:
          mGoodsFragment = new GoodsFragment();
          fragment = mGoodsFragment;
          break;
        case 2:
          mServiceFragment = new ServiceFragment();
          mServiceFragment.setOnServiceFinishListener(TabMainActivity.this);
          fragment = mServiceFragment;
          break;
        case 3:
          mCreditFragment = new CreditFragment();
          fragment = mCreditFragment;
          break;
        case 4:
          fragment = new UserCenterFragment();
          break;
      }
      return fragment;
    }

  }
}
