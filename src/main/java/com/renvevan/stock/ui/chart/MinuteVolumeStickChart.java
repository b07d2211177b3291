/*
 * Draws bottom-aligned bars for the shown window, with heights relative to the largest volume in
 * that window.
 */
package com.renvevan.stock.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.List;

import unnamed.ChartData;

/** Volume bars, red for a rise and green for a fall, scaled to the largest shown. */
public class MinuteVolumeStickChart extends StickChart {
    public MinuteVolumeStickChart(Context context) {
        this(context, null);
    }

    public MinuteVolumeStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawSticks(Canvas canvas) {
        List<ChartData> shown = shown();
        // Starting at 1 keeps all-zero volumes from dividing by zero; their bars then have no
        // height.
        long max = 1;
        for (ChartData stick : shown) {
            max = Math.max(max, stick.getVolume());
        }
        float width = slotWidth();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < shown.size(); i++) {
            ChartData stick = shown.get(i);
            paint.setColor(stick.isUp() ? riseColor : fallColor);
            // Height 100, volume 250 and max 1000 give a top of 75, so the bar fills the lowest
            // quarter.
            float top = getHeight() * (1 - (float) stick.getVolume() / max);
            canvas.drawRect(i * width + width * 0.15f, top, (i + 1) * width - width * 0.15f, getHeight(), paint);
        }
    }
}
