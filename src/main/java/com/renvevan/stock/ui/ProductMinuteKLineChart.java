/*
 * A candlestick chart with a volume chart that labels each record by its time string, or by an
 * empty label when the time is null, and sets the maximum display number of both charts to 30.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.KlineData;

public class ProductMinuteKLineChart extends CKLineChart {
    public ProductMinuteKLineChart(Context context) {
        this(context, null);
    }

    public ProductMinuteKLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getRecordDate(KlineData.StockKLineRecord record) {
        return record.time == null ? "" : record.time;
    }

    @Override
    protected void initCharts() {
        candleChart.setMaxDisplayNumber(30);
        volumeChart.setMaxDisplayNumber(30);
    }

}
