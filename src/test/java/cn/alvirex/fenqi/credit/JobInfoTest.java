/*
 * Drives the job-info step for the new user in both of its forms. The status dialog picks work
 * (item 0) or student (item 1); the fields are then filled by typing, by dialog items and by
 * picker screens. submit presses Next, waits for the bank-card step to start and returns the
 * stored record, against which each picked option is checked by its id. The option lists are
 * fetched and set on the application first, since the pickers read them from there.
 */
package cn.alvirex.fenqi.credit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.ui.activity.BankCardActivity;
import cn.alvirex.fenqi.ui.activity.JobInfoActivity;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: step 2, the work or the student form, filled through the option pickers. */
public class JobInfoTest extends CreditTestCase {

    /**
     * Holds the option lists, which the student test reads back after picking.
     */
    private FenqiApplication app;
    private Activity job;

    @Before
    public void openStep() {
        login(NEW);
        app = (FenqiApplication) RuntimeEnvironment.getApplication();
        // The credit tab has kept the option lists in the application before the flow starts.
        app.setOptions(ParseTool.parseOptions(ParseTool.parseBase(call("GET", "credits/options", null)).getData()));
        job = open(new Intent(app, JobInfoActivity.class));
    }

    /**
     * For fields that open an alert dialog instead of a picker screen: clicks the row, then taps
     * the item in the latest dialog.
     */
    private void choose(int rowId, int item) {
        click(job, rowId);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private JsonObject submit() {
        click(job, R.id.info_next_btn);
        // Sending is asynchronous, so the record is read only after the next screen has started.
        waitUntil(() -> shadowOf(job).peekNextStartedActivity() != null);
        next(job, BankCardActivity.class);
        return record(NEW);
    }

    @Test
    public void studentFormSendsThePickedYearsThenStepThreeOpens() {
        choose(R.id.info_job_status_layout, 1);
        pick(job, R.id.info_student_edu_layout, 1);
        type(job, R.id.info_job_school_edt, "示例大学");
        type(job, R.id.info_edu_college_edt, "信息学院");
        type(job, R.id.info_edu_profession_edt, "软件工程");
        choose(R.id.info_edu_type_layout, 0);
        pick(job, R.id.info_edu_years_layout, 1);
        type(job, R.id.info_job_student_id_edt, "2021001");
        // Enrollment uses row 1 and month index 8. The label reads 2021年 9月 and the record 202109,
        // i.e. year × 100 + month: 2021 × 100 + 9. Graduation uses row 1 and month index 5, giving
        // 202506.
        pick(job, R.id.info_job_year_layout, 1, 8);
        pick(job, R.id.info_job_graduate_year_layout, 1, 5);
        assertEquals("2021年 9月", text(job, R.id.info_year_text));
        // The picker made a new option: the year list it showed is as it was.
        assertEquals(2021, app.getOptions().getEnrollment_years().get(1).getId());
        assertEquals("2021年", app.getOptions().getEnrollment_years().get(1).getName());

        JsonObject c = submit();
        assertEquals(202109, c.get("enrollment_year").getAsInt());
        assertEquals(202506, c.get("graduation_year").getAsInt());
        // Stored values are option ids, not row positions: row 1 of the study-length list is
        // stored as 4.
        assertEquals(2, c.get("educational_degree").getAsInt());
        assertEquals(4, c.get("studying_time").getAsInt());
        assertEquals("示例大学", c.get("university_name").getAsString());
        // Item 0 of the education-type dialog is stored as full_time true.
        assertEquals(true, c.get("full_time").getAsBoolean());
        assertEquals(true, c.get("step2_finished").getAsBoolean());
    }

    @Test
    public void workFormSendsThePickedOptions() {
        choose(R.id.info_job_status_layout, 0);
        // Next before an occupation is picked is refused with a toast, and nothing is sent.
        click(job, R.id.info_next_btn);
        assertEquals("请选择职业", toast());
        pick(job, R.id.info_profession_layout, 0);
        pick(job, R.id.info_position_layout, 1);
        type(job, R.id.info_company_edt, "示例科技有限公司");
        type(job, R.id.info_job_tel_edt, "010-88886666");
        // The region picker takes province 0, city 0 and county 2, and the record stores that
        // county's district code.
        pickRegion(job, R.id.info_company_address_layout, 2);
        type(job, R.id.info_company_address_detail_edt, "望京街10号");
        pick(job, R.id.info_house_type_layout, 1);
        pick(job, R.id.info_educational_layout, 2);

        JsonObject c = submit();
        assertEquals(1, c.get("occupation").getAsInt());
        assertEquals(2, c.get("position").getAsInt());
        assertEquals(2, c.get("house_type").getAsInt());
        assertEquals(3, c.get("educational_degree").getAsInt());
        assertEquals("110105", c.get("company_district_id").getAsString());
        // Choosing the work form is stored as working true.
        assertEquals(true, c.get("working").getAsBoolean());
    }
}
