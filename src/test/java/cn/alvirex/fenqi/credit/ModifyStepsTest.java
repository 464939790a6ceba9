/*
 * Covers the edit screens for a user whose steps are all done. edit fetches that user's credit
 * record, parses it into MyCreditModel and passes it in the extra the credit tab uses, so each
 * screen starts filled from it. save presses Next and waits for the screen to finish, then the
 * server record is checked. Each test changes one field and checks that both it and an untouched
 * field are stored.
 */
package cn.alvirex.fenqi.credit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.MyCreditModel;
import cn.alvirex.fenqi.ui.activity.BindBankActivity;
import cn.alvirex.fenqi.ui.activity.ModifyBankCardActivity;
import cn.alvirex.fenqi.ui.activity.ModifyContactsActivity;
import cn.alvirex.fenqi.ui.activity.ModifyJobInfoActivity;
import cn.alvirex.fenqi.ui.activity.ModifyPersonalInfoActivity;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7: a finished step opened from the credit tab shows its record and sends the change. */
public class ModifyStepsTest extends CreditTestCase {

    /**
     * Holds the option lists, set before each test because the pickers on the edit screens read
     * them.
     */
    private FenqiApplication app;

    @Before
    public void loginWithRecord() {
        login(DONE);
        app = (FenqiApplication) RuntimeEnvironment.getApplication();
        app.setOptions(ParseTool.parseOptions(ParseTool.parseBase(call("GET", "credits/options", null)).getData()));
    }

    /** Opens the edit screen with the record as the credit tab has it from the stand-in. */
    private Activity edit(Class<? extends Activity> screen) {
        // token() is the session of the login as the done user.
        String mine = call("GET", "credits/mine?token=" + token(), null);
        MyCreditModel record = ParseTool.parseMyCredit(ParseTool.parseBase(mine).getData());
        return open(new Intent(app, screen).putExtra("extra_intent_my_credit", record));
    }

    private void save(Activity screen) {
        click(screen, R.id.info_next_btn);
        // Edit screens finish after a send instead of opening a next step, so finishing marks the
        // save as done.
        waitUntil(screen::isFinishing);
    }

    @Test
    public void personalInfoChecksTheIdNumberAndSendsTheChange() {
        Activity info = edit(ModifyPersonalInfoActivity.class);
        assertEquals("北京市 北京市 朝阳区", text(info, R.id.info_address_text));
        // This number fails its check character and is refused before anything is sent. The
        // corrected number then saves.
        type(info, R.id.info_card_edt, "110105199003071234");
        type(info, R.id.info_email_edt, "zhang.san@example.com");
        click(info, R.id.info_next_btn);
        assertEquals("请填写正确身份证号码", toast());
        type(info, R.id.info_card_edt, "110105199003071239");
        save(info);
        assertEquals("zhang.san@example.com", record(DONE).get("mail").getAsString());
        assertEquals("110105199003071239", record(DONE).get("idcard_number").getAsString());
    }

    @Test
    public void jobInfoShowsTheRecordAndSendsTheChange() {
        Activity job = edit(ModifyJobInfoActivity.class);
        assertEquals("基层管理", text(job, R.id.info_position_text));
        // Position row 0 is stored as id 1, while fields not touched, such as the company name,
        // keep their values.
        pick(job, R.id.info_position_layout, 0);
        save(job);
        assertEquals(1, record(DONE).get("position").getAsInt());
        assertEquals("示例科技有限公司", record(DONE).get("company_name").getAsString());
    }

    @Test
    public void jobInfoWithoutARecordOpensThePickers() {
        // Opened without a record extra, the screen still fills its labels from the pickers.
        Activity job = open(new Intent(app, ModifyJobInfoActivity.class));
        click(job, R.id.info_job_status_layout);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pick(job, R.id.info_position_layout, 0);
        assertEquals("普通员工", text(job, R.id.info_position_text));
    }

    @Test
    public void bankCardSendsTheNewlyBoundBank() {
        Activity card = edit(ModifyBankCardActivity.class);
        assertEquals("中国工商银行", text(card, R.id.info_bank_text));
        pickBank(card, 1);
        // Once binding is started again, the verified card no longer counts until the new one is bound.
        click(card, R.id.info_bind_bank_layout);
        // The binding page gives no result, so Next is refused.
        returnResult(card, next(card, BindBankActivity.class));
        click(card, R.id.info_next_btn);
        assertEquals("请先绑定银行卡", toast());
        // Only a full bind lets the save through. The stored bank is then the one with id 2.
        bind(card);
        save(card);
        JsonObject c = record(DONE);
        assertEquals(2, c.getAsJsonObject("card_bank").get("id").getAsInt());
        assertEquals("6222020200001230123", c.get("card_number").getAsString());
    }

    @Test
    public void contactsShowTheRecordAndSendTheChange() {
        Activity contacts = edit(ModifyContactsActivity.class);
        assertEquals("父母", text(contacts, R.id.info_contact_relations_text));
        // Only the phone changes; the contact name comes from the record unchanged.
        type(contacts, R.id.info_contacts_phone_edt, "13900139002");
        save(contacts);
        assertEquals("13900139002", record(DONE).get("contact_mobile").getAsString());
        assertEquals("李四", record(DONE).get("contact_name").getAsString());
    }
}
