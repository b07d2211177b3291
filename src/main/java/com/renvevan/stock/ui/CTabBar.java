/*
 * Builds tabs in code, each a FrameLayout holding a label first and a badge dot second. The view
 * id given to addTab identifies the tab for selection, for badges and for the listener. A click
 * reports that id. selectTab marks the matching tab and its label as selected so the colors
 * follow, and setBadgeVisible shows or hides the dot.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.stock.R;

/** The bottom tab bar: one tab per addTab, the selected one marked, each with an optional badge. */
public class CTabBar extends LinearLayout implements View.OnClickListener {

    public interface OnTabBarClickListener {
        void onTabSelected(int id);
    }

    private OnTabBarClickListener listener;

    public CTabBar(Context context) {
        this(context, null);
    }

    public CTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.white_color));
    }

    public void setOnTabBarClickListener(OnTabBarClickListener listener) {
        this.listener = listener;
    }

    public void addTab(int id, int textRes, int iconRes) {
        FrameLayout tab = new FrameLayout(getContext());
        // The caller's id becomes the tab's view id, so ids must be unique within the bar.
        tab.setId(id);
        tab.setOnClickListener(this);
        TextView label = new TextView(getContext());
        label.setText(textRes);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The color state list switches colors when selectTab sets the label's selected state.
        label.setTextColor(getResources().getColorStateList(R.color.tabbar_text));
        label.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        tab.addView(label, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        View badge = new View(getContext());
        badge.setBackgroundResource(R.drawable.badge_dot);
        badge.setVisibility(GONE);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // The badge must stay the second child, because setBadgeVisible reads child 1 and
        // selectTab reads child 0.
        tab.addView(badge, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        // A width of 0 with weight 1 gives every tab an equal share of the bar.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /** Marks the tab of that id as the selected one. */
    public void selectTab(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            // Both the tab and its label are marked, because the label's color list reacts to its
            // own selected state.
            tab.setSelected(tab.getId() == id);
            ((FrameLayout) tab).getChildAt(0).setSelected(tab.getId() == id);
        }
    }

    public void setBadgeVisible(int id, boolean visible) {
        View tab = findViewById(id);
        // An id with no matching view does nothing.
        if (tab != null) {
            ((FrameLayout) tab).getChildAt(1).setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Clicks only report the id. The listener has to call selectTab itself to move the
            // selection.
            listener.onTabSelected(view.getId());
        }
    }
}
