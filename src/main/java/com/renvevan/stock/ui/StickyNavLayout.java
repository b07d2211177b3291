/*
 * A vertical layout of a top view, a navigation bar and a list that scrolls itself up by at most
 * the top view's height, so the bar stays pinned once the top view is hidden. While the top view
 * is visible, any vertical drag beyond the touch slop is intercepted and scrolls this layout. Once
 * the top view is hidden, a drag is intercepted only when the inner scrolling child is at its top
 * and the finger moves down. To switch owners in the middle of a gesture, the code sends a cancel
 * and then a fresh down event through dispatch, in both directions. scrollTo keeps the scroll
 * within [0, maxScroll] and updates isTopHidden, and flings run through the OverScroller from
 * computeScroll.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.renvevan.stock.R;

public class StickyNavLayout extends LinearLayout {

	private View topView;
	private View navView;
	/**
	 * Looked up again by id on every move, and then checked as a ScrollView or a ListView.
	 */
	private ViewGroup scrollView;
	private ListView listView;

	private OverScroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Set to the top view's measured height, which is the upper limit of the scroll range.
	 */
	private int maxScroll;
	private int maxFlingVelocity;
	private int minFlingVelocity;

	private float lastY;
	private int touchSlop;

	/**
	 * True exactly when the scroll position equals maxScroll, as set in scrollTo.
	 */
	private boolean isTopHidden = false;
	private boolean isDragging;
	/**
	 * Stops the cancel-and-down replay from repeating within one gesture. onTouchEvent clears it
	 * after it hands the gesture back to the list.
	 */
	private boolean isChildDispatching = false;

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		scroller = new OverScroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		maxFlingVelocity = ViewConfiguration.get(context)
				.getScaledMaximumFlingVelocity();
		minFlingVelocity = ViewConfiguration.get(context)
				.getScaledMinimumFlingVelocity();

	}

	private void initVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void findScrollView() {
		this.scrollView = (ViewGroup) findViewById(R.id.listview);
	}

	public void fling(int velocityY) {
		// The fling starts at the current scroll position and is bounded to [0, maxScroll]
		// vertically.
		scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, maxScroll);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// scrollTo clamps the value, and invalidate makes computeScroll run again on each
			// frame until the fling ends.
			scrollTo(0, scroller.getCurrY());
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - lastY;
			findScrollView();
			if (scrollView instanceof ScrollView) {
				// The child sits at its top, the top view is hidden, the finger moves down and no
				// replay has happened yet.
				if (scrollView.getScrollY() == 0 && isTopHidden && dy > 0
						&& !isChildDispatching) {
					isChildDispatching = true;
					// The event is changed to CANCEL and dispatched so the children end their
					// gesture. A copy is then dispatched as DOWN to start a new gesture, whose
					// moves onInterceptTouchEvent can take.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					MotionEvent downEvent = MotionEvent.obtain(ev);
					dispatchTouchEvent(ev);
					downEvent.setAction(MotionEvent.ACTION_DOWN);
					boolean handled = dispatchTouchEvent(downEvent);
					downEvent.recycle();
					return handled;
				}
			} else if (scrollView instanceof ListView) {
				ListView listView = (ListView) scrollView;
				// The view is taken with the first visible position used as the child index, and
				// its top must be exactly 0.
				View child = listView.getChildAt(listView
						.getFirstVisiblePosition());
				if (!isChildDispatching && child != null && child.getTop() == 0
						&& isTopHidden && dy > 0) {
					isChildDispatching = true;
					ev.setAction(MotionEvent.ACTION_CANCEL);
					MotionEvent downEvent = MotionEvent.obtain(ev);
					dispatchTouchEvent(ev);
					downEvent.setAction(MotionEvent.ACTION_DOWN);
					boolean handled = dispatchTouchEvent(downEvent);
					downEvent.recycle();
					return handled;
				}
			}

			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		topView = findViewById(R.id.id_stickynavlayout_topview);
		navView = findViewById(R.id.id_stickynavlayout_nav);

		View view = findViewById(R.id.listview);
		if (!(view instanceof ListView)) {
			// Inflation fails unless the view with the listview id is a ListView.
			throw new RuntimeException(
					"id_stickynavlayout show used by ListView !");
		}
		listView = (ListView) view;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE: {
			float dy = y - lastY;
			findScrollView();

			// Only moves beyond the slop count. With a slop of 8, a move of dy 5 is left to the
			// children.
			if (Math.abs(dy) > touchSlop) {
				isDragging = true;
				if (scrollView instanceof ScrollView) {
					if (isTopHidden && (scrollView.getScrollY() != 0
							|| !isTopHidden || !(dy > 0))) {
						break;
					}

					// The velocity tracker starts with this move, and lastY is reset so the first
					// dy in onTouchEvent is measured from here.
					initVelocityTracker();
					velocityTracker.addMovement(event);
					lastY = y;
					return true;
				} else if (scrollView instanceof ListView) {
					ListView listView = (ListView) scrollView;
					View child = listView.getChildAt(listView
							.getFirstVisiblePosition());
					if (isTopHidden && (child == null || child.getTop() != 0
							|| !isTopHidden || !(dy > 0))) {
						break;
					}
					initVelocityTracker();
					velocityTracker.addMovement(event);
					lastY = y;
					return true;
				}
			}
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The list height is the layout height minus the bar height, so once the top view has
		// scrolled away the bar and the list fill the layout. For example, 1000 minus 100 gives a
		// list height of 900.
		listView.getLayoutParams().height = getMeasuredHeight()
				- navView.getMeasuredHeight();
		// Measured again, so the list takes that height in this pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Scrolling by this amount hides the top view exactly.
		maxScroll = topView.getMeasuredHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		initVelocityTracker();
		velocityTracker.addMovement(event);
		int action = event.getAction();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running fling.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastY = y;
			// Returning true on DOWN keeps the rest of the gesture coming to this view.
			return ret;
		case MotionEvent.ACTION_MOVE:
			float dy = y - lastY;

			Log.e("TAG", "dy = " + dy + " , y = " + y + " , mLastY = " + lastY);

			if (!isDragging && Math.abs(dy) > touchSlop) {
				isDragging = true;
			}
			if (isDragging) {
				// A finger moving down by 30 gives scrollBy(0, -30), which reveals the top view.
				scrollBy(0, (int) -dy);
				int scrollY = getScrollY();
				// Once the top view is fully hidden during an upward drag, the event is sent again
				// as DOWN so the list starts its own gesture and keeps scrolling.
				if (scrollY == maxScroll && dy < 0) {
					event.setAction(MotionEvent.ACTION_DOWN);
					dispatchTouchEvent(event);
					isChildDispatching = false;
				}
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			isDragging = false;
			// The velocity is in pixels per second and capped at the maximum. It is negated
			// because an upward finger motion must increase scrollY.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocityY = (int) velocityTracker.getYVelocity();
			if (Math.abs(velocityY) > minFlingVelocity) {
				fling(-velocityY);
			}
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			recycleVelocityTracker();
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			break;
		default:
			break;
		}
		ret = super.onTouchEvent(event);
		return ret;
	}

	@Override
	public void scrollTo(int x, int y) {
		if (y < 0) {
			// With maxScroll 400, y 450 becomes 400 and y -20 becomes 0.
			y = 0;
		}
		if (y > maxScroll) {
			y = maxScroll;
		}
		if (y != getScrollY()) {
			super.scrollTo(x, y);
		}
		// Recomputed even when the position is unchanged, so the flag always matches the current
		// scroll.
		isTopHidden = getScrollY() == maxScroll;
	}
}
