/*
 * Exercises the user's own screens: the mine page, letters, customer service, the account, the
 * qualification and quota forms, the strategy list, the share page and push binding. Each test
 * logs in a test user through AppDriver and taps into a screen. It waits with runUntil for that
 * screen's data, then checks it against the server's store or against the URL the app hands to
 * WebActivity. open remembers the newest WebActivity before a tap, so the page it returns is the
 * one that tap opened. post sends a page's form straight to the server, as the web page itself
 * would.
 */
package com.renvevan.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvevan.stock.activity.LaunchActivity;
import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.activity.mine.UserCpbAccountActivity;
import com.renvevan.stock.activity.mine.UserLetterActivity;
import com.renvevan.stock.activity.mine.UserMineActivity;
import com.renvevan.stock.activity.mine.UserQuotaTempActivity;
import com.renvevan.stock.activity.mine.UserServiceActivity;
import com.renvevan.stock.activity.mine.UserStrategyActivity;
import com.renvevan.stock.ui.CItemBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * Logs the given mobile into the home, taps the mine icon and returns the mine screen once it
     * has started. Across these tests, the first number belongs to store user 10001 and the second
     * to 10002.
     */
    private UserMineActivity mine(String mobile) throws Exception {
        ProductActivity home = driver.loggedInHome(mobile);
        AppDriver.click(home, R.id.iv_home_mine);
        return driver.await(UserMineActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String itemContent(View item) {
        // An item bar's shown value is its second child, at index 1.
        return ((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString();
    }

    private WebActivity open(android.app.Activity screen, int id) throws InterruptedException {
        // Without the earlier instance, awaitNew could return a page that a previous open call in
        // the same test had opened, such as the share page when the guide is wanted.
        WebActivity before = driver.latest(WebActivity.class);
        AppDriver.click(screen, id);
        return driver.awaitNew(WebActivity.class, before);
    }

    private static String url(WebActivity page) {
        return page.getIntent().getStringExtra("com.renvevan.stock.extra.URL");
    }

    @Test
    public void mineShowsTheUserBalanceQuotaAndUnreadMarkerAndOpensItsPages() throws Exception {
        UserMineActivity mine = mine("13800000001");
        View root = mine.getWindow().getDecorView();
        // The balance, T+1 amount, nickname and level all fill in asynchronously, so the wait
        // covers every one before any is asserted.
        driver.runUntil(() -> !itemContent(root.findViewById(R.id.user_cpb_account)).isEmpty()
                && !text(root, R.id.tv_t1_amount).isEmpty() && "小明".equals(text(root, R.id.tv_nickname))
                && !text(root, R.id.tv_user_auth_c_level).isEmpty());
        assertEquals("¥200,000.00", itemContent(root.findViewById(R.id.user_cpb_account)));
        assertEquals("10.00万", text(root, R.id.tv_t1_amount));
        assertEquals("普通投资者", text(root, R.id.tv_user_auth_c_level));
        // An unread letter switches the letter icon to the nav_letter_new drawable while the
        // coupon view stays hidden; both conditions are awaited together.
        driver.runUntil(() -> shadowOf(((android.widget.ImageView) root.findViewById(R.id.iv_user_letter))
                .getDrawable()).getCreatedFromResId() == R.drawable.nav_letter_new
                && root.findViewById(R.id.view_user_coupon).getVisibility() == View.GONE);
        assertEquals(R.drawable.nav_letter_new, shadowOf(((android.widget.ImageView) root.findViewById(R.id.iv_user_letter))
                .getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, root.findViewById(R.id.view_user_coupon).getVisibility());

        assertTrue(url(open(mine, R.id.user_share)).endsWith("/h5/user_share"));
        assertTrue(url(open(mine, R.id.user_new_comer_guide)).endsWith("/h5/newcomer_guide"));
    }

    @Test
    public void messagesAreListedByTabAndOpenTheirLetter() throws Exception {
        UserMineActivity mine = mine("13800000001");
        AppDriver.click(mine, R.id.iv_user_letter);
        UserLetterActivity letters = driver.await(UserLetterActivity.class);
        ListView list = (ListView) letters.findViewById(R.id.msg_list);
        // Waits for both the announcement tab title and a real message row, which firstRow finds
        // by its title view.
        driver.runUntil(() -> AppDriver.texts(letters).contains("平台公告") && firstRow(list) != null);
        assertTrue(AppDriver.texts(letters).contains("平台公告"));
        // Each tab has an unread message: the three dots show.
        ViewGroup tabs = (ViewGroup) letters.findViewById(R.id.letter_title);
        // hasDot reads the right-hand compound drawable of each tab title, so all three tabs must
        // carry one.
        driver.runUntil(() -> hasDot(tabs, 0) && hasDot(tabs, 1) && hasDot(tabs, 2));
        assertTrue(hasDot(tabs, 0) && hasDot(tabs, 1) && hasDot(tabs, 2));
        // Each page lists its own type: the system page shows the system message (beside its tab
        // title), not the announcement.
        tabs.getChildAt(1).performClick();
        // On the system tab, its title text appears twice, once on the tab and once on the message
        // row. The announcement text is left only on its own tab, exactly once.
        driver.runUntil(() -> java.util.Collections.frequency(AppDriver.texts(letters), "系统消息") == 2);
        assertEquals(1, java.util.Collections.frequency(AppDriver.texts(letters), "平台公告"));
        tabs.getChildAt(0).performClick();
        firstRow(list).performClick();
        // The first row of the announcement tab opens the letter detail for msgId=1.
        assertTrue(url(driver.await(WebActivity.class)).endsWith("/h5/letter_detail?msgId=1"));
    }

    private static boolean hasDot(ViewGroup tabs, int position) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
        // the drawable to the right of the title.
        return ((TextView) tabs.getChildAt(position)).getCompoundDrawables()[2] != null;
    }

    private static View firstRow(ListView list) {
        // Rows without tv_msg_title are skipped, and the first row that has one is the first
        // message. The method returns null while none is loaded, which keeps runUntil polling.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_msg_title) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void customerServiceShowsItsContactAndTheFeedbackIsKept() throws Exception {
        UserMineActivity mine = mine("13800000001");
        AppDriver.click(mine, R.id.user_service);
        UserServiceActivity service = driver.await(UserServiceActivity.class);
        driver.runUntil(() -> "客服小美".equals(text(service.getWindow().getDecorView(), R.id.service_nickname)));
        assertEquals("客服小美", text(service.getWindow().getDecorView(), R.id.service_nickname));
        assertTrue(url(open(service, R.id.user_common_question)).endsWith("/h5/common_question"));

        WebActivity feedback = open(service, R.id.user_customer_service_feedback);
        // The feedback page is opened with the HTTP_REQUEST extra set to 2 and its URL.
        assertEquals(2, feedback.getIntent().getIntExtra("com.renvevan.stock.extra.HTTP_REQUEST", 0));
        // What the page's form sends: an empty feedback is refused with its message, a real one kept.
        assertEquals("请填写反馈内容", post(url(feedback), "content=%20"));
        // The refused post above sends "%20", which decodes to a single space. This one encodes
        // the text as UTF-8 so the store receives it unchanged.
        post(url(feedback), "content=" + java.net.URLEncoder.encode("希望增加创业板", "UTF-8"));
        assertEquals("希望增加创业板", driver.server.store.feedback.get(0));
    }

    private static String post(String url, String form) throws Exception {
        // setDoOutput must be called before getOutputStream so the form can be written as the POST
        // body.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // For status 400 and above, HttpURLConnection's getInputStream throws, so those bodies are
        // read from the error stream. That lets a refusal's message come back as plain text.
        java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new String(in.readAllBytes(), "UTF-8");
    }

    @Test
    public void cpbAccountShowsBalancesAndOpensRechargeWithdrawalAndFlow() throws Exception {
        UserMineActivity mine = mine("13800000001");
        AppDriver.click(mine, R.id.user_cpb_account);
        UserCpbAccountActivity account = driver.await(UserCpbAccountActivity.class);
        driver.runUntil(() -> !text(account.getWindow().getDecorView(), R.id.tv_prod_available).isEmpty());
        assertTrue(text(account.getWindow().getDecorView(), R.id.tv_prod_available).contains("200,000.00"));
        // Recharge, withdrawals and account flow all open the same path, with type 1, 2 and 3.
        assertTrue(url(open(account, R.id.user_prod_recharge)).endsWith("/cpb/prod_url?type=1"));
        assertTrue(url(open(account, R.id.user_prod_withdrawals)).endsWith("/cpb/prod_url?type=2"));
        assertTrue(url(open(account, R.id.user_prod_accountflow)).endsWith("/cpb/prod_url?type=3"));
    }

    @Test
    public void qualificationFormIsFilledAndApplied() throws Exception {
        // A range section stands before the assets; the assets are checked against its range.
        com.google.gson.JsonArray records = driver.server.store.qualTemplates.getAsJsonObject("2").getAsJsonArray("records");
        // The assets section at index 2 is removed, a new type-3 range section is appended with
        // one item bounded by 300 and 1000, and then the assets section is appended again. As a
        // result, the range section stands directly before the assets.
        com.google.gson.JsonElement assetsSection = records.remove(2);
        records.add(com.google.gson.JsonParser.parseString("{\"type\": 3, \"title\": \"证券资产\", \"input_desc\": \"万元\","
                + " \"items\": [{\"name\": \"证券\", \"id\": 5, \"val\": \"1\", \"min\": 300, \"max\": 1000}]}"));
        records.add(assetsSection);
        UserMineActivity mine = mine("13800000001");
        View mLevel = mine.findViewById(R.id.view_user_auth_m_level);
        driver.runUntil(() -> mLevel.getVisibility() == View.VISIBLE);
        mLevel.performClick();
        UserQuotaTempActivity form = driver.await(UserQuotaTempActivity.class);
        ViewGroup sections = (ViewGroup) form.findViewById(R.id.container);
        // The form is built asynchronously, so the test waits for all five sections before reading
        // them.
        driver.runUntil(() -> sections.getChildCount() == 5);
        View submit = form.findViewById(R.id.btn_next_step);
        // Left unfilled, the form can't be sent.
        assertFalse(submit.isEnabled());

        // The choice section's radio group is its last child; checking the button with id 2
        // answers it.
        ViewGroup choice = (ViewGroup) sections.getChildAt(0);
        ((RadioGroup) choice.getChildAt(choice.getChildCount() - 1)).check(2);
        // In the identity section, children 1 and 2 take the name and the ID number.
        ViewGroup identity = (ViewGroup) sections.getChildAt(1);
        ((EditText) identity.getChildAt(1)).setText("张三");
        ((EditText) identity.getChildAt(2)).setText("11010119900101123X");
        // The range section's radio group is child 1 and its value box is child 2. The value 2000
        // lies above the item's bound of 1000.
        ViewGroup range = (ViewGroup) sections.getChildAt(2);
        ((RadioGroup) range.getChildAt(1)).check(1);
        ((EditText) range.getChildAt(2)).setText("2000");
        // The value 600 lies within the assets' range.
        ViewGroup assets = (ViewGroup) sections.getChildAt(3);
        ((EditText) assets.getChildAt(1)).setText("600");
        // With every section filled, the button is enabled even though 2000 is out of range; the
        // range is only checked when the button is tapped.
        assertTrue(submit.isEnabled());
        // Out of its range, the first value holds the form back, though the assets are in range.
        submit.performClick();
        // The out-of-range tap is refused with the input-error toast.
        assertEquals(form.getString(R.string.user_auth_quota_error_input_info), AppDriver.latestToast());
        ((EditText) range.getChildAt(2)).setText("800");
        // The value 800 lies within 300..1000, so this tap sends the application.
        submit.performClick();
        driver.runUntil(() -> driver.server.store.applications.size() == 1);
        // The stored application carries the typed ID number, and the user's m qualification
        // becomes 1.
        assertTrue(driver.server.store.applications.get(0).toString().contains("11010119900101123X"));
        assertEquals(1, driver.server.store.user(10001).getAsJsonObject("qual").get("m").getAsInt());
    }

    @Test
    public void higherQuotaIsAppliedForWithAPictureFromTheGallery() throws Exception {
        UserMineActivity mine = mine("13800000001");
        AppDriver.click(mine, R.id.view_t1_amount);
        com.renvevan.stock.activity.mine.UserProdActivity quota =
                driver.await(com.renvevan.stock.activity.mine.UserProdActivity.class);
        // The quota screen is ready once its elevator entry shows the higher amount.
        driver.runUntil(() -> text(quota.getWindow().getDecorView(), R.id.user_prod_elevator).contains("30万"));
        AppDriver.click(quota, R.id.user_prod_elevator);
        com.renvevan.stock.activity.mine.UserElevatorProdActivity apply =
                driver.await(com.renvevan.stock.activity.mine.UserElevatorProdActivity.class);
        // Tapping the first picture slot opens a popup, and its take-picture entry sends an
        // intent. The driver records that intent in outside, and the last one recorded is the
        // gallery pick.
        AppDriver.click(apply, R.id.img_1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_take_picture).performClick();
        driver.runUntil(() -> !driver.outside.isEmpty());
        Intent gallery = driver.outside.get(driver.outside.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // Writes a 40 by 30 PNG into the cache, then hands its file Uri back as the result of that
        // exact gallery intent.
        java.io.File picture = new java.io.File(apply.getCacheDir(), "proof.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(apply).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppDriver.click(apply, R.id.btn_next_step);
        // The application counts one picture, and the user is marked with quota_t1_applied.
        driver.runUntil(() -> driver.server.store.applications.size() == 1);
        assertEquals(1, driver.server.store.applications.get(0).getAsJsonObject().get("pictures").getAsInt());
        assertTrue(driver.server.store.user(10001).has("quota_t1_applied"));
    }

    @Test
    public void myStrategiesListsTheUserOrders() throws Exception {
        UserMineActivity mine = mine("13800000002");
        AppDriver.click(mine, R.id.user_strategy);
        UserStrategyActivity strategies = driver.await(UserStrategyActivity.class);
        ListView list = (ListView) strategies.findViewById(R.id.listview);
        // A ListView with headers or footers returns an adapter that counts them too, so they are
        // subtracted. For example, one header, one footer and two orders give 4 - 2 = 2.
        int around = list.getHeaderViewsCount() + list.getFooterViewsCount();
        driver.runUntil(() -> list.getAdapter().getCount() - around == 2);
        assertEquals(2, list.getAdapter().getCount() - around);
        assertTrue(AppDriver.texts(strategies).contains("贵州茅台"));
    }

    @Test
    public void webPageOffersSharingToQqAndTheCopiedLink() throws Exception {
        UserMineActivity mine = mine("13800000001");
        WebActivity page = open(mine, R.id.user_share);
        // The title is expected as the first text of the page.
        assertEquals("分享有礼", page.getTitleBar() == null ? null
                : AppDriver.texts(page).get(0));
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // The page's share link, handed to the page's client as a tap on it does.
        String html = new String(new URL(url(page)).openStream().readAllBytes(), "UTF-8");
        // The page's HTML, fetched from its own URL, is searched for the first href in the app's
        // share scheme.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(renvevan://share[^\"]*)\"").matcher(html);
        assertTrue(link.find());
        // The link goes to the WebView's client, the same call a tap makes. A true result means
        // the app handles the link itself, and it shows the share bar.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.share_bar).getVisibility());
        page.findViewById(R.id.share_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the page address, built from the server root, on the clipboard.
        String address = driver.server.root() + "/h5/user_share";
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The share link is handed to the client again before the second share target is tapped.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        page.findViewById(R.id.share_qq).performClick();
        // Sharing records an intent in outside for the messenger package, with targetUrl set to
        // the same page address.
        driver.runUntil(() -> !driver.outside.isEmpty());
        Intent qq = driver.outside.get(driver.outside.size() - 1);
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals(address, qq.getStringExtra("targetUrl"));
        // Back on this page finishes the activity.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pushUploadsTheDeviceAfterBindAndItsNotificationOpensTheApp() throws Exception {
        // The first login stores no device for user 10001.
        driver.loggedInHome("13800000001");
        assertNull(driver.server.store.devices.get(10001L));
        // The next start binds push while the user is logged in, and the bind uploads the device.
        driver.launch();
        // The store keys devices by a Long user id, so the wait uses 10001L.
        driver.runUntil(() -> driver.server.store.devices.get(10001L) != null);
        assertNotNull(driver.server.store.devices.get(10001L));

        // The first LaunchActivity is remembered, so the wait after the notification-click
        // broadcast needs a new instance, not the one already started.
        LaunchActivity first = driver.latest(LaunchActivity.class);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.baidu.android.pushservice.action.notification_clicked"));
        driver.runUntil(() -> driver.latest(LaunchActivity.class) != first && driver.latest(LaunchActivity.class) != null);
        assertNotNull(driver.latest(LaunchActivity.class));
    }
}
