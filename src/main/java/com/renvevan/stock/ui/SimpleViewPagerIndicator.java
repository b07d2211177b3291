/*
 * A row of equal-width tabs, inflated one per title, with a coloured line drawn under the selected
 * tab. setTitles must come first, because it supplies the titles and the tab count that
 * populateTabs and onSizeChanged depend on. A tab click reports its position to the listener, and
 * setSelectedTab marks the tab and moves the line. setCost and setDesc fill the two extra text
 * views of each tab by index.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.stock.R;

import unnamed.ResUtil;

public class SimpleViewPagerIndicator extends LinearLayout {

    private String[] titles;
    private TabHolder[] tabs;
    /**
     * The x offset of the line in pixels, equal to the selected index times indicatorWidth.
     */
    private float indicatorOffset;
    /**
     * Stays 0 until setTitles runs, and onSizeChanged divides by it.
     */
    private int tabCount;
    private int indicatorWidth;
    private OnTitleClickListener titleClickListener;
    private Paint indicatorPaint = new Paint();

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        indicatorPaint.setColor(ResUtil.getColor(R.color.tab_cur_selected));
        // The stroke width sets the thickness of the drawn line.
        indicatorPaint.setStrokeWidth(ResUtil.getDimensionPx(R.dimen.view_pager_indicator_height));
    }

    private void reset() {
        populateTabs(0);
    }

    private void populateTabs(int index) {
        if (getChildCount() > 0) {
            // Old tabs are removed so that a repeated setTitles does not add duplicates.
            removeAllViews();
        }
        int length = titles.length;
        tabs = new TabHolder[length];
        // The weight sum equals the tab count, and each tab has weight 1 and width 0, so every tab
        // gets an equal share of the row.
        setWeightSum(length);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < length; ++i) {
            View v = inflater.inflate(
                    R.layout.simple_view_pager_indicator_tab, this, false);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            v.setLayoutParams(params);
            TabHolder holder = new TabHolder();
            tabs[i] = holder;
            holder.tabView = v;
            holder.costView = (TextView) v.findViewById(R.id.tv_cost);
            holder.descView = (TextView) v.findViewById(R.id.tv_desc);
            holder.titleView = (TextView) v.findViewById(R.id.tv_title);
            holder.titleView.setText(titles[i]);
            // A final copy of the index is captured by the click listener below.
            final int position = i;

            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (titleClickListener != null) {
                        titleClickListener.onTitleClick(position);
                    }
                }
            });
            addView(v);
        }
        // reset passes 0, so the first tab starts as selected.
        setSelectedTab(index);
        postInvalidate();
    }

    public void setSelectedTab(int index) {
        if (tabs != null) {
            for (int i = 0; i < tabs.length; i++) {
                // The selected state drives any state-dependent drawables in the tab layout.
                tabs[i].tabView.setSelected(i == index);
            }
        }
        // The line moves under the selected tab.
        indicatorOffset = index * indicatorWidth;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        // The line is drawn 2 pixels above the bottom edge, after the children, so it sits on top
        // of them.
        canvas.translate(indicatorOffset, getHeight() - 2);
        canvas.drawLine(0, 0, indicatorWidth, 0, indicatorPaint);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The division is an integer division. For example, 320 pixels and 3 tabs give a width of
        // 106, and the offset for index 2 is 212.
        indicatorWidth = w / tabCount;
    }

    public void setCost(String[] cost) {
        if (tabs != null && cost != null) {
            // Entries are matched to tabs by index, so the array must not be longer than the tab
            // count, while a shorter array leaves the remaining tabs unchanged.
            for (int i = 0; i < cost.length; i++) {
                tabs[i].costView.setText(cost[i]);
            }
        }
    }

    public void setDesc(String[] description) {
        if (tabs != null && description != null) {
            // Same index rule as setCost.
            for (int i = 0; i < description.length; i++) {
                tabs[i].descView.setText(description[i]);
            }
        }
    }

    public void setTitleClickListener(OnTitleClickListener listener) {
        this.titleClickListener = listener;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
        // The array must be non-null and non-empty, because the next line divides by its length.
        this.tabCount = this.titles.length;
        // Laid out already, the line takes the new tab width at once.
        indicatorWidth = getWidth() / tabCount;
        reset();
    }

    public static interface OnTitleClickListener {
        void onTitleClick(int index);
    }

    static class TabHolder {
        public View tabView;
        public TextView costView;
        public TextView descView;
        public TextView titleView;

        /**
         * The constructor is private, so holders are created only inside this indicator.
         */
        private TabHolder() {}
    }
}
