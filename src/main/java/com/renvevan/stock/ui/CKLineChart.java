/*
 * Stacks a candle chart over a volume chart in a 3:1 height split and keeps one bar list for each.
 * setData rebuilds both lists from the K-line records in oldest-first order. setQuote then updates
 * only the newest bar with the live price. Both go through redraw, which hands new data sets to
 * the charts and posts invalidation. Subclasses supply the chart setup and each bar's label.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvevan.stock.ui.chart.CandleStickChart;
import com.renvevan.stock.ui.chart.MinuteVolumeStickChart;

import java.util.ArrayList;
import java.util.List;

import unnamed.CandleStick;
import unnamed.ChartData;
import unnamed.Handicap;
import unnamed.KlineData;
import unnamed.StickDataSet;
import unnamed.VolumeStick;

/**
 * A K-line chart: candles above, volume below. Subclasses size the charts in initCharts and name
 * each bar by getRecordDate.
 */
public abstract class CKLineChart extends LinearLayout {
    protected CandleStickChart candleChart;
    protected MinuteVolumeStickChart volumeChart;
    protected List<ChartData> candleSticks = new ArrayList<ChartData>();
    protected List<ChartData> volumeSticks = new ArrayList<ChartData>();

    public CKLineChart(Context context) {
        this(context, null);
    }

    public CKLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        candleChart = new CandleStickChart(context);
        volumeChart = new MinuteVolumeStickChart(context);
        addView(candleChart, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 3));
        addView(volumeChart, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // initCharts runs inside this constructor. A subclass's own field initializers have not
        // run yet, so initCharts cannot rely on them.
        initCharts();
    }

    protected abstract void initCharts();

    protected abstract String getRecordDate(KlineData.StockKLineRecord record);

    /** Replaces the bars with the records, which come newest first. */
    public void setData(KlineData data) {
        // Null data or null records leave the current bars and charts untouched.
        if (data == null || data.records == null) {
            return;
        }
        candleSticks.clear();
        volumeSticks.clear();
        // The loop runs backwards, so bars go in oldest first. Records newest-first [Wed, Tue,
        // Mon] become bars Mon, Tue, Wed, and the last bar is the newest.
        for (int i = data.records.size() - 1; i >= 0; i--) {
            KlineData.StockKLineRecord record = data.records.get(i);
            String date = getRecordDate(record);
            candleSticks.add(new CandleStick(record.Open, record.High, record.Low, record.YClose, record.New, date));
            // The volume bar gets Volume divided by 100, together with the close and the previous
            // close.
            volumeSticks.add(new VolumeStick(record.Volume / 100L, record.New, record.YClose, date));
        }
        redraw();
    }

    /** The live price moves the newest bar. */
    public void setQuote(Handicap quote) {
        // The quote is dropped unless its price is above zero and a bar exists to update.
        if (quote == null || !(quote.New > 0) || candleSticks.isEmpty()) {
            return;
        }
        // The casts hold because setData fills these lists only with CandleStick and VolumeStick
        // objects.
        CandleStick last = (CandleStick) candleSticks.get(candleSticks.size() - 1);
        last.setCurrentPrice(quote.New);
        // The high and low are widened only when the live price leaves the bar's range. For
        // example, a bar with a range of 10.0 to 10.5 and a quote of 10.7 gets a high of 10.7.
        last.setHigh(Math.max(last.getMax(), quote.New));
        last.setLow(Math.min(last.getMin(), quote.New));
        ((VolumeStick) volumeSticks.get(volumeSticks.size() - 1)).setCurrentPrice(quote.New);
        redraw();
    }

    private void redraw() {
        candleChart.setStickData(new StickDataSet<ChartData>(candleSticks));
        volumeChart.setStickData(new StickDataSet<ChartData>(volumeSticks));
        // postInvalidate can be called from any thread, so setData and setQuote need not run on
        // the UI thread.
        candleChart.postInvalidate();
        volumeChart.postInvalidate();
    }
}
