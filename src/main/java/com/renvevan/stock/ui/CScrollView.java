/*
 * Makes the ScrollView stop intercepting touches that land on its descendant with id listview, so
 * that list receives its own drag gestures while the rest of the content still scrolls.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.renvevan.stock.R;

public class CScrollView extends ScrollView {

	public CScrollView(Context context) {
		this(context, null);
	}

	public CScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// super still runs first, so ScrollView's own gesture tracking sees every event even when
		// false is returned below.
		boolean ret = super.onInterceptTouchEvent(ev);

		float y = ev.getY();
		// Converts the list's content position into this view's touch coordinates by subtracting
		// the scroll offset. For example, top 400 with scrollY 150 gives 250.
		float listviewTop = this.findViewById(R.id.listview).getTop()
				- getScrollY();
		float listviewBottom = this.findViewById(R.id.listview).getBottom()
				- getScrollY();
		if (y > listviewTop && y < listviewBottom) {
			return false;
		}

		return ret;
	}

}
