/*
 * An intraday quote view that inflates a price line chart, a volume stick chart and a sell and a
 * buy handicap panel. setStockData turns the first column of each record into the price series,
 * tracking its minimum and maximum, and the second column into volume sticks. onRealtimeQuote
 * updates both panels and redraws the price line with the latest price appended to the stored
 * records. The x axis holds 241 points, labelled at the open, the midday break and the close.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renvevan.stock.R;
import com.renvevan.stock.ui.chart.MinuteChart;
import com.renvevan.stock.ui.chart.MinuteVolumeStickChart;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChartData;
import unnamed.Handicap;
import unnamed.MinuteData;
import unnamed.StickDataSet;

public class StockMinuteChart extends LinearLayout {

    /**
     * Set by setStockData and read by onRealtimeQuote. Quotes themselves are never stored.
     */
    private MinuteData stockData;
    /**
     * Applied in the constructor through setShowHandicapView.
     */
    private boolean showHandicap = true;

    protected MinuteChart minuteChart;
    protected MinuteVolumeStickChart volumeChart;
    protected CStockHandicapView sellHandicap;
    protected CStockHandicapView buyHandicap;
    private View handicapContainer;

    public StockMinuteChart(Context context) {
        this(context, null);
    }

    public StockMinuteChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.chart_minute_handicap, this, true);
        minuteChart = (MinuteChart) findViewById(R.id.chart_minute);
        volumeChart = (MinuteVolumeStickChart) findViewById(R.id.chart_minute_v);
        handicapContainer = findViewById(R.id.view_chart_handicap);
        sellHandicap = (CStockHandicapView) findViewById(R.id.stock_chart_handicap_sell);
        buyHandicap = (CStockHandicapView) findViewById(R.id.stock_chart_handicap_buy);
        // One panel shows the sell side and the other the buy side.
        sellHandicap.setSell(true);
        buyHandicap.setSell(false);

        // Both charts are initialised before setupChart configures them.
        minuteChart.init();
        volumeChart.init();

        setupChart();
        setShowHandicapView(showHandicap);
    }

    protected void setupChart() {
        List<String> titles = new ArrayList<>();
        titles.add("9:30");
        titles.add("11:30/13:00");
        titles.add("15:00");
        int[] xWeight = new int[]{1, 1};
        minuteChart.setAxisXTitles(titles, xWeight);
        // 241 points cover 120 minutes in the morning, 120 in the afternoon, plus one starting
        // point.
        minuteChart.setMaxDisplayNumber(241);
        volumeChart.setMaxDisplayNumber(241);
    }

    public void onRealtimeQuote(Handicap quote) {
        if (showHandicap) {
            sellHandicap.setQuote(quote);
            buyHandicap.setQuote(quote);
        }

        // The panels update first. The price line is skipped when there is no data, when the day
        // is full with 241 records, when there are fewer than 2 records, or when the latest price
        // is not positive, which NaN also fails.
        if (stockData == null || stockData.records.size() >= 241 || stockData.records.size() <= 1 || !(quote.New > 0)) {
            return;
        }
        ChartData minuteData = new ChartData();
        StickDataSet<Float> lineYVals = new StickDataSet<>();
        float yMax = stockData.Yclose;
        float yMin = stockData.Yclose;
        if (stockData.records.size() != 0) {
            yMax = stockData.records.get(0)[0];
            yMin = stockData.records.get(0)[0];
        }
        // The first record seeds both bounds, so Yclose serves as the bounds only when there are
        // no records. Because min never exceeds max, a value cannot be both below min and above
        // max, so else-if misses no case.
        for (float[] rawData : stockData.records) {
            float value = rawData[0];
            if (value < yMin) {
                yMin = value;
            } else if (value > yMax) {
                yMax = value;
            }
            lineYVals.add(value);
        }
        // 补上最新的数据
        if (quote.New > yMax) {
            yMax = quote.New;
        } else if (quote.New < yMin) {
            yMin = quote.New;
        }
        // The quote is added only to this new series and never to the records, so each new quote
        // replaces the previous provisional point instead of piling up.
        lineYVals.add(quote.New);
        minuteData.setValues(lineYVals);
        minuteData.setOpen(stockData.Open);
        minuteData.setCurrent(quote.New); // 上一次最新价
        minuteData.setPreClose(stockData.Yclose);
        minuteData.setMax(yMax);// 盘中最大值
        minuteData.setMin(yMin); // 盘中最小值
        minuteChart.setMinuteData(minuteData);
        minuteChart.postInvalidate();
    }

    public void setStockData(MinuteData data) {
        if (data == null) {
            return;
        }
        stockData = data;
        ChartData minuteData = new ChartData();
        StickDataSet<Float> lineYVals = new StickDataSet<>();
        float yMax = data.Yclose;
        float yMin = data.Yclose;
        // With no records, both bounds remain at Yclose.
        if (data.records.size() != 0) {
            yMax = data.records.get(0)[0];
            yMin = data.records.get(0)[0];
        }
        for (float[] rawData : data.records) {
            float value = rawData[0];
            if (value < yMin) {
                yMin = value;
            } else if (value > yMax) {
                yMax = value;
            }
            lineYVals.add(value);
        }
        if (!(data.New > 0)) {
            // Without a positive latest price, both the open and the latest price become Yclose,
            // and this is written back into the caller's data object.
            data.Open = data.New = data.Yclose;
        }
        minuteData.setValues(lineYVals);
        minuteData.setOpen(data.Open);
        minuteData.setCurrent(data.New); // 上一次最新价
        minuteData.setPreClose(data.Yclose);
        minuteData.setMax(yMax);// 盘中最大值
        minuteData.setMin(yMin); // 盘中最小值

        minuteChart.setMinuteData(minuteData);
        minuteChart.postInvalidate();

        StickDataSet<ChartData> volumeData = new StickDataSet<>();
        float yClose = data.Yclose;
        for (float[] rawData : data.records) {
            ChartData oneMinuteData = new ChartData();
            // The cast binds before the division, so the value is truncated and then divided as a
            // long. For example, 12345.7 becomes 123.
            oneMinuteData.setVolume((long) rawData[1] / 100);
            // Each stick is up when its price is at least the previous minute's price, and the
            // first is compared with Yclose. With Yclose 10 and prices 10.2 and 10.1, the sticks
            // are up and then down.
            oneMinuteData.setUp(rawData[0] >= yClose);
            yClose = rawData[0];
            oneMinuteData.setPreClose(data.Yclose);
            oneMinuteData.setCurrent(rawData[0]);
            volumeData.add(oneMinuteData);
        }
        volumeChart.setStickData(volumeData);
        volumeChart.postInvalidate();

    }

    public void setShowHandicapView(boolean show) {
        this.showHandicap = show;
        if (showHandicap) {
            handicapContainer.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the panels' space in the layout.
            handicapContainer.setVisibility(View.GONE);
        }
    }

}
