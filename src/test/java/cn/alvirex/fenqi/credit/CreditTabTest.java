/*
 * Opens the main tab screen, switches to the credit tab (indicator item 3) and waits for its list
 * and the application's option lists. The done user sees the applications list, finished step
 * icons, and entries that each open their screen. After fields of the done user's server record
 * are changed, the credit button opens the first step not done. The new user sees the intro
 * content and starts at personal info.
 */
package cn.alvirex.fenqi.credit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.TabMainActivity;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.model.InstallmentModel;
import cn.alvirex.fenqi.ui.activity.ApplyActivity;
import cn.alvirex.fenqi.ui.activity.ApplyDetailActivity;
import cn.alvirex.fenqi.ui.activity.ModifyJobInfoActivity;
import cn.alvirex.fenqi.ui.activity.PersonalInfoActivity;
import cn.alvirex.fenqi.ui.activity.PhoneActivity;

import com.shizhefei.view.indicator.FixedIndicatorView;

import org.junit.Test;

/** Job 1: the credit tab shows the five steps and the applications, and each entry opens its screen. */
public class CreditTabTest extends CreditTestCase {

    /**
     * The main screen, set by openTab so the helpers below can read its views.
     */
    private Activity tab;

    private ListView openTab(String phone) {
        login(phone);
        tab = open(TabMainActivity.class);
        ((FixedIndicatorView) tab.findViewById(R.id.tabmain_indicator)).getItemView(3).performClick();
        // The list and the options arrive asynchronously after the tab switch, and both must be
        // present before the tests read them.
        waitUntil(() -> tab.findViewById(R.id.listview) != null && ((FenqiApplication) tab.getApplication()).getOptions() != null);
        return (ListView) tab.findViewById(R.id.listview);
    }

    private int icon(int id) {
        // Reads which drawable resource the icon was built from, so the tests can tell a finished
        // step's icon from an unfinished one.
        return shadowOf(((ImageView) tab.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Intent pressCredit() {
        click(tab, R.id.credit_btn);
        // Returns the intent the click started, or null if nothing started.
        return shadowOf(tab).getNextStartedActivity();
    }

    @Test
    public void finishedStepsListTheApplicationsAndOpenTheirScreens() {
        ListView list = openTab(DONE);
        // The done user has three applications. The intro content is hidden while the list is
        // shown.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 3);
        assertEquals(View.GONE, tab.findViewById(R.id.credit_content_layout).getVisibility());
        assertEquals(R.drawable.icon_personal, icon(R.id.icon_personal_image));
        assertEquals(R.drawable.icon_contacts, icon(R.id.icon_contacts_image));
        assertEquals(R.drawable.icon_identity, icon(R.id.icon_phone_image));
        assertEquals(5, ((FenqiApplication) tab.getApplication()).getOptions().getOccupations().size());

        // With every step done, the credit button opens the application screen.
        assertEquals(ApplyActivity.class.getName(), pressCredit().getComponent().getClassName());
        click(tab, R.id.icon_phone_layout);
        Intent phone = shadowOf(tab).getNextStartedActivity();
        assertEquals(PhoneActivity.class.getName(), phone.getComponent().getClassName());
        // The phone entry passes identification 1 here. The next test shows it passes 2 when
        // step5_status is 2, so the extra follows that status.
        assertEquals(1, phone.getIntExtra(PhoneActivity.EXTRA_INTENT_IDENTIFICATION, -1));

        // Row 1 is the second application. Its installment model goes along as a serializable
        // extra.
        tapRow(list, 1);
        Intent detail = shadowOf(tab).getNextStartedActivity();
        assertEquals(ApplyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("光子嫩肤疗程", ((InstallmentModel) detail.getSerializableExtra("extra_intent_installment")).getProduct_name());
    }

    @Test
    public void creditButtonOpensTheFirstStepToDo() {
        // The record is changed before the tab opens. With step5_status 2, the phone icon shows
        // its out variant and the credit button goes to the phone step.
        record(DONE).addProperty("step5_status", 2);
        ListView list = openTab(DONE);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.icon_identity_out, icon(R.id.icon_phone_image));
        Intent phone = pressCredit();
        assertEquals(PhoneActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals(2, phone.getIntExtra(PhoneActivity.EXTRA_INTENT_IDENTIFICATION, -1));

        // Step 2 is then marked unfinished. Switching to tab 4 and back makes the credit tab load
        // the record again.
        record(DONE).addProperty("step2_finished", false);
        ((FixedIndicatorView) tab.findViewById(R.id.tabmain_indicator)).getItemView(4).performClick();
        ((FixedIndicatorView) tab.findViewById(R.id.tabmain_indicator)).getItemView(3).performClick();
        // Each press consumes the started intent, so the test keeps pressing until the reloaded
        // record takes effect. The button then opens the job edit screen with the record as an
        // extra.
        waitUntil(() -> {
            Intent i = pressCredit();
            return i != null && i.getComponent().getClassName().equals(ModifyJobInfoActivity.class.getName())
                    && i.getSerializableExtra("extra_intent_my_credit") != null;
        });
    }

    @Test
    public void userWithoutInfoStartsTheFirstTimeFlow() {
        openTab(NEW);
        // Waits until the credit record is loaded into the application before checking the layout.
        waitUntil(() -> ((FenqiApplication) tab.getApplication()).getCredit() != null);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.credit_content_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.listview).getVisibility());
        assertEquals(PersonalInfoActivity.class.getName(), pressCredit().getComponent().getClassName());
    }
}
