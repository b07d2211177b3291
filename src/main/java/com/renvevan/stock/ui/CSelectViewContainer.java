/*
 * Lays out adapter items as a fixed-column grid with equal column widths, a set item height and
 * spacing read from styled attributes. setAdapter builds one child per item. Enabled items carry
 * their position as a tag and a click listener. A click moves the selection highlight and then
 * notifies the listener. Measuring and layout both derive the column width from the same formula,
 * and each relies on child i being adapter item i.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseListAdapter;
import unnamed.StyleAttrs;

public class CSelectViewContainer extends ViewGroup implements
        android.view.View.OnClickListener {
    private int horizontalSpacing;
    private int verticalSpacing;
    private int numColumns;
    private int itemHeight;
    private int selectedPosition;
    private List<View> itemViews;
    private SelectAdapter<Integer> adapter;
    private OnSelectViewListener selectListener;

    public CSelectViewContainer(Context context) {
        this(context, null);
    }

    public CSelectViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CSelectViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attribute indices are read by position: 0 horizontal spacing, 1 vertical spacing, 2 item
        // height, 3 column count (default 4) and 4 initial selection (default -1, meaning the
        // first enabled item is chosen in setAdapter).
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                StyleAttrs.Attr.CSelectViewContainer);
        horizontalSpacing = typedArray
                .getDimensionPixelSize(0, 0);
        verticalSpacing = typedArray.getDimensionPixelSize(1, 0);
        itemHeight = typedArray.getDimensionPixelSize(2, 0);
        numColumns = typedArray.getInt(3, 4);
        selectedPosition = typedArray.getInt(4, -1);
        typedArray.recycle();
    }

    public int getSelect() {
        return selectedPosition;
    }

    @Override
    public void onClick(View view) {
        // Only enabled items get a tag and this listener, so the cast always sees the Integer
        // position set in setAdapter.
        int position = (Integer) view.getTag();
        if (selectedPosition != position) {
            // The selection is updated before the listener runs, so getSelect already returns the
            // new position inside onItemSelected.
            setPosition(position);
            if (selectListener != null) {
                selectListener.onItemSelected(position);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) {
            return;
        }

        // Example: width 400, spacing 10 and 4 columns give (400 - 30) / 4 = 92 per column; the
        // remainder from integer division stays unused at the right edge.
        int vw = r - l;
        int columnWidth = (vw - horizontalSpacing * (numColumns - 1))
                / numColumns;

        int left = 0;
        int top = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View childView = getChildAt(i);

            // A new row starts every numColumns items. With 4 columns, item 4 returns to left 0
            // and moves down by itemHeight plus verticalSpacing.
            if (i > 0 && i % numColumns == 0) {
                left = 0;
                top += itemHeight + verticalSpacing;
            }

            childView.layout(left, top, left + columnWidth, top + itemHeight);
            left += columnWidth + horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With no adapter or a non-positive column count, the sizes from the measure specs are
        // used unchanged and no child is measured.
        if (adapter != null && numColumns > 0) {
            final int childCount = adapter.getCount();
            // Rounds the row count up. For example, 9 items in 4 columns give 2 + 1 = 3 rows and a
            // height of 3 × itemHeight + 2 × verticalSpacing. An empty adapter still reserves one
            // itemHeight.
            int rowCount = childCount / numColumns
                    + (childCount % numColumns > 0 ? 1 : 0);
            int contentHeight;
            if (rowCount <= 1) {
                contentHeight = itemHeight;
            } else {
                contentHeight = itemHeight * rowCount + (rowCount - 1)
                        * verticalSpacing;
            }

            // The height ignores the parent's height spec and adds this view's own bottom margin;
            // the cast requires the parent to supply MarginLayoutParams.
            heightSize = contentHeight
                    + ((MarginLayoutParams) getLayoutParams()).bottomMargin;

            int columnWidth = (widthSize - horizontalSpacing * (numColumns - 1))
                    / numColumns;
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    columnWidth, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight,
                    MeasureSpec.EXACTLY);

            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                childView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Rebuilds every child from scratch. selectedPosition carries over between calls, and only
     * when it is negative does the first enabled item become selected.
     */
    public void setAdapter(SelectAdapter<Integer> adapter) {
        this.adapter = adapter;
        itemViews = new ArrayList<>();

        removeAllViews();

        for (int i = 0; i < this.adapter.getCount(); i++) {
            View view = this.adapter.getView(i, null, this);
            itemViews.add(view);

            addView(view);
            if (this.adapter.isItemEnabled(i)) {
                view.setEnabled(true);
                view.setTag(i);
                view.setOnClickListener(this);
                if (selectedPosition < 0) {
                    selectedPosition = i;
                }
            } else {
                view.setEnabled(false);
            }
            // A kept selection shows on its rebuilt item as a new one does.
            view.setSelected(i == selectedPosition);
        }
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public void setOnSelectViewListener(OnSelectViewListener listener) {
        selectListener = listener;
    }

    /**
     * Both position and the current selectedPosition are used as indexes into itemViews, so
     * setAdapter must have run and a selection must exist. No listener is called from here.
     */
    public void setPosition(int position) {
        if (selectedPosition != position) {
            itemViews.get(position).setSelected(true);
            itemViews.get(selectedPosition).setSelected(false);

            selectedPosition = position;
        }
    }

    /**
     * Adds a per-position enabled flag to the list adapter. Disabled items are still shown but get
     * no click handling.
     */
    public static abstract class SelectAdapter<E> extends BaseListAdapter<E> {
        public SelectAdapter(Context context) {
            super(context);
        }

        abstract public boolean isItemEnabled(int position);
    }

    public interface OnSelectViewListener {
        void onItemSelected(int position);
    }
}
