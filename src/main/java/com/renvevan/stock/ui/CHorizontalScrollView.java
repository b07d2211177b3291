/*
 * Shows a row of five tab titles in a horizontal scroll view and keeps them in step with an
 * optional ViewPager. A title tap or a page swipe goes through setPosition, which marks one title
 * selected and moves the pager. The listener hears about each tap or swipe change once. When a
 * page is selected, the row scrolls so its title sits at least titleOffset pixels inside the
 * visible edge. After each touch, the side arrows show whether titles lie off screen.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.renvevan.stock.R;

import java.util.ArrayList;
import java.util.List;

public class CHorizontalScrollView extends RelativeLayout implements View.OnClickListener {

	public interface OnPositionSelectListener {

		void onPositionSelected(int position);

	}

	/**
	 * -1 means nothing is selected yet, so the first setPosition(0) still takes effect.
	 */
	private int selectedPosition = -1;
	private OnPositionSelectListener positionListener;
	private HorizontalScrollView scrollView;
	private View titleAll;
	private View titleCreateToday;
	private View titleLastHoldDay;
	private View titleNotLast;
	private View titleSelled;
	private ViewPager viewPager;
	private List<View> titleViews;
	private View leftArrow;
	private View rightArrow;

	private int titleOffset;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// A tap has already selected its page and told the listener.
			boolean changed = position != selectedPosition;
			CHorizontalScrollView.this.setPosition(position);
			if (changed && positionListener != null) {
				positionListener.onPositionSelected(position);
			}
			// Pages must map one-to-one onto the five titles; a page index above 4 has no title
			// here.
			View view = titleViews.get(position);
			// 选中的标题超出可见区域时滚动过去
			int displacement = view.getRight() + titleOffset - scrollView.getScrollX() - getWidth();
			if (displacement > 0) {
				scrollView.smoothScrollBy(displacement, 0);
				leftArrow.setVisibility(VISIBLE);
				rightArrow.setVisibility(position < 4 ? VISIBLE : GONE);
			}
			// Overflow past the left edge. With left 50, scrollX 100 and offset 35, the result is
			// -85, so the row scrolls 85 pixels left.
			displacement = view.getLeft() - scrollView.getScrollX() - titleOffset;
			if (displacement < 0) {
				scrollView.smoothScrollBy(displacement, 0);
				leftArrow.setVisibility(position > 0 ? VISIBLE : GONE);
				rightArrow.setVisibility(VISIBLE);
			}
		}

	};

	public CHorizontalScrollView(Context context) {
		this(context, null);
	}

	public CHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.strategy_horizontal_scroll_view, this);
		scrollView = (HorizontalScrollView) findViewById(R.id.hsv_container);
		titleAll = findViewById(R.id.view_title_all);
		titleCreateToday = findViewById(R.id.view_title_create_today);
		titleLastHoldDay = findViewById(R.id.view_title_last_hold_day);
		titleNotLast = findViewById(R.id.view_title_not_last);
		titleSelled = findViewById(R.id.view_title_selled);
		titleAll.setOnClickListener(this);
		titleCreateToday.setOnClickListener(this);
		titleLastHoldDay.setOnClickListener(this);
		titleNotLast.setOnClickListener(this);
		titleSelled.setOnClickListener(this);
		leftArrow = findViewById(R.id.iv_left);
		rightArrow = findViewById(R.id.iv_right);
		titleViews = new ArrayList<View>();
		titleViews.add(titleAll);
		titleViews.add(titleCreateToday);
		titleViews.add(titleLastHoldDay);
		titleViews.add(titleNotLast);
		titleViews.add(titleSelled);
		titleOffset = getResources().getDimensionPixelOffset(R.dimen.margin_xhdpi_35);
	}

	private void onTitleSelected(int position) {
		if (position != selectedPosition) {
			setPosition(position);
			if (positionListener != null) {
				positionListener.onPositionSelected(position);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = super.dispatchTouchEvent(event);
		// The left arrow shows whenever the row is scrolled at all. The right arrow hides once the
		// scroll reaches the last title's right edge plus the offset, minus this view's width.
		leftArrow.setVisibility(scrollView.getScrollX() > 0 ? VISIBLE : GONE);
		rightArrow.setVisibility(scrollView.getScrollX() >= titleSelled.getRight() + titleOffset - getWidth() ? GONE : VISIBLE);
		return result;
	}

	@Override
	public void onClick(View view) {
		// The title ids map to indices 0 to 4, in the same order as titleViews.
		switch (view.getId()) {
		case R.id.view_title_all:
			onTitleSelected(0);
			break;
		case R.id.view_title_create_today:
			onTitleSelected(1);
			break;
		case R.id.view_title_last_hold_day:
			onTitleSelected(2);
			break;
		case R.id.view_title_not_last:
			onTitleSelected(3);
			break;
		case R.id.view_title_selled:
			onTitleSelected(4);
			break;
		}
	}

	public void setOnPositionSelectListener(OnPositionSelectListener listener) {
		positionListener = listener;
	}

	public void setPosition(int position) {
		// A repeated position does nothing. This is what ends the round trip through
		// onPageSelected.
		if (position != selectedPosition) {
			selectedPosition = position;
			for (int i = 0; i < titleViews.size(); i++) {
				titleViews.get(i).setSelected(position == i);
			}
			if (viewPager != null) {
				// Animates the pager, which in turn fires onPageSelected to scroll the title row.
				viewPager.setCurrentItem(position, true);
			}
		}
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Uses the pager's single-listener setter, so any listener set on it earlier this way is
		// replaced.
		this.viewPager.setOnPageChangeListener(pageChangeListener);
	}
}
