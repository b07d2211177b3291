/*
 * Base for a view built on demand. It refreshes only once it is both shown and active, whichever
 * of onShow and onActive comes second. The first refresh inflates the layout through createView,
 * then runs onViewCreated and onViewLoaded. Later refreshes only call setVisible(true), and onHide
 * or onInactive calls setVisible(false).
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyView implements RepeatTimer.RepeatCallback {
	protected boolean active;
	protected boolean shown;
	protected boolean loaded;
	protected ViewGroup container;
	protected View rootView;
	protected Context context;

	public LazyView(Context context, View convertView) {
		this.context = context;
	}

	protected abstract View createView(LayoutInflater inflater, ViewGroup container);

	public View getView() {
		if (rootView == null) {
			// container is never assigned in this class, so unless a subclass sets it, createView
			// receives null.
			rootView = createView(LayoutInflater.from(context), container);
		}
		return rootView;
	}

	protected void setVisible(boolean value) {
	};

	public void onShow() {
		shown = true;
		if (active) {
			onRefresh();
		}
	}

	public void onHide() {
		shown = false;
		hideView();
	}

	public void onActive() {
		active = true;
		if (shown) {
			onRefresh();
		}
	}

	public void onInactive() {
		active = false;
		hideView();
	}

	// Builds the view on the first refresh, and makes it visible on every refresh
	private void onRefresh() {
		if (!loaded) {
			loaded = true;
			onViewCreated(getView());
			onViewLoaded();
		}
		setVisible(true);
	}

	protected void onViewLoaded() {
	}

	protected void onViewCreated(View view) {
	}

	@Override
	public void onTick(int tag) {
	}

	private void hideView() {
		setVisible(false);
	}

}
