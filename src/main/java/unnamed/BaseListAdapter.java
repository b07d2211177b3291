/*
 * Backs a list view with a List held by reference: getCount, getItem and getView all read through
 * getItems, and each row is drawn by the subclass's createItemView. The context passed in must be
 * a SuperActivity, or the constructor's cast throws.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvevan.stock.activity.SuperActivity;

import java.util.List;

/**
 * The base adapter class for list-based views.
 * 
 * @param <T>
 *            Item type.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected SuperActivity activity;
	public List<T> items;

	public BaseListAdapter(Context context) {
		activity = (SuperActivity) context;
	}

	public BaseListAdapter(Context context, List<T> items) {
		activity = (SuperActivity) context;
		this.items = items;
	}

	public abstract View createItemView(int position, View convertView,
			ViewGroup container);

	public synchronized List<T> getItems() {
		return items;
	}

	/**
	 * Swapping in a new list triggers a redraw; edits made inside the same list object need their
	 * own notifyDataSetChanged call.
	 */
	public synchronized void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (getItems() != null) ? getItems().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (getItems() == null) ? null : getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		return createItemView(position, convertView, container);
	}

}
