/*
 * Starts StockService directly with Robolectric against a PlatformServer begun for each test. It
 * then checks what the sync left in App's store and stock manager, and what the server recorded.
 * stopServer stops the server and then calls AppDriver.endProcess.
 */
package com.renvevan.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubs.server.PlatformServer;
import unnamed.Stock;

@RunWith(RobolectricTestRunner.class)
public class StockServiceTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        com.renvevan.stock.AppDriver.endProcess();
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about five seconds in all, idling the main looper
     * each round so callbacks posted to it run. The final assertion fails the test if the
     * condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void syncStoresNewerStockListAndReportsFirstOpenOnce() throws Exception {
        Robolectric.buildService(StockService.class).create().startCommand(0, 1);
        // The first sync counts as done once the stored list version is "3" and the first-open
        // flag is set.
        await(() -> "3".equals(App.getAppStore().getStockListVersion()) && App.getAppStore().isFirstOpenApp());

        Stock stock = App.getStockManager().findStock("600519");
        assertEquals("贵州茅台", stock.getName());
        assertEquals("SH", stock.getMarket());
        // The code prefix "6000" matches two stocks, and a name fragment finds 000858 first.
        assertEquals(2, App.getStockManager().searchStocks("6000").size());
        assertEquals("000858", App.getStockManager().searchStocks("五粮").get(0).getCode());
        // The first open was reported exactly once, as one entry in the server's openedDevices.
        assertEquals(1, server.store.openedDevices.size());
        await(() -> server.served.contains("ad/0.png") && server.served.contains("ad/1.png"));

        // A new list is taken only when its version is newer; the first open is not sent again.
        server.store.stocks.remove(0);
        server.store.publish("stock_list", "4");
        // A second start, with start id 2, syncs against list version "4". The removed first
        // record is 600000, which the manager then no longer finds.
        Robolectric.buildService(StockService.class).create().startCommand(0, 2);
        await(() -> "4".equals(App.getAppStore().getStockListVersion()));
        assertNull(App.getStockManager().findStock("600000"));
        assertEquals(1, server.store.openedDevices.size());
    }
}
