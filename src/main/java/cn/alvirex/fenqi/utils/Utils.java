package cn.alvirex.fenqi.utils;

import android.content.Context;

public class Utils {

    /**
     * dp to pixels for this screen, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
