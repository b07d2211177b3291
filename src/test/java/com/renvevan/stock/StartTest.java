/*
 * Robolectric tests that launch the whole app through AppDriver and follow its start: the
 * instruction pages, the ad shown while the platform is off, and the update dialog for a newer
 * published version. Each test gets a new driver in start() and stops it in stop(). Server data is
 * set through driver.server.store before driver.launch(), except where a test changes it mid-flow
 * to steer a retry. Waits go through driver.runUntil and driver.await, which poll. Links and
 * installs meant for other apps are read from driver.outside, not from a started activity.
 */
package com.renvevan.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.launch.LoadingUPdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
     * Returns Robolectric's most recently created dialog once it is showing. The assertion makes a
     * test fail here, rather than with a NullPointerException at its first findViewById, when no
     * dialog was ever created.
     */
    private Dialog awaitDialog() throws InterruptedException {
        driver.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void startGoesThroughInstructionsToHomeTabWithProductListAndStocksStored() throws Exception {
        driver.launch();
        LoadingUPdateActivity instructions = driver.await(LoadingUPdateActivity.class);
        ViewPager pages = (ViewPager) instructions.findViewById(R.id.pager);
        // The instructions are left from the pager: it is moved to page 2, the child view at index
        // 2 is clicked, and then the home activity is awaited.
        pages.setCurrentItem(2);
        pages.getChildAt(2).performClick();

        ProductActivity home = driver.await(ProductActivity.class);
        assertTrue(AppDriver.texts(home).contains("上证指数"));
        // "T1" is the type of the first product record the server hands out; NetworkRoundTripTest
        // checks the same value.
        assertEquals("T1", App.getAppStore().getProductList().records.get(0).p_type);
        // Finishing the instructions records the version they were shown for.
        // newerVersionLaterGoesOnAndIsRemembered presets this same "1.0.0".
        assertEquals("1.0.0", App.getAppStore().getLastInstructedVersion());
        // The stock list is stored asynchronously after home opens, so the lookup is polled before
        // its name is read.
        driver.runUntil(() -> App.getStockManager().findStock("600519") != null);
        assertEquals("贵州茅台", App.getStockManager().findStock("600519").getName());
    }

    @Test
    public void platformOffShowsTheAdWhoseClickOpensItsLink() throws Exception {
        // With state "off" the start shows an ad dialog. Its image is served from the test
        // server's own files, and ad_connect is the link the click must open.
        driver.server.store.system.addProperty("state", "off");
        driver.server.store.system.addProperty("ad_id", driver.server.root() + "/files/ad/0.png");
        driver.server.store.system.addProperty("ad_connect", "http://127.0.0.1:18640/h5/maintenance");
        driver.launch();
        Dialog ad = awaitDialog();
        ad.findViewById(R.id.iv_state).performClick();
        // driver.outside collects intents meant for other apps; the click's intent arrives there
        // asynchronously, so the list is polled.
        driver.runUntil(() -> !driver.outside.isEmpty());
        assertEquals("http://127.0.0.1:18640/h5/maintenance", driver.outside.get(0).getDataString());
        // While the platform is off, the home activity is never started.
        assertTrue(driver.latest(ProductActivity.class) == null);
    }

    @Test
    public void newerVersionLaterGoesOnAndIsRemembered() throws Exception {
        // The server now publishes 1.1.0 while the stored instructed version is 1.0.0, so the
        // start finds a newer version.
        driver.server.store.publish("version_android", "1.1.0");
        App.getAppStore().setLastInstructedVersion("1.0.0");
        // Left and back within the first seconds, the start asks once: one update dialog.
        driver.leaveAndReturn(driver.launch(), java.time.Duration.ofSeconds(1));
        awaitDialog();
        // Letting five seconds of scheduled work run shows that returning to the app brings up no
        // second update dialog: exactly one may be showing.
        driver.settle(5000);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        // The negative button declines for now. The app goes on to home and stores 1.1.0 as the
        // ignored version.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        driver.await(ProductActivity.class);
        assertEquals("1.1.0", App.getAppStore().getLastIgnoredVersion());
    }

    @Test
    public void newerVersionNowDownloadsThenInstallsAndAFailedDownloadAsksAgain() throws Exception {
        driver.server.store.publish("version_android", "1.1.0");
        // The published version points at gone.apk, so the first download after the positive click
        // fails, as the comment below describes.
        driver.server.store.version("version_android").addProperty("file", "gone.apk");
        driver.launch();
        awaitDialog().findViewById(R.id.dialog_positive).performClick();
        // The download fails: the version is asked for again and its dialog comes back.
        driver.server.store.version("version_android").addProperty("file", "app.apk");
        // The first dialog is kept so the wait can tell a new dialog from it. The new one must
        // also carry a positive button before it is clicked.
        Dialog first = ShadowDialog.getLatestDialog();
        driver.runUntil(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();

        driver.runUntil(() -> !driver.outside.isEmpty());
        // The install intent is the last one handed out. It carries the APK MIME type and a data
        // URI ending in the file name set just before the retry.
        Intent install = driver.outside.get(driver.outside.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().endsWith("app.apk"));
    }
}
