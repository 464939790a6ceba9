/*
 * Application subclass that sets up shared libraries and holds state for the whole app. onCreate
 * configures the global ImageLoader and starts a location client; its listener records latitude
 * and longitude from the first callback and then stops the client. Other code reaches the one
 * Volley request queue through getQueue, and reads or sets the login, options, credit page, city
 * list and category list kept here in memory. getOptions and getOptionsObject look up an entry by
 * id in the option list chosen by a select-type constant, so setOptions has to run before either
 * is called.
 */
package cn.alvirex.fenqi.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import cn.alvirex.fenqi.api.UserApi;
import cn.alvirex.fenqi.constants.Constants;
import cn.alvirex.fenqi.model.BaseOptionsModel;
import cn.alvirex.fenqi.model.CategoryModel;
import cn.alvirex.fenqi.model.CityModel;
import cn.alvirex.fenqi.model.CreditPageModel;
import cn.alvirex.fenqi.model.LoginModel;
import cn.alvirex.fenqi.model.OptionsModel;
import cn.alvirex.fenqi.model.UserModel;
import cn.alvirex.fenqi.utils.Slog;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类主要用户实例化APP相关库与定义基本的API
 *
 */
public class FenqiApplication extends Application {

    /**
     * Held in memory only. It can be null while a login is still cached, which is why getCurrentUser
     * falls back to UserApi.
     */
    private LoginModel mLogin;
    /**
     * Option lists given through setOptions. Both lookup methods read this field directly.
     */
    private OptionsModel mOptions;
    private CreditPageModel mCredit;

    /**
     * Both lists start empty rather than null, so callers can iterate them before a setter runs.
     * The setters replace the list reference, not its contents.
     */
    private List<CityModel> cityList = new ArrayList<>();
    private List<CategoryModel> categoryList = new ArrayList<>();

    public LocationClient mLocationClient = null;
    /**
     * Created with the object. onCreate registers it with the location client.
     */
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * Strings built from the reported doubles. Both stay null until the first location callback
     * arrives.
     */
    private String lat;
    private String lng;

    private RequestQueue mQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // ImageLoader has to be initialized before any displayImage call, such as the ones in the
        // list adapters, so it is the first step after super.onCreate.
        initImageLoader();
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener( myListener );    //注册监听函数
        // The listener stops the client after its first callback, so only one location result is
        // taken each time the app starts.
        mLocationClient.start();

