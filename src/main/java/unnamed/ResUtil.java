/*
 * Holds the application Context set by init and serves strings, colors and dimensions from it. It
 * also checks and normalises user input, compares version strings, joins arrays and lists, and
 * builds the dialogs shown around a buy and for platform messages. init must run before any method
 * that reads appContext, such as getString, getColor, formatString, getDimensionPx and
 * colorForChange. Until then those throw a NullPointerException. The dialog helpers all go through
 * one private show(), which sets a message and a negative and a positive button on a
 * DialogHelper.Builder.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvevan.stock.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/** Resources, text checks and small helpers shared by the screens. */
public class ResUtil {
    /**
     * Always the application context, since init takes getApplicationContext(), so holding it
     * statically keeps no screen alive.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getString(int resId) {
        return appContext.getString(resId);
    }

    public static int getColor(int resId) {
        // Resources.getColor(int) takes no theme, so the caller's theme plays no part.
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
        // Missing parts count as 0, and so do non-numeric parts. Example: "1.10" against "1.9"
        // compares 10 with 9 and returns true. "1.0" against "1" compares 0 with the padded 0 and
        // returns false.
        if (isEmpty(version)) {
            return false;
        }
        String[] next = version.trim().split("\\.");
        // An empty or null current becomes an empty array, so every part of version is compared
        // against 0.
        String[] now = isEmpty(current) ? new String[0] : current.trim().split("\\.");
        for (int i = 0; i < Math.max(next.length, now.length); i++) {
            long a = i < next.length ? parseNumber(next[i]) : 0L;
            long b = i < now.length ? parseNumber(now[i]) : 0L;
            if (a != b) {
                // The first part that differs decides, and later parts are never read.
                return a > b;
            }
        }
        // Equal in every part means not newer.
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
        // A null list joins to "" instead of throwing.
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
        // NEW_TASK lets this start from a context that is not an activity.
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

    public static String join(String separator, int[] items) {
        if (items == null) {
            return "";
        }
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            // The separator goes before every item but the first. {1, 2, 3} with "," gives
            // "1,2,3", and an empty array gives "".
            joined.append(i == 0 ? "" : separator).append(items[i]);
        }
        return joined.toString();
    }

    /** The text with the characters from start to end in the color. */
    public static SpannableString highlightText(String text, int start, int end, int color) {
        SpannableString span = new SpannableString(text);
        // Clamps both ends into the text. For "abcdef" with start -2 and end 10, start becomes 0
        // and end becomes 6. An end before start is raised to start, so the span is empty instead
        // of throwing.
        start = Math.max(0, Math.min(start, text.length()));
        end = Math.max(start, Math.min(end, text.length()));
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static int getDimensionPx(int resId) {
        return appContext.getResources().getDimensionPixelSize(resId);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** A stock code without market prefix or spaces: "sh600000" and "600000 " give "600000". */
    public static String normalizeCode(String code) {
        if (code == null) {
            return "";
        }
        // (?i) makes the prefix case-insensitive, and \\.? also removes one dot after it, so
        // "SZ.000001" gives "000001". Only a prefix at the very start is removed.
        return code.trim().replaceFirst("^(?i)(sh|sz)\\.?", "");
    }

    public static boolean isValidPhone(String phone) {
        // Exactly 11 digits, the first being 1. matches() needs the whole string to match, so
        // surrounding spaces fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /** 6 to 18 letters and digits. */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,18}");
    }

    /** 2 to 6 characters, letters, digits or Chinese. */
    public static boolean isValidNickName(String name) {
        return name != null && name.matches("[A-Za-z0-9\\u4e00-\\u9fa5]{2,6}");
    }

    public static boolean isValidVerifyCode(String code) {
        // 4 to 6 digits and nothing else.
        return code != null && code.matches("\\d{4,6}");
    }

    /** An HTML fragment as a page sized to the phone. */
    public static String buildHtml(String content) {
        // content is inserted as it is, so its markup is rendered; null gives an empty body.
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"></head><body>" + formatText(content)
                + "</body></html>";
    }

    public static void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lets pages that have no viewport tag of their own fit
        // the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    public static void dial(Context context, String tel) {
        // ACTION_DIAL only opens the dialer with the number filled in. It places no call and needs
        // no call permission.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + formatText(tel)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showRiskTip(Context context, int tip) {
        // Any tip other than 1 shows the refused text.
        Toast.makeText(context, tip == 1 ? R.string.risk_tip_auth : R.string.risk_tip_refused, Toast.LENGTH_LONG).show();
    }

    private static String messageOf(Context context, PreBuyCheckRes res) {
        // Falls back to a default message when the answer carries none.
        return isEmpty(res.msg) ? context.getString(R.string.pre_buy_check_default_msg) : res.msg;
    }

    private static void show(Context context, CharSequence message, int negativeText,
            DialogHelper.ButtonListener negative, int positiveText, DialogHelper.ButtonListener positive) {
        new DialogHelper.Builder(context).setMessage(message).setNegativeButton(negativeText, negative)
                .setPositiveButton(positiveText, positive).create().show();
    }

    /** Asks whether to call the number; the positive button is the call. */
    public static void showCallConfirm(Context context, String tel, DialogHelper.ButtonListener cancel,
            DialogHelper.ButtonListener call) {
        show(context, context.getString(R.string.call_confirm, formatText(tel)), R.string.btn_cancel, cancel,
                R.string.btn_call, call);
    }

    /** The pre-buy message with a way to the customer service. */
    public static void showContactDialog(Context context, PreBuyCheckRes res, DialogHelper.ButtonListener cancel,
            DialogHelper.ButtonListener contact) {
        show(context, messageOf(context, res), R.string.btn_cancel, cancel, R.string.btn_contact, contact);
    }

    /** The pre-buy risk message to confirm. */
    public static void showMessageDialog(Context context, PreBuyCheckRes res, DialogHelper.ButtonListener cancel,
            DialogHelper.ButtonListener confirm) {
        show(context, messageOf(context, res), R.string.btn_cancel, cancel, R.string.btn_confirm, confirm);
    }

    /** The pre-buy notice: continue, or continue and be reminded later. */
    public static void showCheckDialog(Context context, PreBuyCheckRes res, DialogHelper.ButtonListener confirm,
            DialogHelper.ButtonListener later) {
        // The negative button is "later" and carries the later listener; the positive button is
        // "continue".
        show(context, messageOf(context, res), R.string.btn_later, later, R.string.btn_continue, confirm);
    }

    /** The reason the pre-buy check refused: go on anyway, or give up. */
    public static void showReasonDialog(Context context, PreBuyCheckRes res, DialogHelper.ButtonListener goOn,
            DialogHelper.ButtonListener giveUp) {
        // goOn is the first parameter but goes on the positive "continue" button. giveUp goes on
        // the negative cancel button.
        show(context, messageOf(context, res), R.string.btn_cancel, giveUp, R.string.btn_continue, goOn);
    }

    /** A popup message from the platform, title and text. */
    public static DialogHelper createMessageDialog(PopupMessageRes message, Context context) {
        DialogHelper dialog = new DialogHelper.Builder(context)
                .setTitleAndMessage(formatText(message.message_title), formatText(message.message))
                .setPositiveButton(R.string.btn_confirm, null).create();
        // Shown here and also returned, so the caller can dismiss it.
        dialog.show();
        return dialog;
    }

    /** The ad image of the given address in a dialog. */
    public static void showAd(Context context, String adId) {
        Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_state);
        AppUtils.loadImage((ImageView) dialog.findViewById(R.id.iv_state), adId, 0);
        dialog.show();
    }
}
