/*
 * Hosts a fixed list of LazyView pages in a ViewPager. instantiateItem adds a page's view and
 * returns that view as the page key, isViewFromObject matches keys by identity, and destroyItem
 * removes the view again. The four bulk methods forward one lifecycle call to every page, in list
 * order.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Page adapter for ViewPager. Hosts pair the calls: showAll with activateAll when the pages show,
 * hideAll with deactivateAll when they hide.
 */
public class PageListAdapter extends PagerAdapter {
	private List<LazyView> pages;

	public PageListAdapter(List<LazyView> pages) {
		this.pages = pages;
	}

	public void showAll() {
		for (LazyView page : pages) {
			page.onShow();
		}
	}

	public void activateAll() {
		for (LazyView page : pages) {
			page.onActive();
		}
	}

	public void hideAll() {
		for (LazyView page : pages) {
			page.onHide();
		}
	}

	public void deactivateAll() {
		for (LazyView page : pages) {
			page.onInactive();
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position).getView());
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return super.getPageTitle(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position).getView());

		// The returned view is the key that isViewFromObject compares against, so getView must
		// return the same instance that was just added.
		return pages.get(position).getView();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
