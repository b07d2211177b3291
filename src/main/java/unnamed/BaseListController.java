/*
 * Drives a paged list view: the constructor wires a subclass-built adapter and registers this
 * object as refresh and load-more listener, and subclasses fetch pages and report them back
 * through onDataLoaded. The isRefreshing flag decides whether an arrived page replaces or extends
 * items; onRefresh sets it and calls loadFirstPage, while onLoadMore clears it and calls
 * requestData. After a load-more result or finishLoading, the flag returns to true.
 */
package unnamed;

import com.renvevan.stock.ui.CListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListController<T> implements CListView.RefreshListener, CListView.LoadMoreListener {
	protected boolean isRefreshing = true;
	protected boolean moreEnabled = true;
	protected boolean refreshEnabled = true;
	protected CListView listView;
	protected BaseListAdapter<T> adapter;
	protected NetworkProxy.ResultHandler resultHandler;
	public List<T> items;

	public BaseListController(NetworkProxy.ResultHandler resultHandler, CListView listView) {
		this.resultHandler = resultHandler;
		this.listView = listView;

		// createAdapter runs from the superclass constructor, before subclass field initializers,
		// so an override must not rely on its own fields.
		this.adapter = this.createAdapter();
		this.listView.setAdapter(this.adapter);
		this.listView.setRefreshEnable(this.refreshEnabled);
		this.listView.setOnRefreshListener(this);
		this.listView.setMoreEnable(this.moreEnabled);
		this.listView.setMoreListener(this);
	}

	protected abstract BaseListAdapter<T> createAdapter();

	protected abstract void requestData(String requestKey);

	public void onDataLoaded(List<T> newItems) {
		if (newItems == null) {
			newItems = new ArrayList<T>();
		}

		// An empty page turns load-more off, and any non-empty page turns it back on.
		if (this.moreEnabled) {
			if (newItems != null && newItems.size() != 0) {
				this.listView.setMoreEnable(true);
			} else {
				this.listView.setMoreEnable(false);
			}
		}

		// The first result creates the list the adapter keeps, so later clear and addAll on items
		// show up after notifyDataSetChanged; no indicator is finished on this path.
		if (this.items == null) {
			this.items = new ArrayList<T>();
			this.items.addAll(newItems);
			this.adapter.setItems(this.items);
			this.adapter.notifyDataSetChanged();
		} else if (isRefreshing) {
			this.items.clear();
			this.items.addAll(newItems);
			this.adapter.notifyDataSetChanged();
			this.listView.finishRefresh();
		} else {
			this.items.addAll(newItems);
			this.adapter.notifyDataSetChanged();
			this.listView.finishLoadMore();
			isRefreshing = true;
		}
	}

	protected abstract void loadFirstPage();

	protected abstract String getRequestKey();

	public BaseListAdapter<T> getAdapter() {
		return adapter;
	}

	@Override
	public void onLoadMore() {
		isRefreshing = false;
		requestData(getRequestKey());
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
	    loadFirstPage();
	}
	/**
	 * Ends whichever indicator is active without touching items.
	 */
	public void finishLoading() {
		if (isRefreshing) {
			this.listView.finishRefresh();
		} else {
			this.listView.finishLoadMore();
			isRefreshing = true;
		}
	}
}
