package com.renvevan.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.launch.LoadingUPdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.view.ViewPager;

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

    @Test
    public void startGoesThroughInstructionsToHomeTabWithProductListStored() throws Exception {
        driver.launch();
        LoadingUPdateActivity instructions = driver.await(LoadingUPdateActivity.class);
        ViewPager pages = (ViewPager) instructions.findViewById(R.id.pager);
        pages.setCurrentItem(2);
        ((ViewPager) pages).getChildAt(2).performClick();

        ProductActivity home = driver.await(ProductActivity.class);
        assertTrue(AppDriver.texts(home).contains("上证指数"));
        assertEquals("T1", App.getAppStore().getProductList().records.get(0).p_type);
        assertEquals("1.0.0", App.getAppStore().getLastInstructedVersion());
    }
}
