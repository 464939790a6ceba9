// Stand-in for the billing SDK, which no registry serves: own code that only records init; it takes no payment and reports none, so everything stays unpaid.
package com.fentenix.sdk.main;

import android.content.Context;
import android.util.Log;

public class FenteNix {

    public static void init(Context context, int mode, String appId) {
        Log.i("FenteNix", "init mode " + mode + ", app id " + appId);
    }
}
