/*
 * Launches the app under Robolectric with native graphics and waits for either the instruction
 * pager or the home activity to appear, clicking through the pager when it shows. Once the home
 * activity is up, it gives the screen extra time and prints every text the driver collects from
 * it. It then renders the window's decor view into an ARGB bitmap and saves it as a PNG under
 * target. The driver is stopped in the finally block, so a failed wait still releases it.
 */
package com.renvevan.stock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.launch.LoadingUPdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, against the stand-in server, and shows its home screen: run
 * with mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false. It prints the texts
 * on screen and writes target/home.png. The host's part only: on a first start the user taps the
 * last instruction page, as here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            driver.launch();
            // Either screen may come first, so the wait accepts both and the code below branches
            // on which one is present.
            driver.runUntil(() -> driver.latest(LoadingUPdateActivity.class) != null
                    || driver.latest(ProductActivity.class) != null);
            LoadingUPdateActivity instructions = driver.latest(LoadingUPdateActivity.class);
            if (instructions != null) {
                System.out.println("Instruction pages shown; tapping the last one.");
                ViewPager pages = (ViewPager) instructions.findViewById(R.id.pager);
                // Index 2 is taken as the last page: the pager is moved there before its third
                // child gets the click.
                pages.setCurrentItem(2);
                pages.getChildAt(2).performClick();
            }
            ProductActivity home = driver.await(ProductActivity.class);
            driver.settle(3000);
            System.out.println("Screen: " + home.getClass().getSimpleName());
            for (String text : AppDriver.texts(home)) {
                System.out.println("  " + text);
            }
            View root = home.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so a width or height of zero would
            // make createBitmap throw instead of producing an empty image.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getPath());
        } finally {
            // Runs even when a wait or the file write throws.
            driver.stop();
        }
    }
}