        VolleyLog.DEBUG = true;
    }

    /** The app's one request queue, started on first use and kept while the app runs. */
    public static RequestQueue getQueue(Context context) {
        FenqiApplication app = (FenqiApplication) context.getApplicationContext();
        // The queue is created on the first call, and the same instance is returned on every later
        // call for the life of the application object.
        if (app.mQueue == null) {
            app.mQueue = Volley.newRequestQueue(app);
        }
        return app.mQueue;
    }

    public UserModel getCurrentUser() {
        // The in-memory login comes first. When none has been set, the user is parsed from the
        // cached login JSON, and the result can still be null.
        return mLogin != null ? mLogin.getUser() :
                UserApi.getUser(getApplicationContext());
    }

    public LoginModel getLogin() {
        return mLogin;
    }

    /**
     * Changes only the in-memory login. The cached JSON that getCurrentUser falls back to is not
     * touched here.
     */
    public void setLogin(LoginModel login) {
        mLogin = login;
    }

    /**
     * 当App启动时统一加载初始化ImageLoader库
     */
    private void initImageLoader() {
        // RGB_565 uses 2 bytes per pixel instead of 4, and IN_SAMPLE_INT decodes large images at
        // an integer subsampling factor. Caching in memory and on disk means an image already
        // loaded is not fetched again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes. Two loader threads run at
        // priority NORM_PRIORITY - 2 = 3, and LIFO loads the most recently requested image first.
        // Each URL is kept in memory at only one size, and disk files are named by an MD5 hash.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .threadPoolSize(2) // 线程池内加载的数量
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现
                .memoryCacheSize(2 * 1024 * 1024)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
    }

    public List<CityModel> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityModel> cityList) {
        this.cityList = cityList;
    }

    public List<CategoryModel> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<CategoryModel> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * Stores the coordinates when a location is delivered, and stops the client whether or not one
     * came.
     */
    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                // Concatenating with "" turns the double into its decimal string; for example,
                // 31.2 becomes "31.2".
                lat = "" + bdLocation.getLatitude();
                lng = "" + bdLocation.getLongitude();
                Slog.e("TAG", "lat: " + lat + ", lng: " + lng);
            }

            mLocationClient.stop();
        }
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public OptionsModel getOptions() {
        return mOptions;
    }

    /**
     * Replaces the lists that getOptions and getOptionsObject search.
     */
    public void setOptions(OptionsModel options) {
        mOptions = options;

        Slog.e("TAG", "mOptions: "  + options.getOccupations().size());
    }

    public CreditPageModel getCredit() {
        return mCredit;
    }

    public void setCredit(CreditPageModel credit) {
        mCredit = credit;
    }


    /**
     * Returns the name of the first entry whose id equals the given id, searched in the list
     * picked by state. It returns "" when no entry matches or when state is none of the listed
     * constants. For example, SELECT_TYPE_OCCUPATIONS with id 3 returns the name of the first
     * occupation with id 3. Each case scans its list in order and stops at the first match.
     */
    public String getOptions(int state, int id) {
        String name = "";
        switch (state) {
            case Constants.SELECT_TYPE_OCCUPATIONS:
                for (int i = 0; i < mOptions.getOccupations().size(); i++) {
                    if (mOptions.getOccupations().get(i).getId() == id) {
                        name = mOptions.getOccupations().get(i).getName();
                        break;
                    }
                }
                break;
            case Constants.SELECT_TYPE_POSITIONS:
                for (int i = 0; i < mOptions.getPositions().size(); i++) {
                    if (mOptions.getPositions().get(i).getId() == id) {
                        name = mOptions.getPositions().get(i).getName();
                        break;
                    }
                }
                break;

            case Constants.SELECT_TYPE_HOUSE_TYPES:
                for (int i = 0; i < mOptions.getHouse_types().size(); i++) {
                    if (mOptions.getHouse_types().get(i).getId() == id) {
                        name = mOptions.getHouse_types().get(i).getName();
                        break;
                    }
                }
                break;

            case Constants.SELECT_TYPE_WORKING_DEGREES:
                for (int i = 0; i < mOptions.getWorking_educational_degrees().size(); i++) {
                    if (mOptions.getWorking_educational_degrees().get(i).getId() == id) {
                        name = mOptions.getWorking_educational_degrees().get(i).getName();
                        break;
                    }
                }
                break;

            case Constants.SELECT_TYPE_STUDYING_DEGREES:
                for (int i = 0; i < mOptions.getStudying_educational_degrees().size(); i++) {
                    if (mOptions.getStudying_educational_degrees().get(i).getId() == id) {
                        name = mOptions.getStudying_educational_degrees().get(i).getName();
                        break;
                    }
                }
                break;

            case Constants.SELECT_TYPE_STUDYING_TIMES:
                for (int i = 0; i < mOptions.getStudying_times().size(); i++) {
                    if (mOptions.getStudying_times().get(i).getId() == id) {
                        name = mOptions.getStudying_times().get(i).getName();
                        break;
                    }
                }
                break;

            case Constants.SELECT_TYPE_ENROLLMENT:
                for (int i = 0; i < mOptions.getEnrollment_years().size(); i++) {
                    if (mOptions.getEnrollment_years().get(i).getId() == id) {
                        name = mOptions.getEnrollment_years().get(i).getName();
                        break;
                    }
                }
                break;

            case Constants.SELECT_TYPE_GRADUATION:
                for (int i = 0; i < mOptions.getGraduation_years().size(); i++) {
                    if (mOptions.getGraduation_years().get(i).getId() == id) {
                        name = mOptions.getGraduation_years().get(i).getName();
                        break;
                    }
                }
                break;

            case Constants.SELECT_TYPE_PERIOD_NUMBERS:
                for (int i = 0; i < mOptions.getPeriod_numbers().size(); i++) {
                    if (mOptions.getPeriod_numbers().get(i).getId() == id) {
                        name = mOptions.getPeriod_numbers().get(i).getName();
                        break;
                    }
                }
                break;
            case Constants.SELECT_TYPE_CONTACT_RELATIONS:
                for (int i = 0; i < mOptions.getContact_relations().size(); i++) {
                    if (mOptions.getContact_relations().get(i).getId() == id) {
                        name = mOptions.getContact_relations().get(i).getName();
                        break;
                    }
                }
                break;

        }
        return name;
    }


    /**
     * Same search as getOptions, but it returns the matching entry itself, or null when nothing
     * matches or the state is not listed.
     */
    public BaseOptionsModel getOptionsObject(int state, int id) {
        BaseOptionsModel optionsModel = null;
        switch (state) {
            case Constants.SELECT_TYPE_OCCUPATIONS:
                for (int i = 0; i < mOptions.getOccupations().size(); i++) {
                    if (mOptions.getOccupations().get(i).getId() == id) {
                        optionsModel = mOptions.getOccupations().get(i);
                        break;
                    }
                }
                break;
            case Constants.SELECT_TYPE_POSITIONS:
                for (int i = 0; i < mOptions.getPositions().size(); i++) {
                    if (mOptions.getPositions().get(i).getId() == id) {
                        optionsModel = mOptions.getPositions().get(i);
                        break;
                    }
                }
                break;

            case Constants.SELECT_TYPE_HOUSE_TYPES:
                for (int i = 0; i < mOptions.getHouse_types().size(); i++) {
                    if (mOptions.getHouse_types().get(i).getId() == id) {
                        optionsModel = mOptions.getHouse_types().get(i);
                        break;
                    }
                }
                break;

            case Constants.SELECT_TYPE_WORKING_DEGREES:
                for (int i = 0; i < mOptions.getWorking_educational_degrees().size(); i++) {
                    if (mOptions.getWorking_educational_degrees().get(i).getId() == id) {
                        optionsModel = mOptions.getWorking_educational_degrees().get(i);
                        break;
                    }
                }
                break;

            case Constants.SELECT_TYPE_STUDYING_DEGREES:
                for (int i = 0; i < mOptions.getStudying_educational_degrees().size(); i++) {
                    if (mOptions.getStudying_educational_degrees().get(i).getId() == id) {
                        optionsModel = mOptions.getStudying_educational_degrees().get(i);
                        break;
                    }
                }
                break;

            case Constants.SELECT_TYPE_STUDYING_TIMES:
                for (int i = 0; i < mOptions.getStudying_times().size(); i++) {
                    if (mOptions.getStudying_times().get(i).getId() == id) {
                        optionsModel = mOptions.getStudying_times().get(i);
                        break;
                    }
                }
                break;

            case Constants.SELECT_TYPE_ENROLLMENT:
                for (int i = 0; i < mOptions.getEnrollment_years().size(); i++) {
                    if (mOptions.getEnrollment_years().get(i).getId() == id) {
                        optionsModel = mOptions.getEnrollment_years().get(i);
                        break;
                    }
                }
                break;

            case Constants.SELECT_TYPE_GRADUATION:
                for (int i = 0; i < mOptions.getGraduation_years().size(); i++) {
                    if (mOptions.getGraduation_years().get(i).getId() == id) {
                        optionsModel = mOptions.getGraduation_years().get(i);
                        break;
                    }
                }
                break;

            case Constants.SELECT_TYPE_PERIOD_NUMBERS:
                for (int i = 0; i < mOptions.getPeriod_numbers().size(); i++) {
                    if (mOptions.getPeriod_numbers().get(i).getId() == id) {
                        optionsModel = mOptions.getPeriod_numbers().get(i);
                        break;
                    }
                }
                break;
            case Constants.SELECT_TYPE_CONTACT_RELATIONS:
                for (int i = 0; i < mOptions.getContact_relations().size(); i++) {
                    if (mOptions.getContact_relations().get(i).getId() == id) {
                        optionsModel = mOptions.getContact_relations().get(i);
                        break;
                    }
                }
                break;

        }
        return optionsModel;
    }



}
