package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvevan.stock.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/** Resources, text checks and small helpers shared by the screens. */
public class ResUtil {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getString(int resId) {
        return appContext.getString(resId);
    }

    public static int getColor(int resId) {
        return appContext.getResources().getColor(resId);
    }

    public static String formatString(int resId, Object... args) {
        return appContext.getString(resId, args);
    }

    /** Null-safe text: null becomes "". */
    public static String formatText(String text) {
        return text == null ? "" : text;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** User info that can log in again with its password alone. */
    public static boolean isValid(UserInfoRes userInfo) {
        return userInfo != null && !isEmpty(userInfo.bind_mobile);
    }

    /** Whether the dotted version is newer than the current one, number by number. */
    public static boolean isNewerVersion(String version, String current) {
        if (isEmpty(version)) {
            return false;
        }
        String[] next = version.trim().split("\\.");
        String[] now = isEmpty(current) ? new String[0] : current.trim().split("\\.");
        for (int i = 0; i < Math.max(next.length, now.length); i++) {
            long a = i < next.length ? parseNumber(next[i]) : 0L;
            long b = i < now.length ? parseNumber(now[i]) : 0L;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static long parseNumber(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static String join(String separator, List<?> items) {
        return items == null ? "" : TextUtils.join(separator, items);
    }

    public static String join(String separator, Object[] items) {
        return items == null ? "" : TextUtils.join(separator, items);
    }

    /** Rise red, fall green, no change grey. */
    public static int colorForChange(float change) {
        if (change > 0) {
            return getColor(R.color.gain_color);
        } else if (change < 0) {
            return getColor(R.color.loss_color);
        }
        return getColor(R.color.color_8b8b8b);
    }

    public static void openLink(Context context, String url) {
        if (isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void trackEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    /** Drops the cached answers, the stored session and the cached images. */
    public static void clearCache(Context context) {
        NetworkManager.getInstance().clearCache();
    }
}
