/*
 * Tests the home tab of TabMainActivity against the stub server, whose data a test may edit
 * through server.data before opening the tab. The products helper unwraps the pull-to-refresh
 * list's header adapter to reach the product rows. networkThreads counts Volley dispatcher
 * threads, so a reload can be shown to reuse the existing queue. The tests cover the first page
 * and paging, and what the banner, popular entries and rows open. They also cover empty slots,
 * switching city, and the error view with its retry.
 */
package cn.alvirex.fenqi.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.TabMainActivity;
import cn.alvirex.fenqi.adapter.FocusViewPagerAdapter;
import cn.alvirex.fenqi.api.SystemApi;
import cn.alvirex.fenqi.model.GoodsModel;
import cn.alvirex.fenqi.ui.activity.ProductDetailActivity;

import com.android.volley.NetworkDispatcher;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Jobs: the home tab (banner, popular entries, products, paging, retry) and the city it shows. */
public class HomeTest extends ShopTestCase {

    private static ListAdapter products(PullToRefreshListView list) {
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Volley's live network threads; each request queue starts four of them. */
    private static long networkThreads() {
        // Counts dispatcher threads across the whole JVM, so the value is only compared before and
        // after within one test.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static String productTitle(PullToRefreshListView list, int position) {
        ListView lv = list.getRefreshableView();
        return text(products(list).getView(position, null, lv), R.id.product_title_text);
    }

    @Test
    public void homeShowsTheCitysDataPagesOnPullUpAndOpensAProduct() {
        TabMainActivity main = openMain();
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.home_list_view);
        // The first page holds four products.
        waitUntil(() -> products(list).getCount() == 4);
        assertEquals("北京", text(main, R.id.title_city_text));
        assertEquals("当季热门", text(main, R.id.home_mid_title_text));
        assertEquals("美齿计划", text(main, R.id.pop_left_top_title_text));
        assertEquals("关爱家人", text(main, R.id.pop_right_btm_content_text));
        // Three dots under the banner, one per picture.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.card_view_focus_point_relative)).getChildCount());
        // a page change redraws the dots, still one per picture
        ViewPager pager = (ViewPager) main.findViewById(R.id.card_view_focus_viewpager);
        // Moving the pager by one page must still leave three dots.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.card_view_focus_point_relative)).getChildCount());
        assertEquals("隐形牙齿矫正全疗程", productTitle(list, 0));

        // Beijing has 7 products, 4 a page: pulling up loads the last 3, then paging stops
        pullUp(list);
        waitUntil(() -> products(list).getCount() == 7);
        assertEquals("入职基础体检", productTitle(list, 6));
        waitUntil(() -> !list.isRefreshing());
        // After the last page the list's mode is DISABLED, so no further pull-up can load.
        assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());

        // the banner's pictures open a product's detail or a web page, a popular entry its product
        // list, a product row its detail
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.card_view_focus_viewpager);
        Set<String> opened = new HashSet<>();
        // Clicks the picture in every page the pager has created and records what each starts; a
        // set is compared, so the order of the pager's children does not matter.
        for (int i = 0; i < banner.getChildCount(); i++) {
            ((ViewGroup) banner.getChildAt(i)).getChildAt(0).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            // Each entry joins the short class name with the product id and url extras; a missing
            // extra shows as null.
            opened.add(page.getComponent().getShortClassName() + " " + page.getStringExtra("intent_product_id") + page.getStringExtra("intent_url_key"));
        }
        assertEquals(new HashSet<>(Arrays.asList(".ui.activity.ProductDetailActivity 1null", ".ui.activity.ProductDetailActivity 5null",
                ".ui.activity.H5Activity null" + server.baseUrl() + "products/2/express")), opened);
        main.findViewById(R.id.home_mid_left_top_layout).performClick();
        Intent popular = shadowOf(main).getNextStartedActivity();
        // The popular entry passes a product list url ending in products/popular/1.
        assertTrue(popular.getStringExtra("extra_intent_url").endsWith("products/popular/1"));
        ListView lv = list.getRefreshableView();
        // The tap goes through the list view, so its position counts any header rows; the started
        // detail carries the row's GoodsModel.
        tapRow(lv, 3);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("光子嫩肤单次体验", ((GoodsModel) detail.getSerializableExtra("intent_product_key")).getTitle());
    }

    @Test
    public void aPopularSlotOrBannerPageWithoutAnEntryOpensNothing() {
        // Drops the fourth popular entry before the tab opens, leaving the bottom-right slot
        // without an entry.
        server.data.getAsJsonArray("popular").remove(3);
        TabMainActivity main = openMain();
        // Waiting on the bottom-left title makes sure the popular entries have been drawn before
        // clicking.
        waitUntil(() -> "明眸".equals(text(main, R.id.pop_left_btm_title_text)));
        main.findViewById(R.id.home_mid_right_btm_layout).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // the banner's list replaced by a shorter one: only the page of the picture left opens
        ViewPager banner = (ViewPager) main.findViewById(R.id.card_view_focus_viewpager);
        FocusViewPagerAdapter<?> pages = (FocusViewPagerAdapter<?>) banner.getAdapter();
        // Cuts the adapter's data to the first picture while the pager keeps its existing page
        // views, so only one page has an entry to open.
        pages.setmDataArrayList(new ArrayList<>(pages.getmDataArrayList().subList(0, 1)));
        for (int i = 0; i < banner.getChildCount(); i++) {
            ((ViewGroup) banner.getChildAt(i)).getChildAt(0).performClick();
        }
        // Exactly one start, for product 1; no page started a second activity.
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("intent_product_id"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void choosingACityReloadsTheHomeDataForIt() {
        TabMainActivity main = openMain();
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.home_list_view);
        waitUntil(() -> products(list).getCount() == 4);
        // Thread count after the first load, compared again after the city reload.
        long threads = networkThreads();

        main.findViewById(R.id.title_city_text).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_require_layout).getVisibility());
        ListView cities = (ListView) main.findViewById(R.id.require_list);
        assertEquals(3, cities.getCount());
        tapRow(cities, 1);
        assertEquals(View.GONE, main.findViewById(R.id.list_require_layout).getVisibility());
        assertEquals("上海", text(main, R.id.title_city_text));
        // The chosen city is stored: SystemApi.getCity reports Shanghai's id 2.
        assertEquals(2, SystemApi.getCity(main).getId());

        // Shanghai's 3 products (its own and the nationwide one) replace Beijing's, on one page
        waitUntil(() -> products(list).getCount() == 3);
        assertEquals("水光针三次疗程", productTitle(list, 0));
        // Three products fit on one page, so paging is off at once.
        assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());
        // the reload replaced the banner: one carousel, one dot per picture
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.home_pic_focus_view_layout)).getChildCount());
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.card_view_focus_point_relative)).getChildCount());
        // the reload went through the app's queue: no new threads
        assertEquals(threads, networkThreads());
    }

    @Test
    public void aFailedHomeLoadShowsTheErrorAndItsRetryReloads() {
        // Removing cities from the server data makes the home load fail, so the status view shows
        // its retry button.
        server.data.remove("cities");
        TabMainActivity main = openMain();
        View status = main.findViewById(R.id.status_view);
        View retry = status.findViewById(R.id.status_button);
        waitUntil(() -> retry.isShown());
        assertEquals("网络连接失败", text(status, R.id.status_title));

        // The server data is reset before the retry so that the second load succeeds.
        server.reset();
        retry.performClick();
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.home_list_view);
        waitUntil(() -> products(list).getCount() == 4);
        // Once the retry succeeds, the error view is gone and the product list is visible.
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
