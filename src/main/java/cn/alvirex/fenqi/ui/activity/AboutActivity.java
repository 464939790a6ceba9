/*
 * Shows the installed version and, when the update row is tapped, asks the server whether a newer
 * build exists. The version name and version code both come from PackageInfo; when that is
 * missing, each falls back to a string resource. The reply is parsed first into BaseModel and then
 * into UpdateModel. A newer build opens a non-cancelable dialog whose update button opens the
 * download link; any other outcome ends in a toast.
 */
package cn.alvirex.fenqi.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.application.FenqiApplication;
import cn.alvirex.fenqi.http.api.HttpApi;
import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.BaseModel;
import cn.alvirex.fenqi.model.UpdateModel;
import cn.alvirex.fenqi.utils.PackageUtils;
import cn.alvirex.fenqi.utils.ShowToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 关于：显示版本号，点击检查更新（与首页启动时的检查相同）。
 */
public class AboutActivity extends BaseActivity {

    private TextView mVersionText;
    private RelativeLayout mUpdateLayout;

    /**
     * Starts this screen; it needs no extras.
     */
    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_about);
        mVersionText = (TextView) findViewById(R.id.ymj_about_version);
        mUpdateLayout = (RelativeLayout) findViewById(R.id.ymj_about_update_layout);
        setActivityTitle(R.string.title_about);
        setRightGone();

        // getPackageInfo may give null, and versionName may be null. In either case the
        // ymj_about_version resource is shown instead.
        PackageInfo packageInfo = PackageUtils.getPackageInfo(this);
        String versionName = getString(R.string.ymj_about_version);
        if (packageInfo != null && packageInfo.versionName != null) {
            versionName = packageInfo.versionName;
        }
        // The V prefix is added here, so versionName 2.1.0 is shown as V2.1.0.
        mVersionText.setText("V" + versionName);

        mUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
    }

    /**
     * Sends the current version code as a string. A code of 0 or less is treated as unknown, and
     * the version_code resource is sent in its place.
     */
    private void checkUpdate() {
        PackageInfo packageInfo = PackageUtils.getPackageInfo(this);
        String versionCode = getString(R.string.version_code);
        if (packageInfo != null && packageInfo.versionCode > 0) {
            versionCode = packageInfo.versionCode + "";
        }
        Request<String> request = HttpApi.getInstance().checkUpdate(versionCode, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A non-200 status and a network error both end in the same retry toast. Only a
                // successful reply can lead to the dialog or the up-to-date message.
                BaseModel bm = ParseTool.parseBase(response);
                if (bm.isSuccess()) {
                    UpdateModel model = ParseTool.parseUpdateModel(bm);
                    // A null model is handled like "no newer version", so the user sees the
                    // up-to-date toast.
                    if (model != null && model.isNewer()) {
                        showUpdateDialog(model);
                    } else {
                        ShowToast.show(mContext, R.string.ymj_about_update_no_new_version);
                    }
                } else {
                    ShowToast.show(mContext, "请求失败，请重试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ShowToast.show(mContext, "请求失败，请重试");
            }
        });
        // Volley calls both listeners on the main thread, so they can show toasts and dialogs
        // directly.
        FenqiApplication.getQueue(mContext).add(request);
    }

    /**
     * 有新版本：强制更新时没有“忽略”按钮。
     */
    private void showUpdateDialog(final UpdateModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.ymj_about_update_new_version_notice);
        builder.setMessage(model.getSummary());
        // Back presses and outside taps do nothing, so the buttons are the only way to leave the
        // dialog.
        builder.setCancelable(false);
        if (!model.isForce_update()) {
            builder.setPositiveButton(R.string.ymj_about_update_new_version_ignore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling only closes the dialog. Nothing is stored, so the next check
                    // prompts again.
                    dialog.cancel();
                }
            });
        }
        // Update hands download_url to whatever app handles ACTION_VIEW. For a forced update it is
        // the only button.
        builder.setNegativeButton(R.string.ymj_about_update_new_version_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getDownload_url())));
            }
        });
        builder.create().show();
    }
}
