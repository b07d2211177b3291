/*
 * Places two handicap views side by side at equal width, the buy side on the left and the sell
 * side on the right. Both are given the same quote, and each shows its own side.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.Handicap;

/** The five buy levels beside the five sell levels. */
public class CStockHandicapViewHorizontal extends LinearLayout {
    private final CStockHandicapView buyView;
    private final CStockHandicapView sellView;

    public CStockHandicapViewHorizontal(Context context) {
        this(context, null);
    }

    public CStockHandicapViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        buyView = new CStockHandicapView(context);
        buyView.setOrientation(VERTICAL);
        buyView.setSell(false);
        sellView = new CStockHandicapView(context);
        sellView.setOrientation(VERTICAL);
        sellView.setSell(true);
        addView(buyView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(sellView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setHandicap(Handicap handicap) {
        // The same Handicap goes to both views, and each view's setSell flag decides which side of
        // the quote it shows.
        buyView.setQuote(handicap);
        sellView.setQuote(handicap);
    }
}
