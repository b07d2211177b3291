/*
 * Stand-in for the Baidu push SDK's PushManager (not served here). The push service is not
 * rebuilt: startWork binds at once, handing the app's push receiver (the one its manifest
 * declares for the bind action) an onBind with this install's channel id, made on the first
 * bind and kept in the app's preferences.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class PushManager {

    /**
     * Ignores loginType and apiKey; the real SDK gets its channel id from Baidu's service, not
     * randomly here.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
        String channelId = prefs.getString("channel_id", null);
        if (channelId == null) {
            channelId = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("channel_id", channelId).apply();
        }
        Intent bind = new Intent("com.baidu.android.pushservice.action.bind");
        bind.setPackage(context.getPackageName());
        bind.putExtra("channel_id", channelId);
        context.sendBroadcast(bind);
    }
}
