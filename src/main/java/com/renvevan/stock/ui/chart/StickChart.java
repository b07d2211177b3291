/*
 * onDraw draws a grey frame and then calls the subclass's drawSticks. Subclasses draw with the
 * shared paint, the rise and fall colours, shown() and slotWidth().
 */
package com.renvevan.stock.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renvevan.stock.R;

import java.util.List;

import unnamed.ChartData;
import unnamed.StickDataSet;

/**
 * The base of the app's charts: a framed area that shows the last maxDisplayNumber values, each
 * in a slot of equal width.
 */
public abstract class StickChart extends View {
    /**
     * Shared by the frame and every subclass, so its state carries over from one draw step to the
     * next; each step sets the style and colour it needs.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final int riseColor;
    protected final int fallColor;
    protected int maxDisplayNumber = 60;
    /**
     * setStickData replaces this set by reference, and init then clears whichever set is current.
     */
    protected StickDataSet<ChartData> sticks = new StickDataSet<ChartData>();

    public StickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        riseColor = getResources().getColor(R.color.gain_color);
        fallColor = getResources().getColor(R.color.loss_color);
    }

    public void init() {
        sticks.clear();
    }

    public void setMaxDisplayNumber(int maxDisplayNumber) {
        this.maxDisplayNumber = maxDisplayNumber;
    }

    public void setStickData(StickDataSet<ChartData> sticks) {
        this.sticks = sticks;
    }

    /** The values shown: the newest maxDisplayNumber. */
    protected List<ChartData> shown() {
        // A view of the newest values: with 100 values and a maximum of 60, it covers indexes 40
        // to 99.
        return sticks.subList(Math.max(0, sticks.size() - maxDisplayNumber), sticks.size());
    }

    protected float slotWidth() {
        // Slot width depends on maxDisplayNumber, not on how many values exist, so a short series
        // leaves the right side empty.
        return (float) getWidth() / maxDisplayNumber;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        // The minus 1 keeps the right and bottom edges of the frame inside the view.
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
        drawSticks(canvas);
    }

    protected abstract void drawSticks(Canvas canvas);
}
