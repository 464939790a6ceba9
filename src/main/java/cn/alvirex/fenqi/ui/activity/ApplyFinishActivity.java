/*
 * Confirmation screen shown after an application is sent, with the title bar's right item hidden.
 * Its only button finishes this activity and returns to the screen beneath it.
 */
package cn.alvirex.fenqi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.alvirex.fenqi.R;

/**
 * Shown after an application has been sent; its button closes it.
 */
public class ApplyFinishActivity extends BaseActivity {

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, ApplyFinishActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_apply_finish);
        setRightGone();
        setActivityTitle(R.string.apply_finish_title);
        findViewById(R.id.apply_finish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this screen closes; no result is set.
                finish();
            }
        });
    }
}
