/*
 * Draws a single anti-aliased ring centred in the view, using the white_color resource and a
 * stroke width taken from a dimension resource.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renvevan.stock.R;

import unnamed.ResUtil;

public class CSchemeItem extends View {
    private int strokeWidth = ResUtil.getDimensionPx(R.dimen.margin_xhdpi_2);
    private int strokeColor = ResUtil.getColor(R.color.white_color);
    private Paint paint = new Paint();

    public CSchemeItem(Context context) {
        this(context, null);
    }

    public CSchemeItem(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CSchemeItem(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * The radius is half the shorter side minus the stroke width. The stroke is centred on the
     * circle's path, so the ring ends half a stroke inside the edge. For example, 100×60 with
     * stroke 4 gives radius 26.
     */
    private void drawRing(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        int radius;
        int w = getWidth();
        int h = getHeight();
        if (h > w) {
            radius = w / 2;
        } else {
            radius = h / 2;
        }

        radius = radius - strokeWidth;
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        canvas.drawCircle(cx, cy, radius, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRing(canvas);
    }
}
