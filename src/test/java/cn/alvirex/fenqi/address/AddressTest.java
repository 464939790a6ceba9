/*
 * Exercises the address list, detail, editor and three-level region picker against the stub
 * server, first as whole jobs, then rules, branches and error paths. Each screen started for a
 * result is opened by hand from the shadow's next intent-for-result, and returnResult feeds its
 * result back to the caller, which then reloads. addresses() exposes the server's live address
 * array for PHONE, so tests read what a save did and change data to reach a case. row builds fresh
 * row views from the adapter, so checks read the adapter's data rather than what is drawn.
 */
package cn.alvirex.fenqi.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.StubTestCase;
import cn.alvirex.fenqi.ui.activity.AddressActivity;
import cn.alvirex.fenqi.ui.activity.AddressListActivity;
import cn.alvirex.fenqi.ui.activity.CityActivity;
import cn.alvirex.fenqi.ui.activity.EdtAddressActivity;
import cn.alvirex.fenqi.ui.activity.ModifyInfoActivity;
import cn.alvirex.fenqi.ui.view.ClearEditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class AddressTest extends StubTestCase {

    // ---- jobs ----

    @Test
    public void myInfoOpensTheListOfTheUsersAddresses() {
        login(PHONE);
        Activity info = open(ModifyInfoActivity.class);
        info.findViewById(R.id.user_center_address_layout).performClick();
        AddressListActivity list = next(info, AddressListActivity.class);
        // The adapter is set only once the load answers, so the wait keeps getAdapter from
        // returning null below.
        waitUntil(() -> ((ListView) list.findViewById(R.id.address_list)).getAdapter() != null);
        ListView lv = list.findViewById(R.id.address_list);
        // PHONE has two addresses in the server's data, the first marked default.
        assertEquals(2, lv.getAdapter().getCount());
        View row = row(lv, 0);
        assertEquals("张三", text(row, R.id.item_name));
        assertEquals("13800138000", text(row, R.id.item_phone));
        // The shown address joins province, city, district and detail with single spaces.
        assertEquals("北京市 北京市 朝阳区 建国路88号1单元101", text(row, R.id.item_address));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_default_icon).getVisibility());
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.item_default_icon).getVisibility());
    }

    @Test
    public void addAnAddressWithARegionPickedFromTheStandIn() {
        login(PHONE);
        AddressListActivity list = openList();
        list.findViewById(R.id.add_address_layout).performClick();
        // The list starts the editor for a result; the test opens that same intent itself.
        EdtAddressActivity edt = open(shadowOf(list).getNextStartedActivityForResult().intent);

        type(edt, R.id.address_name_edt, "王五");
        type(edt, R.id.address_phone_edt, "13700137000");
        type(edt, R.id.address_detail_edt, "体育西路1号");
        pickRegion(edt, "广东省", "广州市", "天河区");
        assertEquals("广东省 广州市 天河区", text(edt, R.id.info_address_text));
        // In the editor this button saves; a successful save finishes the editor.
        edt.findViewById(R.id.default_address_btn).performClick();
        waitUntil(edt::isFinishing);
        assertEquals("创建成功", toast());

        // A new address is appended after the two existing ones, at index 2.
        JsonObject added = addresses().get(2).getAsJsonObject();
        assertEquals("王五", added.get("name").getAsString());
        assertEquals("13700137000", added.get("mobile").getAsString());
        assertEquals("体育西路1号", added.get("address").getAsString());
        // Only the county's id from the picker is stored for the region.
        assertEquals(440106, added.get("district_id").getAsInt());

        // Handing the editor's result back makes the list reload, growing to three rows.
        returnResult(list, edt);
        ListView lv = list.findViewById(R.id.address_list);
        waitUntil(() -> lv.getAdapter().getCount() == 3);
        assertEquals("广东省 广州市 天河区 体育西路1号", text(row(lv, 2), R.id.item_address));
    }

    @Test
    public void editReachesTheStandInAndEditingAgainKeepsThePickedRegion() {
        login(PHONE);
        AddressListActivity list = openList();
        AddressActivity detail = openDetail(list, 0);
        detail.findViewById(R.id.title_edt_text).performClick();
        EdtAddressActivity edt = open(shadowOf(detail).getNextStartedActivityForResult().intent);
        // The editor opened from the detail is prefilled with that address.
        assertEquals("张三", ((ClearEditText) edt.findViewById(R.id.address_name_edt)).getContent());

        type(edt, R.id.address_name_edt, "张三丰");
        // pickRegion returns the picker so its rows can be inspected after the pick.
        CityActivity city = pickRegion(edt, "上海市", "上海市", "徐汇区");
        // the picker marked the region the address had
        assertEquals(View.VISIBLE, row(city.findViewById(R.id.listview), 0).findViewById(R.id.selectImage).getVisibility());
        assertEquals(View.GONE, row(city.findViewById(R.id.listview), 1).findViewById(R.id.selectImage).getVisibility());
        edt.findViewById(R.id.default_address_btn).performClick();
        waitUntil(edt::isFinishing);
        // Saving an opened address updates it instead of creating one.
        assertEquals("更新成功", toast());
        assertEquals("张三丰", addresses().get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(310104, addresses().get(0).getAsJsonObject().get("district_id").getAsInt());

        returnResult(detail, edt);
        // The detail shows the edited region straight from the editor's result.
        assertEquals("上海市 上海市 徐汇区", text(detail, R.id.address_province_text));

        // a second edit, saved without picking again, keeps the new region
        detail.findViewById(R.id.title_edt_text).performClick();
        EdtAddressActivity again = open(shadowOf(detail).getNextStartedActivityForResult().intent);
        // Saved without opening the picker.
        again.findViewById(R.id.default_address_btn).performClick();
        waitUntil(again::isFinishing);
        assertEquals(310104, addresses().get(0).getAsJsonObject().get("district_id").getAsInt());
    }

    @Test
    public void makeDefaultAndDeleteShowInTheList() {
        login(PHONE);
        AddressListActivity list = openList();
        ListView lv = list.findViewById(R.id.address_list);

        AddressActivity detail = openDetail(list, 1);
        // On the detail screen the same button id makes the address the default.
        detail.findViewById(R.id.default_address_btn).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("设置成功", toast());
        // The server's array keeps its order, which the later index checks rely on.
        assertTrue(addresses().get(1).getAsJsonObject().get("is_default").getAsBoolean());
        returnResult(list, detail);
        // the stand-in lists the default first, and opening the list again keeps it the default
        String wangjing = "北京市 北京市 朝阳区 望京街10号";
        // The first row changes only after the list reloads from the returned result, so the test
        // waits.
        waitUntil(() -> wangjing.equals(text(row(lv, 0), R.id.item_address)));
        // A freshly opened list must also show the new default.
        ListView again = openList().findViewById(R.id.address_list);
        assertEquals(wangjing, text(row(again, 0), R.id.item_address));
        assertEquals(View.VISIBLE, row(again, 0).findViewById(R.id.item_default_icon).getVisibility());
        assertEquals(View.GONE, row(again, 1).findViewById(R.id.item_default_icon).getVisibility());
        assertTrue(addresses().get(1).getAsJsonObject().get("is_default").getAsBoolean());
        assertFalse(addresses().get(0).getAsJsonObject().get("is_default").getAsBoolean());

        // After the reorder, row 1 is the former default on 建国路, which is then deleted.
        detail = openDetail(list, 1);
        detail.findViewById(R.id.address_delete_btn).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("删除成功", toast());
        assertEquals(1, addresses().size());
        returnResult(list, detail);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals("望京街10号", ((JsonObject) addresses().get(0)).get("address").getAsString());
    }

    // ---- rules, branches and error paths ----

    @Test
    public void listWithoutAddressesShowsTheEmptyNoticeAndAFailedLoadTheErrorWhoseRetryLoads() {
        // The second user has no addresses, so the list shows the empty notice in its status view.
        login("13800138001");
        AddressListActivity list = open(AddressListActivity.class);
        View status = list.findViewById(R.id.status_view);
        waitUntil(() -> status.getVisibility() == View.VISIBLE
                && list.getString(R.string.address_empty_notice).equals(text(status, R.id.status_notice)));

        login(PHONE);
        // Removing PHONE's token makes the next load fail as an unknown user; the uid is kept to
        // put it back.
        Integer uid = server.tokens.remove(token());
        AddressListActivity failed = open(AddressListActivity.class);
        View failedStatus = failed.findViewById(R.id.status_view);
        waitToast("亲爱的，这个用户不存在");
        assertEquals(View.VISIBLE, failedStatus.getVisibility());
        assertTrue(failedStatus.isShown());
        assertEquals(failed.getString(R.string.status_view_net_connect_error_title), text(failedStatus, R.id.status_title));

        // With the token back, the retry loads both addresses and hides the status view.
        server.tokens.put(token(), uid);
        click(failedStatus, R.id.status_button);
        ListView lv = failed.findViewById(R.id.address_list);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals(View.GONE, failedStatus.getVisibility());
    }

    @Test
    public void aFirstAddressThatIsNotTheDefaultBecomesIt() {
        login(PHONE);
        // Clears the first address's flag, so neither address is marked default.
        addresses().get(0).getAsJsonObject().addProperty("is_default", false);
        openList();
        // Opening the list makes the first address the default on the server, leaving the second
        // unmarked.
        waitUntil(() -> addresses().get(0).getAsJsonObject().get("is_default").getAsBoolean());
        assertFalse(addresses().get(1).getAsJsonObject().get("is_default").getAsBoolean());
    }

    @Test
    public void saveRefusesEachEmptyFieldInFormOrder() {
        login(PHONE);
        EdtAddressActivity edt = open(EdtAddressActivity.class);
        View save = edt.findViewById(R.id.default_address_btn);
        // Each save reports the first empty field in form order: name, phone, region, then detail;
        // filling one moves the refusal to the next.
        save.performClick();
        assertEquals("收获人姓名不能为空", toast());
        type(edt, R.id.address_name_edt, "王五");
        save.performClick();
        assertEquals("手机号不能为空", toast());
        type(edt, R.id.address_phone_edt, "13700137000");
        save.performClick();
        assertEquals("请选择省市区", toast());
        pickRegion(edt, "北京市", "北京市", "东城区");
        save.performClick();
        assertEquals("地址详情不能为空", toast());
        // No save went through: the editor stays open and the server still has two addresses.
        assertFalse(edt.isFinishing());
        assertEquals(2, addresses().size());
    }

    @Test
    public void aFailedCountyLoadRetriesTheCounties() {
        // The picker is opened on its own, with no editor waiting for a result.
        CityActivity city = open(CityActivity.class);
        ListView provinces = city.findViewById(R.id.listview);
        // Three provinces in the server's data, Guangdong third, at index 2.
        waitUntil(() -> provinces.getAdapter().getCount() == 3);
        click(provinces, "广东省");
        // A live reference into the server's data, so changing its id alters what the next county
        // request sees.
        JsonObject guangzhou = server.data.getAsJsonArray("provinces").get(2).getAsJsonObject()
                .getAsJsonArray("cities").get(0).getAsJsonObject();
        // With an id of -1 the county load fails, as the retry button appearing shows.
        guangzhou.addProperty("id", -1);
        click(city.findViewById(R.id.city_listview), "广州市");
        View status = city.findViewById(R.id.status_view);
        waitUntil(() -> status.findViewById(R.id.status_button).isShown());

        // Restoring the id before the retry lets the second load return two counties.
        guangzhou.addProperty("id", 4401);
        status.findViewById(R.id.status_button).performClick();
        ListView counties = city.findViewById(R.id.county_listview);
        waitUntil(counties::isShown);
        assertEquals(2, counties.getAdapter().getCount());
        assertEquals(View.GONE, status.getVisibility());
    }

    // ---- helpers ----

    private static JsonArray addresses() {
        // Returns the server's array itself, so changes made through it alter the server's data.
        return server.user(PHONE).getAsJsonArray("addresses");
    }

    private static AddressListActivity openList() {
        AddressListActivity list = open(AddressListActivity.class);
        ListView lv = list.findViewById(R.id.address_list);
        // Waits for the first load to answer before callers read rows.
        waitUntil(() -> lv.getAdapter() != null);
        return list;
    }

    private static AddressActivity openDetail(AddressListActivity list, int position) {
        ListView lv = list.findViewById(R.id.address_list);
        tapRow(lv, position);
        // The detail is started for a result; opening its intent gives the test the live activity.
        return open(shadowOf(list).getNextStartedActivityForResult().intent);
    }

    /** Opens the region picker from the editor, picks the three levels and hands the result back. */
    private static CityActivity pickRegion(EdtAddressActivity edt, String province, String cityName, String county) {
        edt.findViewById(R.id.select_address_layout).performClick();
        IntentForResult started = shadowOf(edt).getNextStartedActivityForResult();
        // The picker must be started with the request code the editor expects a result for.
        assertEquals(CityActivity.TO_SELECT_TYPE, started.requestCode);
        CityActivity city = open(started.intent);
        ListView provinces = city.findViewById(R.id.listview);
        waitUntil(() -> provinces.getAdapter().getCount() > 0);
        click(provinces, province);
        click(city.findViewById(R.id.city_listview), cityName);
        ListView counties = city.findViewById(R.id.county_listview);
        // The county list shows only once the chosen city's counties load.
        waitUntil(() -> counties.isShown());
        click(counties, county);
        // Picking the county ends the picker; its result is then handed to the editor.
        assertTrue(city.isFinishing());
        returnResult(edt, city);
        return city;
    }

    private static void click(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Rows are matched on their name text and the first match is tapped.
            if (name.equals(text(row(lv, i), R.id.nameText))) {
                tapRow(lv, i);
                // Idling the main looper runs the work the tap posted, such as loading the next
                // level.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing name fails the test instead of doing nothing.
        throw new AssertionError("no row " + name);
    }

    private static View row(ListView lv, int position) {
        // A null convertView makes the adapter build a new row from its data on each call.
        return lv.getAdapter().getView(position, null, lv);
    }
}
