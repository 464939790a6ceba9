// Stand-in for the analytics SDK, which no registry serves: own code that keeps what is tracked in memory instead of sending it.
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class StatService {

    /**
     * Everything tracked, oldest first: "begin|page", "end|page" and "event|id|properties", with
     * names and ids exactly as given.
     */
    public static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<String>());

    public static void trackBeginPage(Context context, String pageName) {
        RECORDS.add("begin|" + pageName);
    }

    public static void trackEndPage(Context context, String pageName) {
        RECORDS.add("end|" + pageName);
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        RECORDS.add("event|" + eventId + "|" + properties);
    }
}
