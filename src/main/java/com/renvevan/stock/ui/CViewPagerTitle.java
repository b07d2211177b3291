/*
 * Builds one equal-width text title per page in a horizontal row and keeps exactly one of them
 * selected. A tap selects its title and then calls the listener. A page change from the pager goes
 * through the same click handler by calling performClick, so the listener hears each selection
 * once, whether it came from a tap or a swipe. setTitle has to build the titles before page
 * changes can reach any of them.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.stock.R;

/** The titles of a ViewPager's pages: a click on a title or a swipe selects a page. */
public class CViewPagerTitle extends LinearLayout {

    public interface OnTitleSelectionListener {
        void onTitleSelected(int titlePosition);
    }

    /**
     * Null until set; without it, taps still select titles but nobody is told.
     */
    private OnTitleSelectionListener listener;

    public CViewPagerTitle(Context context) {
        this(context, null);
    }

    public CViewPagerTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.white_color));
    }

    /**
     * Clears the previous titles first, so calling it again replaces the row rather than adding to
     * it.
     */
    public void setTitle(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            // Each title's click handler needs its own copy of the loop index.
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setTextColor(getResources().getColorStateList(R.color.tabbar_text));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics());
            title.setPadding(padding, padding, padding, padding);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (listener != null) {
                        listener.onTitleSelected(position);
                    }
                }
            });
            // Zero width with weight 1 gives every title an equal share; three titles each take a
            // third of the row.
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The first title starts selected without calling the listener; an empty array leaves
        // nothing selected.
        select(0);
    }

    /**
     * Selects only the child at position; an index outside the row clears every title.
     */
    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe selects the page as a tap on its title does; a tap's own page change
                // finds its title selected already.
                View title = getChildAt(position);
                // getChildAt gives null for a page beyond the last title, and such a page is
                // ignored.
                if (title != null && !title.isSelected()) {
                    title.performClick();
                }
            }
        });
    }

    public void setOnTitleSelectionListener(OnTitleSelectionListener listener) {
        this.listener = listener;
    }

    /** The unread dot after a title. */
    public void setTabDot(int position, boolean visible) {
        // A position with no child is ignored, and a resource id of 0 removes the dot.
        View child = getChildAt(position);
        if (child instanceof TextView) {
            ((TextView) child).setCompoundDrawablesWithIntrinsicBounds(0, 0, visible ? R.drawable.badge_dot : 0, 0);
        }
    }
}
