/*
 * Draws the time titles along the bottom first. If minute data exists, it then draws a middle line
 * for the previous close and the price line in StickChart's slots. The line comes from minuteData,
 * not the inherited sticks, and init clears both.
 */
package com.renvevan.stock.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChartData;

/**
 * Today's price line against the previous close, with the time titles under it. The scale is
 * symmetric around the previous close, so the close line stays in the middle.
 */
public class MinuteChart extends StickChart {
    /**
     * Null until set and cleared by init; while it is null, only the titles are drawn.
     */
    private ChartData minuteData;
    private List<String> axisXTitles = new ArrayList<String>();
    /**
     * With no weights, x never moves and every title is drawn at the left edge.
     */
    private int[] axisXWeights = new int[0];

    public MinuteChart(Context context) {
        this(context, null);
    }

    public MinuteChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        minuteData = null;
    }

    /** titles mark the edges of the sessions; weights give each session its share of the width. */
    public void setAxisXTitles(List<String> titles, int[] weights) {
        axisXTitles = titles;
        axisXWeights = weights;
    }

    public void setMinuteData(ChartData minuteData) {
        this.minuteData = minuteData;
    }

    @Override
    protected void drawSticks(Canvas canvas) {
        float textSize = getResources().getDisplayMetrics().density * 10;
        // Leaves room under the chart for one line of titles at 10dp plus 4 pixels.
        float chartHeight = getHeight() - textSize - 4;
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        int total = 0;
        for (int weight : axisXWeights) {
            total += weight;
        }
        float x = 0;
        // Title i is drawn at x, and x then moves by that session's share of the width. With width
        // 300 and weights 2 and 1, the titles sit at 0, 200 and 300. The clamp keeps the first
        // title left-aligned and the last one right-aligned inside the view.
        for (int i = 0; i < axisXTitles.size(); i++) {
            String title = axisXTitles.get(i);
            float width = paint.measureText(title);
            canvas.drawText(title, Math.max(0, Math.min(x - width / 2, getWidth() - width)), getHeight() - 2, paint);
            if (i < axisXWeights.length && total > 0) {
                x += (float) getWidth() * axisXWeights[i] / total;
            }
        }
        if (minuteData == null || minuteData.getValues().isEmpty()) {
            return;
        }
        float preClose = minuteData.getPreClose();
        // Uses the larger distance of max or min from the previous close. Close 10, max 10.3 and
        // min 9.8 give a span of 0.3, and the 1% floor then raises it to no less than 0.1.
        float span = Math.max(Math.abs(minuteData.getMax() - preClose), Math.abs(minuteData.getMin() - preClose));
        span = Math.max(span, preClose * 0.01f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(0, chartHeight / 2, getWidth(), chartHeight / 2, paint);
        // The whole line takes one colour, chosen by the current price against the previous close.
        paint.setColor(minuteData.getCurrent() >= preClose ? riseColor : fallColor);
        float width = slotWidth();
        List<Float> values = minuteData.getValues();
        // Starts at 1 because each segment joins a value to the one before it; stopping at
        // maxDisplayNumber keeps the line inside the slots.
        for (int i = 1; i < values.size() && i < maxDisplayNumber; i++) {
            canvas.drawLine((i - 1) * width, y(values.get(i - 1), preClose, span, chartHeight), i * width,
                    y(values.get(i), preClose, span, chartHeight), paint);
        }
    }

    private static float y(float price, float preClose, float span, float height) {
        // The close maps to the middle, and close plus span maps to 1 pixel from the top. With
        // height 200, a price of 10.3 against close 10 and span 0.3 gives 100 − 99 = 1.
        return height / 2 - (price - preClose) / span * (height / 2 - 1);
    }
}
