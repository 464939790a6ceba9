/*
 * Robolectric tests of the app's start and of its activities. The first launches through StartApp
 * and checks the tab screen, its home list, the city title and the tab names. The second calls
 * login, fetches records through data and ParseTool, then opens each declared activity with the
 * arguments its launch helper or intent takes. It runs the main looper until the first replies are
 * shown and finally requires the opened screens to equal the declared ones.
 */
package cn.alvirex.fenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.AddressModel;
import cn.alvirex.fenqi.model.BillsContentModel;
import cn.alvirex.fenqi.model.BillsModel;
import cn.alvirex.fenqi.model.CityModel;
import cn.alvirex.fenqi.model.GoodsModel;
import cn.alvirex.fenqi.model.InstallmentModel;
import cn.alvirex.fenqi.model.MyCreditModel;
import cn.alvirex.fenqi.model.OrderModel;
import cn.alvirex.fenqi.model.TradeModel;
import cn.alvirex.fenqi.ui.activity.*;

import com.meiqia.meiqiasdk.activity.ConversationActivity;
import com.shizhefei.view.indicator.Indicator;

import java.time.Duration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start of the app, and every screen of the manifest opened as its callers open it. */
public class ScreensTest extends StubTestCase {

    /**
     * The list fills after launch, so it is waited for before the title and tabs are read; the tab
     * names are checked by position 0 to 4.
     */
    @Test
    public void startsOnTheStandInsHomeDataWithItsFiveTabs() throws Exception {
        Activity main = StartApp.launch();
        assertEquals(TabMainActivity.class, main.getClass());
        ListView products = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.home_list_view)).getRefreshableView();
        // More than two rows, since the ListView count may include header or footer rows besides
        // the products.
        waitUntil(() -> products.getCount() > 2);
        assertEquals("北京", ((TextView) main.findViewById(R.id.title_city_text)).getText().toString());
        Indicator tabs = (Indicator) main.findViewById(R.id.tabmain_indicator);
        String[] names = {"首页", "商品", "客服", "信用", "我的"};
        for (int i = 0; i < names.length; i++) {
            // Each indicator item must be a TextView, and order matters, so moving a tab fails
            // here.
            assertEquals(names[i], ((TextView) tabs.getItemView(i)).getText().toString());
        }
    }

    /**
     * Every model a screen needs is fetched first, before any screen opens, so a screen failure is
     * not a fetch failure.
     */
    @Test
    public void everyScreenOpensWithWhatItsCallersGive() throws Exception {
        login();
        String token = token();
        GoodsModel product = ParseTool.parseProduct(data("GET", "products/1", null));
        OrderModel order = ParseTool.parseOrderList(data("GET", "orders?page=1&token=" + token, null)).getOrders().get(0);
        AddressModel address = ParseTool.parseAddressList(data("GET", "addresses?token=" + token, null)).get(0);
        InstallmentModel installment = ParseTool.parseCredit(data("GET", "credits?token=" + token, null)).getInstallments().get(0);
        MyCreditModel credit = ParseTool.parseMyCredit(data("GET", "credits/mine?token=" + token, null));
        // Ends as the id of the first bill, in month then item order, with getRepayed_at 0; if
        // none is found it stays null and the trade path below becomes bills/null/trade.
        String bill = null;
        for (BillsModel month : ParseTool.parseBillsList(data("GET", "bills?token=" + token, null))) {
            for (BillsContentModel b : month.getList()) {
                // Once bill is set it is reassigned to itself, so only the first match counts.
                bill = bill == null && b.getRepayed_at() == 0 ? b.getId() + "" : bill;
            }
        }
        // the option lists, as the credit tab has loaded them before its edit screens open
        ((FenqiApplication) RuntimeEnvironment.getApplication()).setOptions(ParseTool.parseOptions(data("GET", "credits/options", null)));
        // The trade built from that unpaid bill feeds the two fast pay screens.
        TradeModel trade = ParseTool.parseTrade(data("POST", "bills/" + bill + "/trade", "token=" + token));

        // LinkedHashMap keeps insertion order, so screens open as listed and a failure names the
        // first broken one.
        Map<Class<?>, Consumer<Activity>> callers = new LinkedHashMap<>();
        callers.put(TabMainActivity.class, a -> a.startActivity(new Intent(a, TabMainActivity.class)));
        callers.put(AboutActivity.class, AboutActivity::launchActivity);
        callers.put(AccountActivity.class, AccountActivity::launchActivity);
        callers.put(AccumulateActivity.class, AccumulateActivity::launchActivity);
        callers.put(AddressActivity.class, a -> AddressActivity.launchActivity(a, address, 1001));
        callers.put(AddressListActivity.class, AddressListActivity::launchActivity);
        callers.put(ApplyActivity.class, ApplyActivity::launchActivity);
        callers.put(ApplyDetailActivity.class, a -> ApplyDetailActivity.launchActivity(a, installment));
        callers.put(ApplyFinishActivity.class, ApplyFinishActivity::launchActivity);
        callers.put(BankCardActivity.class, BankCardActivity::launchActivity);
        callers.put(BankListActivity.class, a -> BankListActivity.launchActivity(a, 1));
        callers.put(BindBankActivity.class, a -> BindBankActivity.launchActivity(a, server.baseUrl() + "credits/zhongjin", "绑卡"));
        callers.put(CarrieroperatorActivity.class, CarrieroperatorActivity::launchActivity);
        callers.put(CityActivity.class, a -> CityActivity.launchActivity(a, new CityModel()));
        callers.put(ContactsActivity.class, ContactsActivity::launchActivity);
        callers.put(CouponActivity.class, CouponActivity::launchActivity);
        callers.put(DialogExampleActivity.class, a -> DialogExampleActivity.launchActivity(a, 1));
        callers.put(EdtAddressActivity.class, a -> EdtAddressActivity.launchActivity(a, address, false, 1003));
        callers.put(FastPayActivity.class, a -> FastPayActivity.launchActivity(a, trade));
        callers.put(FastPaySMSVerifyActivity.class, a -> FastPaySMSVerifyActivity.launchActivity(a, PHONE, trade));
        callers.put(FindServicePasswordActivity.class, a -> FindServicePasswordActivity.launchActivity(a,
                ParseTool.parseMobileService(data("GET", "credits/mobile_service?token=" + token, null))));
        callers.put(FirmOrderActivity.class, a -> FirmOrderActivity.launchActivity(a, product));
        callers.put(ForgetActivity.class, ForgetActivity::launchActivity);
        callers.put(H5Activity.class, a -> H5Activity.launchActivity(a, server.baseUrl() + "about/protocol_show", "协议"));
        callers.put(HospitalSelectActivity.class, HospitalSelectActivity::launchActivity);
        callers.put(InfoFinishActivity.class, InfoFinishActivity::launchActivity);
        callers.put(InviteActivity.class, InviteActivity::launchActivity);
        callers.put(JobInfoActivity.class, JobInfoActivity::launchActivity);
        callers.put(LoginActivity.class, LoginActivity::launchActivity);
        callers.put(MessageActivity.class, MessageActivity::launchActivity);
        callers.put(MessageDetailActivity.class, a -> MessageDetailActivity.launchActivity(a, "1"));
        callers.put(ModifyBankCardActivity.class, a -> ModifyBankCardActivity.launchActivity(a, credit));
        callers.put(ModifyContactsActivity.class, a -> ModifyContactsActivity.launchActivity(a, credit));
        callers.put(ModifyInfoActivity.class, ModifyInfoActivity::launchActivity);
        callers.put(ModifyJobInfoActivity.class, a -> ModifyJobInfoActivity.launchActivity(a, credit));
        callers.put(ModifyPasswordActivity.class, ModifyPasswordActivity::launchActivity);
        callers.put(ModifyPersonalInfoActivity.class, a -> ModifyPersonalInfoActivity.launchActivity(a, credit));
        callers.put(ModifyPhoneActivity.class, ModifyPhoneActivity::launchActivity);
        callers.put(OrderDetailActivity.class, a -> OrderDetailActivity.launchActivity(a, order));
        callers.put(OrderListActivity.class, OrderListActivity::launchActivity);
        callers.put(PersonalInfoActivity.class, PersonalInfoActivity::launchActivity);
        callers.put(PhoneActivity.class, a -> PhoneActivity.launchActivity(a, 0, true));
        callers.put(ProductDetailActivity.class, a -> ProductDetailActivity.launchActivity(a, "1"));
        callers.put(ProductListActivity.class, a -> ProductListActivity.launchActivity(a, null, 1));
        callers.put(RefundActivity.class, a -> RefundActivity.launchActivity(a, "" + order.getPay_amount(), order.getId() + ""));
        callers.put(RefundSuccessActivity.class, a -> RefundSuccessActivity.launchActivity(a, order));
        callers.put(RegisterActivity.class, RegisterActivity::launchActivity);
        callers.put(SelectActivity.class, a -> SelectActivity.launchActivity(a, 1, null));
        callers.put(SelectPicActivity.class, a -> a.startActivityForResult(new Intent(a, SelectPicActivity.class), 3));
        callers.put(SettingActivity.class, SettingActivity::launchActivity);
        callers.put(TaskActivity.class, TaskActivity::launchActivity);
        // The chat library's activity is among the declared ones, so it needs an entry or the
        // final comparison fails.
        callers.put(ConversationActivity.class, a -> a.startActivity(new Intent(a, ConversationActivity.class)));

        Set<String> declared = new HashSet<>();
        // Fully qualified class names of every activity the package manager lists for the app.
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            declared.add(info.name);
        }
        Set<String> opened = new HashSet<>();
        for (Map.Entry<Class<?>, Consumer<Activity>> caller : callers.entrySet()) {
            // A fresh caller per entry, so getNextStartedActivity below sees only the intent that
            // this entry started.
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            caller.getValue().accept(from);
            // Robolectric records the started intent instead of starting it; the test builds the
            // screen from that intent itself.
            Intent intent = shadowOf(from).getNextStartedActivity();
            // A helper that starts nothing gives a null intent and fails here, outside the try,
            // with a NullPointerException.
            assertEquals(caller.getKey().getName(), intent.getComponent().getClassName());
            try {
                // Built from the captured intent, so the screen reads exactly the extras its
                // helper put.
                Activity screen = Robolectric.buildActivity(caller.getKey().asSubclass(Activity.class), intent).setup().visible().get();
                // the screen's first answers arrive and are shown
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
                // The decor view counts as shown only once the window is attached and visible.
                assertTrue(screen.getWindow().getDecorView().isShown());
            } catch (Exception | Error e) {
                // Catching Error too covers failed assertions and missing resources; the wrapper
                // names the screen that did not open.
                throw new AssertionError(caller.getKey().getSimpleName() + " does not open", e);
            }
            // A declared activity with no entry, or an entry the manifest lacks, leaves the two
            // sets unequal below.
            opened.add(caller.getKey().getName());
        }
        assertEquals(declared, opened);
    }

    /** The data of one answer of the stand-in, asked for outside the app. */
    private static String data(String method, String path, String form) {
        // Unwraps the reply with parseBase and returns only its data part, which the specific
        // ParseTool parsers above take.
        return ParseTool.parseBase(call(method, path, form)).getData();
    }
}
