/*
 * A candlestick chart paired with a volume chart, each limited to 60 visible sticks, that can
 * patch its latest stick from a live quote. updateData merges one record into the history already
 * held by CKLineChart, updating the last stick in place when the dates match and appending a new
 * one otherwise, then hands both lists back to their charts and redraws.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.CandleStick;
import unnamed.KlineData;
import unnamed.StickDataSet;
import unnamed.VolumeStick;

public class ProductKLineChart extends CKLineChart {
    public ProductKLineChart(Context context) {
        super(context);
    }

    public ProductKLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initCharts() {
        candleChart.setMaxDisplayNumber(60);
        volumeChart.setMaxDisplayNumber(60);
    }

    @Override
    protected String getRecordDate(KlineData.StockKLineRecord record) {
        return record.date;
    }

    public void updateData(KlineData data) {
        // Live updates need loaded history: with no candles, no data or no records nothing
        // changes, and only the first record is used.
        if (candleSticks.isEmpty() || data == null || data.records.isEmpty()) {
            return;
        }
        KlineData.StockKLineRecord record = data.records.get(0);

        // If any price is zero, all four are set to the previous close, giving a flat stick.
        if (record.Open == 0 || record.New == 0 || record.High == 0 || record.Low == 0) {
            record.Open = record.YClose;
            record.New = record.YClose;
            record.High = record.YClose;
            record.Low = record.YClose;
        }

        CandleStick last = (CandleStick) candleSticks.get(candleSticks.size() - 1);

        // The date string decides update versus append; the volume list is expected to be
        // non-empty and in step with the candles.
        if (last.getDate().equals(record.date)) {
            last.setHigh(record.High);
            last.setLow(record.Low);
            last.setPreClose(record.YClose);
            last.setOpen(record.Open);
            last.setCurrentPrice(record.New);
        } else {
            last = new CandleStick(record.Open, record.High, record.Low, record.YClose, record.New, record.date);
            candleSticks.add(last);
        }
        candleChart.setStickData(new StickDataSet<>(candleSticks));
        candleChart.postInvalidate();

        VolumeStick volumeLast = (VolumeStick) volumeSticks.get(volumeSticks.size() - 1);
        if (volumeLast.getDate().equals(record.date)) {
            volumeLast.setCurrentPrice(record.New);
            volumeLast.setOpen(record.Open);
            // Volume is divided by 100 in both branches, e.g. 250000 becomes 2500.
            volumeLast.setVolume(record.Volume / 100L);
        } else {
            volumeLast = new VolumeStick(record.Volume / 100L, record.New, record.YClose, record.date);
            volumeSticks.add(volumeLast);
        }
        volumeChart.setStickData(new StickDataSet<>(volumeSticks));
        volumeChart.postInvalidate();
    }
}
