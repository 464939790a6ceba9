/*
 * Drives the personal-info step for the new user. fill types the text fields and pickRegion sets
 * the address. photo stands in for the photo screen: it writes bytes to a temp file, taps the
 * side's row, checks that DialogExampleActivity started, and returns the file's path as an OK
 * result. The first test presses Next until no toast appears, meaning both uploads are done, then
 * checks the stored record and the uploaded front photo byte for byte. The second test checks that
 * a bad ID number or e-mail is refused on the screen.
 */
package cn.alvirex.fenqi.credit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.ui.activity.DialogExampleActivity;
import cn.alvirex.fenqi.ui.activity.JobInfoActivity;
import cn.alvirex.fenqi.ui.activity.PersonalInfoActivity;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 2: step 1, the personal info with the two ID-card photos. */
public class PersonalInfoTest extends CreditTestCase {

    private Activity info;

    @Before
    public void openStep() {
        login(NEW);
        info = open(new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class));
    }

    /** Plays the photo screen's part: the side's row is tapped and a photo file comes back. */
    private void photo(int rowId, byte[] content) throws Exception {
        // The file's path goes back in the photo_path extra.
        File file = File.createTempFile("idcard", ".jpg");
        Files.write(file.toPath(), content);
        click(info, rowId);
        Intent asked = shadowOf(info).getNextStartedActivity();
        assertEquals(DialogExampleActivity.class.getName(), asked.getComponent().getClassName());
        // receiveResult hands the intent to the screen as if the photo screen had returned OK.
        shadowOf(info).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("photo_path", file.getPath()));
    }

    private void fill(String id, String mail) {
        type(info, R.id.info_name_edt, "王五");
        type(info, R.id.info_card_edt, id);
        type(info, R.id.info_email_edt, mail);
        type(info, R.id.info_address_edt, "东四十条5号");
    }

    @Test
    public void infoAndPhotosAreSentThenStepTwoOpens() throws Exception {
        byte[] front = "front side".getBytes(StandardCharsets.UTF_8);
        fill("110105199003071239", "wangwu@example.com");
        // County row 1 is shown as the three-level text and stored as district 110102.
        pickRegion(info, R.id.info_address_layout, 1);
        assertEquals("北京市 北京市 西城区", text(info, R.id.info_address_text));
        photo(R.id.info_front_layout, front);
        photo(R.id.info_pic_back_layout, "back side".getBytes(StandardCharsets.UTF_8));
        // Next is refused until both uploads have told the screen they went through.
        waitUntil(() -> {
            // Toasts are reset on each round, so toast() only sees this click's. Null means Next
            // was accepted.
            ShadowToast.reset();
            click(info, R.id.info_next_btn);
            return toast() == null;
        });
        waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        next(info, JobInfoActivity.class);

        JsonObject c = record(NEW);
        assertEquals("王五", c.get("name").getAsString());
        assertEquals("110105199003071239", c.get("idcard_number").getAsString());
        assertEquals("wangwu@example.com", c.get("mail").getAsString());
        assertEquals("110102", c.get("district_id").getAsString());
        assertEquals("东四十条5号", c.get("address").getAsString());
        // substring(8) drops the first eight characters of the stored idcard_front value, which
        // gives the file's name under uploadDir. That file's bytes must equal the bytes sent.
        assertArrayEquals(front, Files.readAllBytes(new File(server.uploadDir, c.get("idcard_front").getAsString().substring(8)).toPath()));
        assertEquals(true, c.get("step1_finished").getAsBoolean());
    }

    @Test
    public void badIdNumberOrEmailIsRefusedOnTheScreen() {
        pickRegion(info, R.id.info_address_layout, 0);
        // The ID number is checked before the e-mail. A bad ID with a good e-mail shows the ID
        // toast; once the ID is fixed, the bad e-mail shows its own toast.
        fill("110105199003071234", "wangwu@example.com");
        click(info, R.id.info_next_btn);
        assertEquals("请填写正确身份证号码", toast());
        fill("110105199003071239", "wangwu.example.com");
        click(info, R.id.info_next_btn);
        assertEquals("请填写正确邮箱", toast());
    }
}
