/*
 * Drives the goods tab and the product list screen and checks which titles show, in what order,
 * after each category, sort, city or page change. titles joins the app's rows into one
 * comma-separated string so a whole list's content and order can be waited for at once, and pick
 * opens a filter menu, taps an entry and checks the menu panel closes again. Loads answer
 * asynchronously, so every check of the list contents goes through waitUntil.
 */
package cn.alvirex.fenqi.shopping;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.TabMainActivity;
import cn.alvirex.fenqi.ui.activity.ProductListActivity;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shizhefei.view.indicator.Indicator;

import org.junit.Test;

/** Jobs: the goods tab's categories, and the product list with its filters, paging and popular lists. */
public class ProductListTest extends ShopTestCase {

    /**
     * Returns the app's adapter without the header and footer rows the pull-to-refresh list adds,
     * so counts and positions are the products'.
     */
    private static ListAdapter rows(ProductListActivity screen) {
        ListView lv = ((PullToRefreshListView) screen.findViewById(R.id.product_list_view)).getRefreshableView();
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /**
     * Builds each row afresh with no recycled view or parent; an empty list gives an empty string.
     */
    private static String titles(ProductListActivity screen) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows(screen).getCount(); i++) {
            out.append(i > 0 ? "," : "").append(text(rows(screen).getView(i, null, null), R.id.product_title_text));
        }
        return out.toString();
    }

    /** Opens a filter menu and picks its entry at position. */
    private static void pick(ProductListActivity screen, int menu, int position) {
        // The menu's click must open the requirement panel and a tap on an entry must close it;
        // both are asserted so a broken menu fails here rather than in a later wait.
        screen.findViewById(menu).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_require_layout).getVisibility());
        tapRow((ListView) screen.findViewById(R.id.require_list), position);
        assertEquals(View.GONE, screen.findViewById(R.id.list_require_layout).getVisibility());
    }

    private static void waitForTitles(ProductListActivity screen, String titles) {
        // Waits rather than asserts, since each filter change starts a new load and the rows
        // change only when it answers.
        waitUntil(() -> titles.equals(titles(screen)));
    }

    @Test
    public void aCategoryOpensItsProductsWhichTheFiltersNarrow() throws Exception {
        TabMainActivity main = openMain();
        waitUntil(() -> "北京".equals(text(main, R.id.title_city_text)));
        ((Indicator) main.findViewById(R.id.tabmain_indicator)).getItemView(1).performClick();
        // 5 categories: the first alone, then two pairs
        ViewGroup rowsOfCategories = (ViewGroup) main.findViewById(R.id.project_layout);
        // Five categories laid out as one then two pairs give three children; child 1 holds a
        // pair, whose right-hand title is read.
        assertEquals(3, rowsOfCategories.getChildCount());
        assertEquals("口腔齿科", text(rowsOfCategories.getChildAt(0), R.id.project_title_text));
        assertEquals("眼部整形", text(rowsOfCategories.getChildAt(1), R.id.project_title_right_text));
        // Clicking the first category opens the product list already filtered to it, with its
        // three dental products in the default order.
        rowsOfCategories.getChildAt(0).performClick();

        ProductListActivity list = next(main);
        assertEquals("口腔齿科", text(list, R.id.menu_project_text));
        waitForTitles(list, "超声波洁牙,种植牙单颗,隐形牙齿矫正全疗程");
        // Price entry 1, 'highest price', reverses the three; picking a smart-sort entry then
        // resets the price label to 'price' and gives yet another order.
        pick(list, R.id.menu_price_text, 1);
        assertEquals("价格最高", text(list, R.id.menu_price_text));
        waitForTitles(list, "隐形牙齿矫正全疗程,种植牙单颗,超声波洁牙");
        pick(list, R.id.menu_smart_text, 1);
        assertEquals("价格", text(list, R.id.menu_price_text));
        waitForTitles(list, "超声波洁牙,隐形牙齿矫正全疗程,种植牙单颗");
        // Shanghai has no dental products: the empty notice shows
        pick(list, R.id.menu_city_text, 1);
        View status = list.findViewById(R.id.status_view);
        // Both the shown status view and no rows are required, so the check cannot pass on the
        // earlier rows before the load answers; its title is 'no data'.
        waitUntil(() -> status.isShown() && rows(list).getCount() == 0);
        assertEquals("暂无数据", text(status, R.id.status_title));
        // Picking category entry 2 in the same city lists a single product.
        pick(list, R.id.menu_project_text, 2);
        waitForTitles(list, "埋线双眼皮");
    }

    @Test
    public void pullingUpLoadsTheNextPagesAgainAfterAFailureAndANewOrderStartsAgainAtPageOne() {
        ProductListActivity list = open(ProductListActivity.class);
        PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.product_list_view);
        // With no extras the first page has four rows.
        waitUntil(() -> rows(list).getCount() == 4);
        assertEquals("超声波洁牙", text(rows(list).getView(0, null, null), R.id.product_title_text));
        // page 2 fails once; pulling up again asks for page 2, not the one after it
        JsonElement products = server.data.remove("products");
        // Pulling up with no products makes page 2 fail; the wait needs both the toast and the end
        // of refreshing, so the next pull starts a new load.
        pullUp(view);
        waitUntil(() -> toast() != null && !view.isRefreshing());
        server.data.add("products", products);
        pullUp(view);
        // The retried page 2 brings the count to eight; page 3 adds two, after which pulling up is
        // DISABLED.
        waitUntil(() -> rows(list).getCount() == 8);
        waitUntil(() -> !view.isRefreshing());
        pullUp(view);
        waitUntil(() -> rows(list).getCount() == 10);
        assertEquals(PullToRefreshBase.Mode.DISABLED, view.getMode());

        // Another smart-sort entry reloads from page one: four rows, a different first product,
        // and pull up offered again.
        pick(list, R.id.menu_smart_text, 2);
        waitUntil(() -> "入职基础体检".equals(text(rows(list).getView(0, null, null), R.id.product_title_text)));
        assertEquals(4, rows(list).getCount());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, view.getMode());
    }

    @Test
    public void aRowReusedForAProductWithoutAHospitalShowsNone() {
        // Row 1 is built with a hospital; passing that view as the recycled view for row 0, whose
        // product has none, must clear the text rather than keep the old hospital.
        server.data.getAsJsonArray("products").get(5).getAsJsonObject().remove("hospital"); // the first row
        ProductListActivity list = open(ProductListActivity.class);
        waitUntil(() -> rows(list).getCount() == 4);
        View row = rows(list).getView(1, null, null);
        assertEquals("广州天河康健体检中心", text(row, R.id.product_hospital_text));
        assertEquals("", text(rows(list).getView(0, row, null), R.id.product_hospital_text));
    }

    @Test
    public void aPopularEntryListsItsProductsOnOnePage() throws Exception {
        TabMainActivity main = openMain();
        // Waiting for the popular entry's title makes sure the home data has loaded before its
        // layout is clicked; its list holds all three products on one page, so pull up is DISABLED
        // from the start.
        waitUntil(() -> "美齿计划".equals(text(main, R.id.pop_left_top_title_text)));
        main.findViewById(R.id.home_mid_left_top_layout).performClick();
        ProductListActivity list = next(main);
        waitForTitles(list, "隐形牙齿矫正全疗程,种植牙单颗,超声波洁牙");
        assertEquals(PullToRefreshBase.Mode.DISABLED,
                ((PullToRefreshListView) list.findViewById(R.id.product_list_view)).getMode());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndItsRetryLoadsAgain() {
        // Without products the first load fails and shows the retry button; server.reset() brings
        // the products back, as the four rows then show.
        server.data.remove("products");
        ProductListActivity list = open(ProductListActivity.class);
        View retry = list.findViewById(R.id.status_button);
        waitUntil(retry::isShown);
        server.reset();
        retry.performClick();
        waitUntil(() -> rows(list).getCount() == 4);
        assertEquals(View.GONE, list.findViewById(R.id.status_view).getVisibility());
    }
}
