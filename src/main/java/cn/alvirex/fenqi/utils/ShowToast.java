package cn.alvirex.fenqi.utils;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {
    /**
     * 默认Toast显示
     * @param c Context
     * @param text 需显示的文字
     */
    public static void show(Context c, String text) {
        Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 默认Toast显示
     * @param c Context
     * @param text 需显示文字的资源id
     */
    public static void show(Context c, int text) {
        // This overload treats its int as a string resource id, not a number to display.
        Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
    }
}
