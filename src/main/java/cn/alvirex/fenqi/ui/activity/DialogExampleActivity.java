/*
 * Example screen shown before a photo upload, started so that a result is expected. Type 1 and
 * type 2 pick the two ID card sides, and any other value picks the plan photo. The actual picking
 * is done by SelectPicActivity, whose answer this screen passes on unchanged to its own caller.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvirex.fenqi.R;

/**
 * Shows the example picture of the photo asked for (1 ID card front, 2 ID card back, 3 the plan
 * photo); its button lets SelectPicActivity take or pick the photo, whose "photo_path" result goes
 * back to the caller under ApplyActivity.TO_SELECT_PHOTO.
 */
public class DialogExampleActivity extends Activity {

    private static final String EXTRA_INTENT_TYPE = "extra_intent_type";

    public static void launchActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, DialogExampleActivity.class);
        intent.putExtra(EXTRA_INTENT_TYPE, type);
        // Started for a result, so the photo reaches the calling activity's onActivityResult under
        // TO_SELECT_PHOTO.
        activity.startActivityForResult(intent, ApplyActivity.TO_SELECT_PHOTO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pic_layout);
        TextView title = (TextView) findViewById(R.id.example_title_text);
        TextView content = (TextView) findViewById(R.id.example_content_text);
        ImageView pic = (ImageView) findViewById(R.id.example_pic_image);

        // A missing extra defaults to 3, which falls to the default branch, as does any value
        // other than 1 and 2.
        switch (getIntent().getIntExtra(EXTRA_INTENT_TYPE, 3)) {
            case 1:
                title.setText(R.string.info_card_front);
                content.setText(R.string.info_card_front_dialog);
                pic.setImageResource(R.drawable.pic_sfzz);
                break;
            case 2:
                title.setText(R.string.info_card_back);
                content.setText(R.string.info_card_back_dialog);
                pic.setImageResource(R.drawable.pic_sfzf);
                break;
            default:
                title.setText(R.string.apply_project_upload_pic);
                content.setText(R.string.apply_project_upload_notice);
                pic.setImageResource(R.drawable.pic_fanganphoto);
                break;
        }

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same request code is used here so that onActivityResult can recognize the
                // picker's answer.
                startActivityForResult(new Intent(DialogExampleActivity.this, SelectPicActivity.class), ApplyActivity.TO_SELECT_PHOTO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick forwards the picker's Intent as this screen's result and closes
        // it. A cancelled pick keeps the example open so the user can try again.
        if (requestCode == ApplyActivity.TO_SELECT_PHOTO && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
