/*
 * Drives the app's market screens end to end under Robolectric. Each test builds a fresh AppDriver
 * in start and stops it in stop. Tests reach the stock search through the strategy tab and the
 * app's own popup keyboard. They then check the quote screen, its minute and K-line charts and its
 * scheme buttons against the data in the driver's server store. Private chart state is read by
 * reflection through field, and every asynchronous result is awaited with runUntil before it is
 * asserted.
 */
package com.renvevan.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.strategy.StockSearchActivity;
import com.renvevan.stock.activity.strategy.StrategyHqActivity;
import com.renvevan.stock.ui.CKLineChart;
import com.renvevan.stock.ui.CProductHqKLineChart;
import com.renvevan.stock.ui.StockMinuteChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import unnamed.NumberFormatter;
import unnamed.Stock;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void stop() {
        driver.stop();
    }

    /** The app's stock keyboard, once its popup shows. */
    private View keyboard() throws InterruptedException {
        // Any latest popup satisfies this wait, so it is called right after the search screen has
        // opened, when that popup is the keyboard.
        driver.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Each character is mapped to the button whose id name is btn_key_ plus that character, with
     * '<' standing for the delete key: "6<" taps btn_key_6 and then btn_key_del. Ids are looked up
     * by name in the app's package at run time, not through R.
     */
    private static void press(View keyboard, String keys) {
        for (char key : keys.toCharArray()) {
            int id = keyboard.getResources().getIdentifier("btn_key_" + (key == '<' ? "del" : String.valueOf(key)),
                    "id", "com.renvevan.stock");
            keyboard.findViewById(id).performClick();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * Follows the same path as the first test's search, then waits for exactly one match and taps
     * it. The keys must therefore narrow the list to a single stock, as "60003" does for 600036.
     */
    private StrategyHqActivity searchAndOpen(ProductActivity home, String keys) throws Exception {
        AppDriver.click(home, R.id.tab_strategy);
        driver.settle(200);
        AppDriver.click(home, R.id.search_view);
        StockSearchActivity search = driver.await(StockSearchActivity.class);
        press(keyboard(), keys);
        ListView results = (ListView) search.findViewById(R.id.listview);
        driver.runUntil(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(results.getChildAt(0), 0, 0);
        return driver.await(StrategyHqActivity.class);
    }

    @Test
    public void searchByCodeOnTheAppKeyboardOpensTheQuoteAndJoinsTheHistory() throws Exception {
        ProductActivity home = driver.startToHome();
        // The search matches against the app's stock list, so typing starts only once that list
        // holds the stock.
        driver.runUntil(() -> App.getStockManager().findStock("600519") != null);
        AppDriver.click(home, R.id.tab_strategy);
        driver.settle(200);
        AppDriver.click(home, R.id.search_view);
        StockSearchActivity search = driver.await(StockSearchActivity.class);
        View keyboard = keyboard();
        press(keyboard, "999");
        View empty = search.findViewById(R.id.tv_search_empty);
        // "999" matches no code, so the empty note is shown with its text instead of a list.
        driver.runUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("没有找到相关股票", ((TextView) empty).getText().toString());

        // Three deletes clear "999" before "6005" is typed, leaving a query that matches a single
        // stock, whose name is checked next.
        press(keyboard, "<<<6005");
        ListView results = (ListView) search.findViewById(R.id.listview);
        driver.runUntil(() -> results.getAdapter().getCount() == 1);
        assertEquals("贵州茅台", ((Stock) results.getAdapter().getItem(0)).getName());
        results.performItemClick(results.getChildAt(0), 0, 0);
        driver.await(StrategyHqActivity.class);
        // Opening a result puts that stock at the head of the search history.
        assertEquals("600519", App.getInstance().getSearchHistory().getStocks().get(0).getCode());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void strategyTabShowsRecentStocksWithLiveQuotesAndDeletesThem() throws Exception {
        // The history is seeded and saved before the app starts, so the home reads four stocks;
        // each uses its code as its name.
        for (String code : new String[] {"600000", "601318", "000002", "600036"}) {
            App.getInstance().getSearchHistory().addStock(new Stock(code, code, "SH"));
        }
        App.getInstance().saveSearchHistory();
        ProductActivity home = driver.startToHome();
        AppDriver.click(home, R.id.tab_strategy);
        GridView grid = (GridView) home.findViewById(R.id.stock_grid_view);
        // 600036 was added last yet is expected in the grid's first cell, so the grid lists the
        // most recent stock first. Its price must equal the server's last price formatted to two
        // decimals.
        String price = NumberFormatter.formatTwoDecimals(driver.server.store.market.last("600036"));
        // Three to a row: on a screen tall enough, the fourth stock shows on a second row.
        driver.runUntil(() -> grid.getChildCount() == 4 && price.equals(
                ((TextView) grid.getChildAt(0).findViewById(R.id.tv_item_cur_price)).getText().toString()));
        assertEquals(4, grid.getChildCount());
        assertEquals(price, ((TextView) grid.getChildAt(0).findViewById(R.id.tv_item_cur_price)).getText().toString());

        // The listener is called directly to long-click the first cell. That opens a popup whose
        // delete button removes the stock, leaving three of four.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.iv_delete).performClick();
        assertEquals(3, App.getAppStore().getSearchStock().getStocks().size());
    }

    @Test
    public void quoteScreenShowsHandicapMinutesAndKLinesAndOffersTheSchemesOfTheStock() throws Exception {
        // Today is traded up to its 100th minute.
        com.google.gson.JsonArray today = driver.todayPrices("600036");
        // Only today's first 100 prices are kept; a day of, say, 240 entries loses its last 140,
        // so the minute chart must hold exactly 100 records.
        while (today.size() > 100) {
            today.remove(today.size() - 1);
        }
        ProductActivity home = driver.startToHome();
        driver.runUntil(() -> App.getStockManager().findStock("600036") != null);
        StrategyHqActivity quote = searchAndOpen(home, "60003");

        ViewGroup handicap = (ViewGroup) quote.findViewById(R.id.view_handicap_info);
        String buy1 = NumberFormatter.formatTwoDecimals(driver.server.store.market.last("600036"));
        // The handicap shows the server's last price as a buy price, so the test searches all of
        // the screen's texts for it.
        driver.runUntil(() -> AppDriver.texts(quote).contains(buy1));
        assertTrue(AppDriver.texts(quote).contains(buy1));

        CProductHqKLineChart charts = (CProductHqKLineChart) quote.findViewById(R.id.container_hq_kline_chart);
        StockMinuteChart minute = field(charts, CProductHqKLineChart.class, "minuteChart");
        // field declares a checked Exception, so each poll catches it and reports "not loaded yet"
        // instead.
        driver.runUntil(() -> {
            try {
                return field(minute, StockMinuteChart.class, "stockData") != null;
            } catch (Exception e) {
                return false;
            }
        });
        unnamed.MinuteData minutes = field(minute, StockMinuteChart.class, "stockData");
        assertEquals(100, minutes.records.size());
        // The live quote adds its price after the minutes.
        com.renvevan.stock.ui.chart.MinuteChart line = field(minute, StockMinuteChart.class, "minuteChart");
        java.util.function.Supplier<unnamed.ChartData> drawn = () -> {
            try {
                return field(line, com.renvevan.stock.ui.chart.MinuteChart.class, "minuteData");
            } catch (Exception e) {
                return null;
            }
        };
        // 100 minute records plus the live quote's price give 101 drawn values.
        driver.runUntil(() -> drawn.get() != null && drawn.get().getValues().size() == 101);
        assertEquals(101, drawn.get().getValues().size());

        // The day K line tab loads one bar a day; the 60-minute tab four a whole day, two today.
        ViewGroup heads = (ViewGroup) charts.findViewById(R.id.hq_kline_chart_head);
        // Head 5 is the day tab and head 4 the 60-minute tab. Two whole days before today give the
        // day chart 3 bars and the hour chart 4 + 4 + 2 = 10.
        heads.getChildAt(5).performClick();
        CKLineChart day = field(charts, CProductHqKLineChart.class, "dayKlineChart");
        driver.runUntil(() -> {
            try {
                return ((List<?>) field(day, CKLineChart.class, "candleSticks")).size() == 3;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(3, ((List<?>) field(day, CKLineChart.class, "candleSticks")).size());
        heads.getChildAt(4).performClick();
        CKLineChart hour = field(charts, CProductHqKLineChart.class, "kline60Chart");
        driver.runUntil(() -> {
            try {
                return ((List<?>) field(hour, CKLineChart.class, "candleSticks")).size() == 10;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(10, ((List<?>) field(hour, CKLineChart.class, "candleSticks")).size());

        // 600036 is open to the T+1 and the T+5 schemes.
        View t1 = quote.findViewById(R.id.btn_t1);
        View t5 = quote.findViewById(R.id.btn_t5);
        driver.runUntil(() -> t1.isEnabled() && t5.isEnabled());
        assertTrue(t1.isEnabled() && t5.isEnabled());
        // Back on the screen, a tap before the schemes are checked again offers each scheme once.
        driver.leaveAndReturn(quote, java.time.Duration.ofSeconds(1));
        t1.performClick();
        List<unnamed.ProductScheme.Scheme> offered = ((unnamed.ProductScheme) driver.await(
                com.renvevan.stock.activity.strategy.StrategyCooperationActivity.class).getIntent()
                .getSerializableExtra("com.renvevan.stock.extra.SCHEME")).schemes;
        // The scheme list passed in the extra must have no repeated scheme_num. For example, [1,
        // 5] passes, while [1, 5, 1, 5] gives 2 distinct values against a size of 4 and fails.
        assertEquals(offered.size(), offered.stream().map(scheme -> scheme.scheme_num).distinct().count());
    }

    @Test
    public void disallowedStockGetsNoScheme() throws Exception {
        ProductActivity home = driver.startToHome();
        driver.runUntil(() -> App.getStockManager().findStock("000858") != null);
        StrategyHqActivity quote = searchAndOpen(home, "00085");
        View t1 = quote.findViewById(R.id.btn_t1);
        // A button that stays disabled gives runUntil nothing to wait for, so the test waits a
        // fixed three seconds; 000858 starts in the server's disallowed list.
        driver.settle(3000);
        assertFalse(t1.isEnabled());

        // Allowed again, the stock gets its schemes when the screen comes back: the check decides.
        driver.server.store.disallowed.remove(new com.google.gson.JsonPrimitive("000858"));
        driver.leaveAndReturn(quote, java.time.Duration.ofSeconds(1));
        driver.runUntil(t1::isEnabled);
        assertTrue(t1.isEnabled());
    }
}
