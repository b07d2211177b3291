/*
 * Stand-in for the Baidu push SDK's PushMessageReceiver (not served here). The push service is
 * not rebuilt: a broadcast whose action is "com.baidu.android.pushservice.action.<callback>" is
 * handed to the matching callback with the intent's extras.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction() == null ? "" : intent.getAction();
        String callback = action.substring(action.lastIndexOf('.') + 1);
        int errorCode = intent.getIntExtra("error_code", 0);
        String requestId = intent.getStringExtra("request_id");
        List<String> tags = intent.getStringArrayListExtra("tags");
        // Always empty here, whereas the real SDK lists the tags it failed to set or delete.
        List<String> failTags = new ArrayList<String>();
        if ("bind".equals(callback)) {
            // The stub's startWork puts no app_id or user_id, so onBind gets null for both, unlike
            // the real SDK, which supplies them.
            onBind(context, errorCode, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                    intent.getStringExtra("channel_id"), requestId);
        } else if ("unbind".equals(callback)) {
            onUnbind(context, errorCode, requestId);
        } else if ("message".equals(callback)) {
            onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom_content"));
        } else if ("notification_arrived".equals(callback)) {
            onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("custom_content"));
        } else if ("notification_clicked".equals(callback)) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("custom_content"));
        } else if ("set_tags".equals(callback)) {
            onSetTags(context, errorCode, tags, failTags, requestId);
        } else if ("del_tags".equals(callback)) {
            onDelTags(context, errorCode, tags, failTags, requestId);
        } else if ("list_tags".equals(callback)) {
            onListTags(context, errorCode, tags, requestId);
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
            String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
}
