/*
 * Stand-in for the TalkingData ad-tracking SDK (not served here). An analytics service is not
 * rebuilt: it keeps the events it is handed in memory and sends nothing anywhere.
 */
package com.tendcloud.appcpa;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataAppCpa {
    private static final List<String> events = new ArrayList<String>();

    /**
     * The context argument is ignored in this stub, unlike the real SDK, which needs it to start
     * tracking.
     */
    public static void init(Context context, String appId, String channelId) {
        events.add("init:" + appId + ":" + channelId);
    }

    public static void onRegister(String accountId) {
        events.add("register:" + accountId);
    }
}
