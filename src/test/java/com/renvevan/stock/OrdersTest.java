/*
 * Covers the user's orders: a held order sold into settlement, a settled order's dissent behind an
 * SMS check, and the dissent and amendment lists. Each test logs in the second test user and moves
 * through tabs and detail screens. It checks the figures shown against values computed from the
 * server's store, such as stubsProfit from an order's prices. firstRow waits for a row whose
 * figure is no longer "--". openTappingTheAgreementEarly holds the store's lock while opening a
 * detail screen, so an early agreement tap can be shown to open nothing; order takes the same lock
 * for its reads.
 */
package com.renvevan.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.activity.mine.DissentCommitActivity;
import com.renvevan.stock.activity.mine.DissentRecordActivity;
import com.renvevan.stock.activity.mine.DissentRecordCompensateActivity;
import com.renvevan.stock.activity.mine.UserCompensateActivity;
import com.renvevan.stock.activity.mine.UserMineActivity;
import com.renvevan.stock.activity.sell.SellDetailActivity;
import com.renvevan.stock.activity.settlement.SettlementDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void stop() {
        driver.stop();
    }

    /** The first row of the list, once the list shows it with its figures. */
    private View firstRow(ListView list, int figureId) throws InterruptedException {
        // Polls until some row has a loaded figure, then looks the row up again, because the
        // lambda only answers yes or no.
        driver.runUntil(() -> row(list, figureId) != null);
        return row(list, figureId);
    }

    private static View row(ListView list, int figureId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View figure = list.getChildAt(i).findViewById(figureId);
            // A row counts only when it holds the figure view and the figure's text is not "--".
            // Rows without the figure, and rows still waiting for data, are skipped.
            if (figure != null && !((TextView) figure).getText().toString().equals("--")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void heldOrderShowsItsProfitAndIsSoldIntoSettlement() throws Exception {
        ProductActivity home = driver.loggedInHome("13800000002");
        AppDriver.click(home, R.id.tab_implement);
        // The held-orders list exists only after the implement tab has built its pages.
        driver.runUntil(() -> home.findViewById(R.id.sell_list) != null);
        // Swiped to, the selling page loads: no order of the user is being sold.
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) home.findViewById(R.id.sell_viewpager);
        // Page 2 is the selling page; with nothing being sold, it shows the empty note.
        pages.setCurrentItem(2);
        String noneSelling = home.getString(R.string.sell_empty_tip_3);
        driver.runUntil(() -> AppDriver.texts(home).contains(noneSelling));
        assertTrue(AppDriver.texts(home).contains(noneSelling));
        // A pull short of the refresh point lets the note spring back to its place.
        View note = shown(pages, R.id.list_empty_container);
        // The touches go down at y 10, move to y 70 and lift at y 70. That is a 60-pixel pull,
        // short of the refresh point, after which the content's translation must be back at 0.
        long t = android.os.SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 70}, {MotionEvent.ACTION_UP, 70}}) {
            note.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 1, step[1], 0));
        }
        assertEquals(0f, note.findViewById(R.id.container_content).getTranslationY(), 0f);
        // Back on page 0, the held list's first loaded row supplies the profit figure.
        pages.setCurrentItem(0);
        ListView held = (ListView) home.findViewById(R.id.sell_list);
        View row = firstRow(held, R.id.tv_sell_item_profit);
        // The expected profit is computed from order 501 and formatted to two decimals, matching
        // the row.
        String profit = unnamed.NumberFormatter.formatTwoDecimals((float) stubsProfit(order(501)));
        assertEquals(profit, ((TextView) row.findViewById(R.id.tv_sell_item_profit)).getText().toString());

        SellDetailActivity detail = openTappingTheAgreementEarly(row, SellDetailActivity.class);
        // The header shows the stock as soon as the order detail is there.
        TextView agreementNo = (TextView) detail.findViewById(R.id.tv_agreement_no);
        driver.runUntil(() -> agreementNo.getText().length() > 0);
        // The agreement tap made while the detail was held back opened no web page.
        assertEquals(0, driver.opened(WebActivity.class));
        assertEquals("招商银行", ((TextView) detail.findViewById(R.id.tv_top_stock_name)).getText().toString());
        // Once the detail has loaded, the same tap opens the agreement for cid=501.
        AppDriver.click(detail, R.id.tv_agreement_no);
        assertTrue(driver.await(WebActivity.class).getIntent().getStringExtra("com.renvevan.stock.extra.URL")
                .endsWith("/h5/agreement_detail?cid=501"));

        // The balance is read before selling, so the credit from the sale can be measured.
        double balance = driver.server.store.user(10002).get("balance").getAsDouble();
        AppDriver.click(detail, R.id.btn_next_step);
        // Confirming the dialog sells the order. Order 501's state reaches 4 and the balance grows
        // by 1600 plus the order's profit, within a cent.
        driver.awaitDialog().findViewById(R.id.dialog_positive).performClick();
        driver.runUntil(() -> order(501).get("state").getAsInt() == 4);
        assertEquals(4, order(501).get("state").getAsInt());
        assertEquals(balance + 1600 + stubsProfit(order(501)),
                driver.server.store.user(10002).get("balance").getAsDouble(), 0.01);
        // After the sale, the home shows the receivable tab, whose fragment tag is the tab id as a
        // string.
        driver.runUntil(() -> home.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.tab_receivable)) != null);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_receivable)).isVisible());
    }

    /**
     * Opens the row's detail screen and taps its agreement number while the server holds back the
     * order detail: the tap must open nothing then.
     */
    private <T extends android.app.Activity> T openTappingTheAgreementEarly(View row, Class<T> type)
            throws InterruptedException {
        // While this block holds the store's monitor, any code that locks the store waits until
        // the tap is done; order locks it too. The detail therefore can't have arrived when the
        // agreement number is tapped.
        synchronized (driver.server.store) {
            row.performClick();
            T detail = driver.await(type);
            AppDriver.click(detail, R.id.tv_agreement_no);
            return detail;
        }
    }

    /** The view of that id on the page the pager shows. */
    private static View shown(android.view.ViewGroup pages, int id) {
        // The pager keeps neighbouring pages that hold views with the same id, so a match must
        // also be shown on screen. The method returns null when no match is.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View view = pages.getChildAt(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private JsonObject order(long id) {
        // Searches the orders under the store's lock, matching by numeric id; it returns null when
        // no order has that id.
        synchronized (driver.server.store) {
            for (com.google.gson.JsonElement order : driver.server.store.orders) {
                if (order.getAsJsonObject().get("id").getAsLong() == id) {
                    return order.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private double stubsProfit(JsonObject order) throws Exception {
        // A sold order is priced at its sell_price, and an open one at the server's last price for
        // its code.
        double now = order.has("sell_price") ? order.get("sell_price").getAsDouble()
                : driver.server.store.market.last(order.get("code").getAsString());
        // The result is rounded to two decimals. For example, now 35.50, buy 35.00 and amount 2
        // give 0.5 × 2 × 100 = 100; times 100 that is 10000, which rounded and divided by 100
        // gives 100.00.
        return Math.round((now - order.get("buy_price").getAsDouble()) * order.get("amount").getAsDouble() * 100 * 100) / 100.0;
    }

    @Test
    public void settledOrderOpensItsDetailAndTakesADissentAfterTheSmsCheck() throws Exception {
        ProductActivity home = driver.loggedInHome("13800000002");
        // Back in the app, the home checks for settled orders not yet seen: the badge shows.
        driver.leaveAndReturn(home, java.time.Duration.ofSeconds(1));
        // The badge is the receivable tab's second child. It shows once the home, on returning,
        // finds settled orders not yet seen.
        View badge = ((android.view.ViewGroup) home.findViewById(R.id.tab_receivable)).getChildAt(1);
        driver.runUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());
        AppDriver.click(home, R.id.tab_receivable);
        driver.runUntil(() -> home.findViewById(R.id.list) != null);
        ListView settled = (ListView) home.findViewById(R.id.list);
        // The first settled row is taken once its stock name has loaded.
        View row = firstRow(settled, R.id.tv_stock_name);
        assertEquals("贵州茅台", ((TextView) row.findViewById(R.id.tv_stock_name)).getText().toString());
        SettlementDetailActivity detail = openTappingTheAgreementEarly(row, SettlementDetailActivity.class);
        TextView dissent = (TextView) detail.findViewById(R.id.tv_dissent);
        // The dissent entry appears only after the settlement detail has loaded.
        driver.runUntil(() -> dissent.getVisibility() == View.VISIBLE);
        dissent.performClick();
        DissentCommitActivity commit = driver.await(DissentCommitActivity.class);
        // A lone point in the buy price is no price.
        AppDriver.type(commit, R.id.edit_buy_price_accept, ".");
        // The lone point typed just above is accepted as input but stored as a buy price of 0, as
        // checked below.
        AppDriver.type(commit, R.id.edit_sell_price_accept, "1721.20");
        AppDriver.click(commit, R.id.tv_get_verify);
        driver.runUntil(() -> driver.server.store.smsCodes.containsKey("dissent:13800000002"));
        // Types a code that can't be the one sent: "111111" when the server sent "000000",
        // otherwise "000000".
        AppDriver.type(commit, R.id.et_verify, "000000".equals(driver.server.store.smsCodes.get("dissent:13800000002"))
                ? "111111" : "000000");
        AppDriver.click(commit, R.id.btn_next_step);
        driver.runUntil(() -> "短信验证码错误".equals(AppDriver.latestToast()));
        assertEquals("短信验证码错误", AppDriver.latestToast());

        // Clearing the codes means the next wait sees a freshly sent code, not the earlier one.
        driver.server.store.smsCodes.clear();
        AppDriver.click(commit, R.id.tv_get_verify);
        driver.runUntil(() -> driver.server.store.smsCodes.containsKey("dissent:13800000002"));
        AppDriver.type(commit, R.id.et_verify, driver.server.store.smsCodes.get("dissent:13800000002"));
        AppDriver.click(commit, R.id.btn_next_step);
        driver.runUntil(() -> driver.server.store.dissents.size() == 1);
        // "1721.20" is stored as 1721.2.
        assertEquals(1721.2, driver.server.store.dissents.get(0).getAsJsonObject().get("sell_price").getAsDouble(), 0.001);
        assertEquals(0, driver.server.store.dissents.get(0).getAsJsonObject().get("buy_price").getAsDouble(), 0.001);

        // Back on the tab, whose list showed the settled order, the badge is gone.
        while (driver.top() != home) {
            driver.top().finish();
        }
        // Every screen above the home has now been finished; once back on the tab whose list has
        // shown the order, the badge hides.
        driver.runUntil(() -> badge.getVisibility() == View.GONE);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void myDissentsAreListedAndAnAmendmentIsPaidIntoTheBalance() throws Exception {
        // Seeds a pending dissent, state 0, on order 502 for user 10002 before login, with a buy
        // price of 0 and a sell price of 1721.2.
        JsonObject dissent = new JsonObject();
        dissent.addProperty("p_id", 502);
        dissent.addProperty("uid", 10002);
        dissent.addProperty("buy_price", 0.0);
        dissent.addProperty("sell_price", 1721.2);
        dissent.addProperty("state", 0);
        driver.server.store.dissents.add(dissent);
        ProductActivity home = driver.loggedInHome("13800000002");
        AppDriver.click(home, R.id.iv_home_mine);
        UserMineActivity mine = driver.await(UserMineActivity.class);
        AppDriver.click(mine, R.id.user_dissentrecord_compensate);
        DissentRecordCompensateActivity both = driver.await(DissentRecordCompensateActivity.class);

        AppDriver.click(both, R.id.user_dissent_record);
        DissentRecordActivity record = driver.await(DissentRecordActivity.class);
        ListView dissents = (ListView) record.findViewById(R.id.dissent_list);
        View first = firstRow(dissents, R.id.tv_stock_name);
        assertTrue(first.findViewById(R.id.tv_stock_name).isShown());
        assertEquals("贵州茅台", ((TextView) first.findViewById(R.id.tv_stock_name)).getText().toString());
        assertEquals("待处理", ((TextView) first.findViewById(R.id.tv_state)).getText().toString());

        AppDriver.click(both, R.id.user_compensate);
        UserCompensateActivity compensate = driver.await(UserCompensateActivity.class);
        ListView fixes = (ListView) compensate.findViewById(R.id.settlement_correction_list);
        // Waits for an amendment row whose state button has loaded text; tapping that button pays
        // the amendment.
        View fix = firstRow(fixes, R.id.tv_btn_state);
        assertTrue(fix.findViewById(R.id.tv_correct_time).isShown());
        double balance = driver.server.store.user(10002).get("balance").getAsDouble();
        fix.findViewById(R.id.tv_btn_state).performClick();
        driver.runUntil(() -> driver.server.store.user(10002).get("balance").getAsDouble() > balance);
        // Paying raises the user's balance by 120.
        assertEquals(balance + 120, driver.server.store.user(10002).get("balance").getAsDouble(), 0.001);
    }
}
