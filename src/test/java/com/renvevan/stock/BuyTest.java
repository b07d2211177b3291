/*
 * Drives the strategy purchase flow: each test starts the app, optionally logs in, and searches
 * for a stock from the strategy tab. It then opens the stock's quote and enters the cooperation
 * screen through the T1 button. From there the tests check which fund amounts are offered, that a
 * confirmed order lands in the server store with the balance reduced, and that a logged-out user
 * must accept a risk prompt after logging in. They also check that an order beyond the balance
 * leads to the recharge page. A fresh driver is built before and stopped after every test, so no
 * screen or server state carries over.
 */
package com.renvevan.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.activity.launch.ProductLoginActivity;
import com.renvevan.stock.activity.strategy.StrategyConfirmActivity;
import com.renvevan.stock.activity.strategy.StrategyCooperationActivity;
import com.renvevan.stock.activity.strategy.StrategyFeedbackActivity;
import com.renvevan.stock.activity.strategy.StockSearchActivity;
import com.renvevan.stock.activity.strategy.StrategyHqActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import unnamed.Stock;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void stop() {
        driver.stop();
    }

    /** A user (logged in with that mobile, if any) on the cooperation screen of the stock. */
    private StrategyCooperationActivity cooperation(String mobile, Stock stock) throws Exception {
        ProductActivity home = mobile == null ? driver.startToHome() : driver.loggedInHome(mobile);
        // The code is typed only once the stock manager holds this stock, and the wait below
        // expects exactly one result row for the full code.
        driver.runUntil(() -> App.getStockManager().findStock(stock.getCode()) != null);
        AppDriver.click(home, R.id.tab_strategy);
        AppDriver.click(home, R.id.search_view);
        StockSearchActivity search = driver.await(StockSearchActivity.class);
        AppDriver.type(search, R.id.et_search, stock.getCode());
        android.widget.ListView results = (android.widget.ListView) search.findViewById(R.id.listview);
        driver.runUntil(() -> results.getAdapter().getCount() == 1);
        // The first visible row at position 0 is the single match.
        results.performItemClick(results.getChildAt(0), 0, 0);
        StrategyHqActivity quote = driver.await(StrategyHqActivity.class);
        View t1 = quote.findViewById(R.id.btn_t1);
        // T1 stays disabled until the quote screen enables it, so the click waits for that state.
        driver.runUntil(() -> t1.isEnabled());
        t1.performClick();
        return driver.await(StrategyCooperationActivity.class);
    }

    /**
     * Reads a TextView's current text by id; a view of another type fails the cast, and a missing
     * id gives a NullPointerException.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void cooperationOffersTheFundsTheQuoteCanBuyAndTheHoldTime() throws Exception {
        StrategyCooperationActivity cooperation = cooperation("13800000001", new Stock("600519", "贵州茅台", "SH"));
        ViewGroup amounts = (ViewGroup) cooperation.findViewById(R.id.select_view_container);
        View next = cooperation.findViewById(R.id.btn_next_step);
        // Six amount levels are expected, and the wait also needs the top level enabled, the next
        // button enabled and the hold time filled, because these are set as data arrives.
        driver.runUntil(() -> amounts.getChildCount() == 6 && amounts.getChildAt(5).isEnabled() && next.isEnabled()
                && text(cooperation, R.id.tv_hold_time).length() > 0);
        // At about 1700 a share, 10 000 buys no lot of 100: the first levels are refused.
        assertFalse(amounts.getChildAt(0).isEnabled());
        // 100 shares at about 1700 cost about 170 000, so only the larger levels can cover a lot
        // and the sixth child is enabled.
        assertTrue(amounts.getChildAt(5).isEnabled());
        assertEquals("持仓至下一交易日收盘", text(cooperation, R.id.tv_hold_time));
        assertEquals("6%", text(cooperation, R.id.tv_stop_loss));

        // The price goes and comes back: the amounts are built again with the chosen one kept.
        amounts.getChildAt(5).performClick();
        // The server's price array for the stock is edited in place; its last element is kept so
        // it can be put back after a last price of 0 has been tried.
        com.google.gson.JsonArray today = driver.todayPrices("600519");
        com.google.gson.JsonElement last = today.get(today.size() - 1);
        today.set(today.size() - 1, new com.google.gson.JsonPrimitive(0));
        // Leaving and coming back makes the screen read the prices again; with a last price of 0
        // the sixth level must become disabled.
        driver.leaveAndReturn(cooperation, java.time.Duration.ofSeconds(1));
        driver.runUntil(() -> !amounts.getChildAt(5).isEnabled());
        today.set(today.size() - 1, last);
        driver.leaveAndReturn(cooperation, java.time.Duration.ofSeconds(1));
        driver.runUntil(() -> amounts.getChildAt(5).isEnabled() && next.isEnabled());
        // After the rebuild, the choice made before the price change must still sit on the sixth
        // level and not have moved to its neighbour.
        assertTrue(amounts.getChildAt(5).isSelected() && !amounts.getChildAt(4).isSelected());

        next.performClick();
        StrategyConfirmActivity confirm = driver.await(StrategyConfirmActivity.class);
        // Both screens' stock extras are compared through toString, so the confirm screen must get
        // the same stock the cooperation screen was opened with.
        assertEquals(cooperation.getIntent().getSerializableExtra("com.renvevan.stock.extra.STOCK").toString(),
                confirm.getIntent().getSerializableExtra("com.renvevan.stock.extra.STOCK").toString());
    }

    @Test
    public void confirmedOrderIsBoughtThenTheFeedbackLeadsToTheHoldings() throws Exception {
        StrategyCooperationActivity cooperation = cooperation("13800000001", new Stock("600036", "招商银行", "SH"));
        View next = cooperation.findViewById(R.id.btn_next_step);
        driver.runUntil(() -> next.isEnabled());
        next.performClick();
        StrategyConfirmActivity confirm = driver.await(StrategyConfirmActivity.class);

        // The article of the product, filled with this order's figures.
        View article = confirm.findViewById(R.id.tv_article_title);
        // The title is clicked only once the article row is visible.
        driver.runUntil(() -> confirm.findViewById(R.id.ll_article).getVisibility() == View.VISIBLE);
        article.performClick();
        Dialog articleDialog = driver.awaitDialogWith(R.id.wv_article_content);
        // The dialog's WebView receives its HTML through loadDataWithBaseURL; the Robolectric
        // shadow records the last such call, which stays null until the content is loaded.
        driver.runUntil(() -> shadowOf((WebView) articleDialog.findViewById(R.id.wv_article_content))
                .getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) articleDialog.findViewById(R.id.wv_article_content))
                .getLastLoadDataWithBaseURL().data.contains("招商银行（600036）"));
        articleDialog.dismiss();

        // The balance of uid 10001 is read before the submit so the later check can show that it
        // fell.
        double balance = driver.server.store.user(10001).get("balance").getAsDouble();
        AppDriver.click(confirm, R.id.btn_submit);
        StrategyFeedbackActivity feedback = driver.await(StrategyFeedbackActivity.class);
        driver.runUntil(() -> "张投资".equals(text(feedback, R.id.tv_investor_name)));
        assertEquals("张投资", text(feedback, R.id.tv_investor_name));

        // The newest order is the last element of the store's orders array; its state must be 1.
        JsonObject order = driver.server.store.orders.get(driver.server.store.orders.size() - 1).getAsJsonObject();
        assertEquals("600036", order.get("code").getAsString());
        assertEquals(1, order.get("state").getAsInt());
        assertTrue(driver.server.store.user(10001).get("balance").getAsDouble() < balance);

        // The existing home activity is captured before the click so the tab checks run on that
        // instance.
        ProductActivity home = driver.latest(ProductActivity.class);
        AppDriver.click(feedback, R.id.tv_result_confirm);
        // Home fragments are tagged with their tab's id as a string, so the holdings tab is found
        // by String.valueOf of its id and must be the visible one.
        driver.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_implement)) != null);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_implement)).isVisible());

        // The stock searched for stands in the strategy tab once it shows again.
        AppDriver.click(home, R.id.tab_strategy);
        // The grid is looked up only after it exists in the home view hierarchy.
        driver.runUntil(() -> home.findViewById(R.id.stock_grid_view) != null);
        View grid = home.findViewById(R.id.stock_grid_view);
        assertTrue(grid != null && grid.isShown());
    }

    @Test
    public void loginFromTheCooperationAsksToConfirmTheRisk() throws Exception {
        // A null mobile starts logged out, so the next step opens the login screen instead of the
        // confirm screen.
        StrategyCooperationActivity cooperation = cooperation(null, new Stock("600036", "招商银行", "SH"));
        View next = cooperation.findViewById(R.id.btn_next_step);
        driver.runUntil(() -> next.isEnabled());
        next.performClick();
        ProductLoginActivity login = driver.await(ProductLoginActivity.class);
        AppDriver.click(login, R.id.tv_phone_login);
        AppDriver.type(login, R.id.et_phone, "13800000004");
        AppDriver.type(login, R.id.et_pwd, "abc123");
        AppDriver.click(login, R.id.btn_next_step);

        Dialog risk = driver.awaitDialogWith(R.id.dialog_positive);
        assertTrue(((TextView) risk.findViewById(R.id.dialog_message)).getText().toString().startsWith("策略合作有风险"));
        risk.findViewById(R.id.dialog_positive).performClick();
        // The store records an accepted risk as uid and risk id joined by a colon, here 10004 and
        // R1 for the phone logged in with.
        driver.runUntil(() -> driver.server.store.risksConfirmed.contains("10004:R1"));
        assertTrue(driver.server.store.risksConfirmed.contains("10004:R1"));
    }

    @Test
    public void orderBeyondTheBalanceOffersTheRechargePage() throws Exception {
        // This user's balance is too small for the top amount chosen below, so the submit is
        // refused.
        StrategyCooperationActivity cooperation = cooperation("13800000002", new Stock("600036", "招商银行", "SH"));
        ViewGroup amounts = (ViewGroup) cooperation.findViewById(R.id.select_view_container);
        driver.runUntil(() -> amounts.getChildCount() == 6 && cooperation.findViewById(R.id.btn_next_step).isEnabled());
        amounts.getChildAt(5).performClick();
        AppDriver.click(cooperation, R.id.btn_next_step);
        StrategyConfirmActivity confirm = driver.await(StrategyConfirmActivity.class);
        AppDriver.click(confirm, R.id.btn_submit);

        Dialog recharge = driver.awaitDialogWith(R.id.dialog_positive);
        assertEquals("账户余额不足，请先充值", ((TextView) recharge.findViewById(R.id.dialog_title)).getText().toString());
        recharge.findViewById(R.id.dialog_positive).performClick();
        WebActivity page = driver.await(WebActivity.class);
        // The recharge page opens in a WebActivity whose URL ends with the product-url path of
        // type 1.
        assertTrue(page.getIntent().getStringExtra("com.renvevan.stock.extra.URL").endsWith("/cpb/prod_url?type=1"));
    }
}
