/*
 * Lays out caller-supplied views as equal-width tab heads. Each view's click marks it selected
 * through setSelect and then reports its position to the listener. Selection is shown only through
 * each child's selected state.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A row of tab heads; the selected one is marked and reported to the listener. */
public class CSliderView extends LinearLayout {

    public interface OnSliderViewSelectListener {
        void onSliderSelected(int position);
    }

    private OnSliderViewSelectListener listener;

    public CSliderView(Context context) {
        this(context, null);
    }

    public CSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViews(View[] views, int selected) {
        // Calling setViews again replaces all the earlier heads.
        removeAllViews();
        for (int i = 0; i < views.length; i++) {
            final int position = i;
            // Each view gets a new click listener, which replaces any listener it already had.
            views[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(position);
                    if (listener != null) {
                        listener.onSliderSelected(position);
                    }
                }
            });
            addView(views[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The initial selection is set without notifying the listener.
        setSelect(selected);
    }

    public void setSelect(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside the range, such as -1, leaves every head unselected.
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnSliderViewSelectListener(OnSliderViewSelectListener listener) {
        this.listener = listener;
    }
}
