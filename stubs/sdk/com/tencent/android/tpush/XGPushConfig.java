// Stand-in for the push-service SDK, which no registry serves: own settings of the push stand-in.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    private static boolean debug;

    /** With debug on, the push stand-in logs each registration. */
    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    static boolean isDebug() {
        return debug;
    }
}
