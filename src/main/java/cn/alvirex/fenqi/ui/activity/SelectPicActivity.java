/*
 * Takes or picks one image and hands back a file path. The target file is chosen once in onCreate.
 * The camera writes into it directly, while a picked image is copied into it from its content URI.
 * onActivityResult returns the path only if the file has content. An empty capture or a failed
 * copy shows a toast and keeps the screen open.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.utils.ShowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery. The photo is written to a file of
 * the app and its path is returned as "photo_path" with RESULT_OK. Tapping outside the buttons
 * cancels.
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {

    private static final int TO_TAKE_PHOTO = 1;
    private static final int TO_PICK_PHOTO = 2;

    private File mPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_pic_layout);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.dialog_layout).setOnClickListener(this);

        File dir = getExternalFilesDir(null);
        // The name embeds the current time in milliseconds, so each start gets a new file.
        // App-specific external storage is used when it is available, otherwise internal files.
        mPhotoFile = new File(dir != null ? dir : getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                // The camera app writes the photo straight into mPhotoFile.
                Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                take.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                startActivityForResult(take, TO_TAKE_PHOTO);
                break;
            case R.id.btn_pick_photo:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), TO_PICK_PHOTO);
                break;
            // Any other registered click, meaning the dialog background, closes the screen without
            // a result.
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves this screen open so the user can choose again.
        if (resultCode != RESULT_OK) {
            return;
        }
        // In the camera case nothing is copied, since the camera app already wrote the file.
        if (requestCode == TO_PICK_PHOTO && data != null && data.getData() != null) {
            copy(data.getData());
        }
        // A length of zero covers both a capture that wrote nothing and a failed copy, whose file
        // has been deleted.
        if (mPhotoFile.length() > 0) {
            Intent result = new Intent();
            result.putExtra("photo_path", mPhotoFile.getAbsolutePath());
            setResult(RESULT_OK, result);
            finish();
        } else {
            ShowToast.show(this, "获取图片失败，请重试");
        }
    }

    /** Copies the picked image into mPhotoFile. */
    private void copy(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(mPhotoFile);
            try {
                byte[] buf = new byte[8192];
                // read returns -1 at the end of the stream, and the loop also stops on a
                // zero-length read.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            // A partly written file is deleted, so the length check in onActivityResult fails and
            // the user sees the retry toast.
            mPhotoFile.delete();
        }
    }
}
