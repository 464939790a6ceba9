/*
 * Shows a fixed completion screen: it sets its layout and title and hides the right title button,
 * with no data or requests of its own.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.alvirex.fenqi.R;

/**
 * 信用认证完成：首次认证流程的最后一页。
 */
public class InfoFinishActivity extends BaseActivity {

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, InfoFinishActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_info_finish);
        setActivityTitle(R.string.info_finish);
        setRightGone();
    }
}
