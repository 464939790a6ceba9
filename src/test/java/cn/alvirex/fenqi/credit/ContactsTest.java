/*
 * Drives the emergency-contact step for the new user. The option lists are fetched and set on the
 * application before the screen opens, because the relation picker reads them from there. openStep
 * fills the name and relation, and each test types a phone. A valid phone sends the record and
 * opens the phone step as the first-time flow. A phone the server refuses shows its message and
 * starts nothing.
 */
package cn.alvirex.fenqi.credit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.ui.activity.ContactsActivity;
import cn.alvirex.fenqi.ui.activity.PhoneActivity;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 5: step 4, the emergency contact, then step 5 opens as the first-time flow. */
public class ContactsTest extends CreditTestCase {

    private Activity contacts;

    @Before
    public void openStep() {
        login(NEW);
        FenqiApplication app = (FenqiApplication) RuntimeEnvironment.getApplication();
        // The options must be in place before open; otherwise the relation picker has no rows.
        app.setOptions(ParseTool.parseOptions(ParseTool.parseBase(call("GET", "credits/options", null)).getData()));
        contacts = open(new Intent(app, ContactsActivity.class));
        type(contacts, R.id.info_contacts_edt, "王六");
        // Row 1 of the relation list is the relation stored with id 2.
        pick(contacts, R.id.info_contact_relations_layout, 1);
    }

    @Test
    public void contactIsSentThenStepFiveOpens() {
        type(contacts, R.id.info_contacts_phone_edt, "13900139001");
        assertEquals("配偶", text(contacts, R.id.info_contact_relations_text));
        click(contacts, R.id.info_next_btn);
        waitUntil(() -> shadowOf(contacts).peekNextStartedActivity() != null);
        Intent phone = shadowOf(contacts).getNextStartedActivity();
        assertEquals(PhoneActivity.class.getName(), phone.getComponent().getClassName());
        // The default is false, so this assertion fails if the first-time extra is missing.
        assertEquals(true, phone.getBooleanExtra(PhoneActivity.EXTRA_INTENT_FIRST, false));

        JsonObject c = record(NEW);
        assertEquals("王六", c.get("contact_name").getAsString());
        assertEquals("13900139001", c.get("contact_mobile").getAsString());
        assertEquals(2, c.get("contact_relation").getAsInt());
        assertEquals(true, c.get("step4_finished").getAsBoolean());
    }

    @Test
    public void phoneTheServerRefusesIsToldAndTheStepStays() {
        // This 7-digit number gets past the screen, and the server's reply text comes back as a
        // toast.
        type(contacts, R.id.info_contacts_phone_edt, "1390013");
        click(contacts, R.id.info_next_btn);
        waitToast("亲爱的，请输入11位有效手机号码好么");
        // A null next intent means no screen started, so the step stays where it is.
        assertEquals(null, shadowOf(contacts).getNextStartedActivity());
    }
}
