/*
 * Stand-in for the QQ open SDK's Tencent entry point (not served here). The QQ client is not
 * rebuilt: a share hands the prepared bundle to the QQ app's share intent, as the SDK does, and
 * reports nothing back.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The listener is never called, unlike the SDK, which reports onComplete, onError or onCancel
     * to its IUiListener.
     */
    public void shareToQQ(Activity activity, Bundle params, Object listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.tencent.mobileqq");
        intent.setType("text/plain");
        intent.putExtra("appId", appId);
        intent.putExtras(params);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no QQ client on the device
        }
    }
}
