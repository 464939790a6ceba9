package cn.alvirex.fenqi.money;

import android.app.Activity;

import cn.alvirex.fenqi.StubTestCase;

import java.net.URLEncoder;
import java.util.function.Consumer;

/** Helpers of the money area's tests: opening a screen as its caller does. */
abstract class MoneyTestCase extends StubTestCase {

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that a caller's launchActivity starts, from a plain screen in the caller's place. */
    static <T extends Activity> T launch(Consumer<Activity> launcher) {
        Activity caller = open(Activity.class);
        launcher.accept(caller);
        return next(caller);
    }
}
