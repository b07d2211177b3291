/*
 * Implements every ViewPager page-change callback with an empty body, so it can be passed where a
 * listener is required, or extended to override only the callbacks needed.
 */
package unnamed;

import android.support.v4.view.ViewPager;

/**
 * 空的页面切换监听实现
 */
public class NoOpPageListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

}
