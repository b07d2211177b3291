/*
 * Logs a user in from the Mine screen, returns to the home tab, and checks each part the tab fills
 * as it reloads. Index quotes are compared with the server's market data through the same
 * NumberFormatter calls, and the trend list is compared with the server's orders. The footer,
 * unread popup, Mine icon and ad banner are checked through the clipboard, the store's read marks,
 * the drawable's resource id and the page the banner opens. All waits go through a driver that is
 * built fresh before the test and stopped after it.
 */
package com.renvevan.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.activity.launch.ProductLoginActivity;
import com.renvevan.stock.activity.mine.UserMineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.NumberFormatter;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void stop() {
        driver.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsIndexQuotesTrendsAdsAndPopupForLoggedInUser() throws Exception {
        // The user logs in from the Mine screen and comes back to the home tab, which reloads.
        ProductActivity home = driver.startToHome();
        AppDriver.click(home, R.id.iv_home_mine);
        UserMineActivity mineScreen = driver.await(UserMineActivity.class);
        AppDriver.click(mineScreen, R.id.tv_user_click_login);
        ProductLoginActivity login = driver.await(ProductLoginActivity.class);
        AppDriver.click(login, R.id.tv_phone_login);
        AppDriver.type(login, R.id.et_phone, "13800000001");
        AppDriver.type(login, R.id.et_pwd, "abc123");
        AppDriver.click(login, R.id.btn_next_step);
        // A successful login returns to the Mine screen, and back then brings the home activity to
        // the top.
        driver.runUntil(() -> driver.top() == mineScreen);
        mineScreen.onBackPressed();
        driver.runUntil(() -> driver.top() == home);
        View root = home.getWindow().getDecorView();
        // Both index texts must be filled before any value is compared.
        driver.runUntil(() -> !text(root, R.id.tv_hq_cyb).isEmpty() && !text(root, R.id.tv_hq_szzs).isEmpty());

        // Quotes come from the server's market data: 000001 by the handicap, the others by GET_HQ.
        float sh = driver.server.store.market.last("000001");
        float shClose = driver.server.store.market.yclose("000001");
        assertEquals(NumberFormatter.formatTwoDecimals(sh), text(root, R.id.tv_hq_szzs));
        // The change is the last price minus yesterday's close: for example, a last price of
        // 3010.5 against a close of 3000 gives 10.5, which is passed to formatSigned.
        assertEquals(NumberFormatter.formatSigned(sh - shClose), text(root, R.id.stock_point_szzs));
        assertEquals(NumberFormatter.formatTwoDecimals(driver.server.store.market.last("399001")),
                text(root, R.id.tv_hq_szcz));

        // The trend list holds the platform's strategies.
        ListView trends = (ListView) root.findViewById(R.id.listview);
        // The adapter counts header and footer rows too, so they are subtracted: with one of each
        // and 5 orders, the adapter holds 7.
        int rowsAround = trends.getHeaderViewsCount() + trends.getFooterViewsCount();
        driver.runUntil(() -> trends.getAdapter().getCount() > rowsAround);
        assertEquals(driver.server.store.orders.size(), trends.getAdapter().getCount() - rowsAround);

        // The footer copies the WeChat account to follow.
        root.findViewById(R.id.tv_weixin).performClick();
        // The tap shows a dialog first, which is dismissed before the clipboard is read.
        driver.awaitDialog().dismiss();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) home.getSystemService(
                android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(home.getString(R.string.weixin_account), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The unread popup is shown once and marked read on the server.
        driver.runUntil(() -> driver.server.store.readMessages.contains("10001:3"));
        assertTrue(driver.server.store.readMessages.contains("10001:3"));

        // Unread messages since the stored time switch the Mine icon to its new-message form.
        ImageView mine = (ImageView) root.findViewById(R.id.iv_home_mine);
        // The Robolectric shadow gives the resource id the drawable was made from, so the icon
        // swap is checked by resource rather than by pixels.
        driver.runUntil(() -> shadowOf(mine.getDrawable()).getCreatedFromResId() == R.drawable.index_mine_new);
        assertEquals(R.drawable.index_mine_new, shadowOf(mine.getDrawable()).getCreatedFromResId());

        // A click on the banner opens the page of the ad it shows (the banner moves on every 4 s).
        View banner = root.findViewById(R.id.rl_stock_ad);
        driver.runUntil(() -> banner.getVisibility() == View.VISIBLE);
        // The click goes to the image inside the banner, and because the banner rotates, the
        // expected link is found by the title the opened page received rather than by a fixed ad.
        root.findViewById(R.id.iv_cycle_image).performClick();
        WebActivity page = driver.await(WebActivity.class);
        String title = page.getIntent().getStringExtra("com.renvevan.stock.extra.TITLE");
        String link = null;
        for (com.google.gson.JsonElement ad : driver.server.store.ads) {
            if (ad.getAsJsonObject().get("title").getAsString().equals(title)) {
                link = ad.getAsJsonObject().get("link").getAsString();
            }
        }
        // If no ad's title matches, link stays null and endsWith throws, failing the test.
        assertTrue(page.getIntent().getStringExtra("com.renvevan.stock.extra.URL").endsWith(link));
    }
}
