/*
 * Runs the installment application form against the stub server end to end. Setup registers
 * MediaScanner under MediaStore's authority, logs in, stores the credit options in the application
 * and opens ApplyActivity. fillForm drives each picker screen in turn and hands its result back to
 * the form with returnResult. The plan photo's PLAN bytes are written through the camera's output
 * uri, and the shop photo's SHOP bytes through a picked gallery file. Tests read the outcome from
 * the server's stored installments and from the files it saved under uploadDir.
 */
package cn.alvirex.fenqi.money;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.ui.activity.ApplyActivity;
import cn.alvirex.fenqi.ui.activity.ApplyFinishActivity;
import cn.alvirex.fenqi.ui.activity.DialogExampleActivity;
import cn.alvirex.fenqi.ui.activity.SelectPicActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job: apply for an installment with a hospital, a period option and the two photos. */
public class ApplyTest extends MoneyTestCase {

    /**
     * Fixed bytes written as the two photos, so that the uploads can be compared byte for byte.
     */
    private static final byte[] PLAN = "plan photo".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SHOP = "shop photo".getBytes(StandardCharsets.UTF_8);

    private FenqiApplication app;
    private ApplyActivity apply;

    /**
     * The media scanner's part of the platform: a camera intent's file uri goes through it before
     * the camera gets it, and it answers with the same file.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void openForm() throws Exception {
        // Registered before the form opens, so a camera intent built by the photo screen finds a
        // provider for MediaStore's authority.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        login();
        app = (FenqiApplication) RuntimeEnvironment.getApplication();
        // The credit tab keeps the option lists in the application before it offers this form.
        app.setOptions(ParseTool.parseOptions(ParseTool.parseBase(call("GET", "credits/options", null)).getData()));
        apply = launch(ApplyActivity::launchActivity);
    }

    @Test
    public void applicationIsSentWithItsFilesAndTheFinishPageShows() throws Exception {
        // Counts installments beforehand, so the check below proves exactly one was added.
        int before = installments().size();
        fillForm("8000");
        click(apply, R.id.apply_submit_btn);
        // The form finishes itself once the application is accepted; the finish page is read only
        // after that.
        waitUntil(() -> apply.isFinishing());

        ApplyFinishActivity finish = next(apply);
        click(finish, R.id.apply_finish_btn);
        assertTrue(finish.isFinishing());

        JsonArray list = installments();
        assertEquals(before + 1, list.size());
        // The newest installment is the last in the server's list.
        JsonObject sent = list.get(list.size() - 1).getAsJsonObject();
        assertEquals("牙齿矫正", sent.get("product_name").getAsString());
        assertEquals("8000.00", sent.get("total_amount").getAsString());
        // Hospital id 2 is the one found by the key word, and 6 periods is the second option
        // picked in fillForm.
        assertEquals(2, sent.getAsJsonObject("hospital").get("id").getAsInt());
        assertEquals(6, sent.get("period_number").getAsInt());
        // The saved files match the bytes the camera and the gallery wrote, so both photos were
        // uploaded.
        assertArrayEquals(PLAN, upload(sent, "plan_photo"));
        assertArrayEquals(SHOP, upload(sent, "shop_photo"));
    }

    @Test
    public void refusedApplicationTellsTheUserAndStays() throws Exception {
        int before = installments().size();
        // The only difference from the passing test is the amount 60000; on refusal the form must
        // stay open with submit enabled, start nothing and add no installment.
        fillForm("60000");
        click(apply, R.id.apply_submit_btn);
        waitUntil(() -> toast() != null);

        assertEquals("保存失败，请稍后重试", toast());
        assertFalse(apply.isFinishing());
        assertTrue(apply.findViewById(R.id.apply_submit_btn).isEnabled());
        assertNull(shadowOf(apply).getNextStartedActivity());
        assertEquals(before, installments().size());
    }

    @Test
    public void formIsCheckedInOrderBeforeAnythingIsSent() throws Exception {
        // Each submit reports only the first problem, in order: the project name, then an amount
        // that is not a whole number such as 100.5, then the hospital.
        click(apply, R.id.apply_submit_btn);
        assertEquals("请填写项目名称", toast());
        type(apply, R.id.apply_project_edt, "牙齿矫正");
        type(apply, R.id.apply_money_edt, "100.5");
        click(apply, R.id.apply_submit_btn);
        assertEquals("请填写整数", toast());
        type(apply, R.id.apply_money_edt, "100");
        click(apply, R.id.apply_submit_btn);
        assertEquals("请选择医院", toast());
        assertTrue(apply.findViewById(R.id.apply_submit_btn).isEnabled());
    }

    @Test
    public void agreementsOpenFromTheBackendOfTheSetting() throws Exception {
        // The base url comes from a system property, so the expected links follow whatever backend
        // the test run is set to.
        String base = System.getProperty("fenqi.base_url");
        click(apply, R.id.info_notice_text);
        Intent h5 = shadowOf(apply).getNextStartedActivity();
        // The installment agreement link carries the login token; the other agreement's link has
        // none.
        assertEquals(base + "about/installment_agreement?token=" + token(), h5.getStringExtra("intent_url_key"));
        click(apply, R.id.info_notice_ipay_text);
        assertEquals(base + "about/fentenix", shadowOf(apply).getNextStartedActivity().getStringExtra("intent_url_key"));
    }

    /** Fills the form through its pickers: a hospital found by key word, the second period option, the two photos. */
    private void fillForm(String money) throws Exception {
        type(apply, R.id.apply_project_edt, "牙齿矫正");
        type(apply, R.id.apply_money_edt, money);

        click(apply, R.id.apply_hospital_layout);
        Activity hospitals = next(apply);
        ListView list = (ListView) hospitals.findViewById(R.id.listview);
        // The unfiltered list holds four hospitals; searching the key word narrows it to one.
        waitUntil(() -> list.getCount() == 4);
        type(hospitals, R.id.key_word_edt, "口腔");
        click(hospitals, R.id.search_layout);
        waitUntil(() -> list.getCount() == 1);
        tapRow(list, 0);
        // returnResult hands the picker's result back to the form, which then shows the chosen
        // hospital's name.
        returnResult(apply, hospitals);
        assertEquals("北京安齿口腔门诊部", text(apply, R.id.apply_hospital_text));

        click(apply, R.id.apply_deadline_layout);
        Activity periods = next(apply);
        // Row 1 is the second period option, which the form shows as 6 periods.
        tapRow((ListView) periods.findViewById(R.id.listview), 1);
        returnResult(apply, periods);
        assertEquals("6期", text(apply, R.id.apply_deadline_text));

        // The plan photo: its example first, then the camera, which writes the photo where it is told.
        click(apply, R.id.apply_project_upload_image);
        // The plan photo goes through an example screen first, whose submit opens the picture
        // picker.
        DialogExampleActivity example = next(apply);
        assertEquals(app.getString(R.string.apply_project_upload_pic), text(example, R.id.example_title_text));
        click(example, R.id.btn_submit);
        SelectPicActivity pic = next(example);
        click(pic, R.id.btn_take_photo);
        Intent camera = shadowOf(pic).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries a file uri in EXTRA_OUTPUT; writing PLAN there before
        // returning RESULT_OK plays the camera's part.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), PLAN);
        // No data intent is passed, since the photo is read back from the output uri.
        shadowOf(pic).receiveResult(camera, Activity.RESULT_OK, null);
        // Results flow back in order: the picker to the example screen, then the example screen to
        // the form.
        returnResult(example, pic);
        returnResult(apply, example);

        // The shop photo: picked from the gallery, which answers with the picture's uri.
        click(apply, R.id.apply_shop_upload_image);
        pic = next(apply);
        click(pic, R.id.btn_pick_photo);
        Intent gallery = shadowOf(pic).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery's picture is written to the app's cache dir and returned as a file uri in
        // the result's data.
        File picked = new File(app.getCacheDir(), "gallery.jpg");
        Files.write(picked.toPath(), SHOP);
        shadowOf(pic).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        returnResult(apply, pic);
    }

    private static JsonArray installments() {
        return server.user(PHONE).getAsJsonArray("installments");
    }

    /** The bytes the stand-in received for an uploaded file field. */
    private static byte[] upload(JsonObject installment, String field) throws Exception {
        String path = installment.get(field).getAsString();
        // The stored field is a path starting with uploads/; that prefix is dropped to find the
        // file in the server's upload dir.
        return Files.readAllBytes(new File(server.uploadDir, path.substring("uploads/".length())).toPath());
    }
}
