/*
 * Scales the visible candles between the highest high and the lowest low of the shown window. For
 * each slot it then draws a wick line and a filled body in the rise or fall colour.
 */
package com.renvevan.stock.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.List;

import unnamed.ChartData;

/** K-line candles: a body from open to last price and a wick from low to high. */
public class CandleStickChart extends StickChart {
    public CandleStickChart(Context context) {
        this(context, null);
    }

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawSticks(Canvas canvas) {
        List<ChartData> shown = shown();
        if (shown.isEmpty()) {
            return;
        }
        float high = Float.MIN_VALUE;
        float low = Float.MAX_VALUE;
        for (ChartData stick : shown) {
            high = Math.max(high, stick.getMax());
            low = Math.min(low, stick.getMin());
        }
        // The floor of 0.01 keeps a window of identical prices from dividing by zero in y.
        float range = Math.max(high - low, 0.01f);
        float width = slotWidth();
        for (int i = 0; i < shown.size(); i++) {
            ChartData stick = shown.get(i);
            paint.setColor(stick.isUp() ? riseColor : fallColor);
            // The wick runs through the centre of the slot.
            float x = i * width + width / 2;
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(x, y(stick.getMax(), high, range), x, y(stick.getMin(), high, range), paint);
            paint.setStyle(Paint.Style.FILL);
            // The body's top is the higher of open and current, so rising and falling candles both
            // draw downward from the top.
            float top = y(Math.max(stick.getOpen(), stick.getCurrent()), high, range);
            float bottom = y(Math.min(stick.getOpen(), stick.getCurrent()), high, range);
            // A 15% margin on each side separates the candles. The body is at least 1 pixel tall,
            // so a candle whose open equals its current price still shows.
            canvas.drawRect(i * width + width * 0.15f, top, (i + 1) * width - width * 0.15f, Math.max(bottom, top + 1),
                    paint);
        }
    }

    private float y(float price, float high, float range) {
        // Maps high to y 1 and the low to height minus 1. With height 102, high 11 and range 1, a
        // price of 10.5 gives 0.5 × 100 + 1 = 51.
        return (high - price) / range * (getHeight() - 2) + 1;
    }
}
