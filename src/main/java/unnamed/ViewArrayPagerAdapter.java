/*
 * Serves a fixed array of views to a ViewPager. It adds the view at a position when that page
 * comes in, removes it when the page goes out, and uses each view itself as its page key. The
 * container must be a ViewPager, since both methods cast it.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Adapter for ViewPager to use an array of plugged subviews.
 */
public class ViewArrayPagerAdapter extends PagerAdapter {
	private View[] views = new View[0];

	public ViewArrayPagerAdapter(View[] views) {
		this.views = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return views.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views[position]);
		return views[position];
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
