/*
 * Shows one stock's charts behind six tabs: a minute chart, four minute K-line charts (5, 15, 30
 * and 60) and a daily K-line chart. All six charts sit stacked in one FrameLayout. Picking a tab
 * only changes which chart is visible. Each tab has its own RepeatTimer whose onTick sends the
 * matching query, and onResult routes each successful reply by RequestType to its chart. Timers
 * run only while both dataReady and shown are true. onShow and onDataReady restart the timer of
 * every tab visited so far, and onPause and onHide stop all of them.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.mode.BaseRes;

import unnamed.Handicap;
import unnamed.KlineData;
import unnamed.MinuteData;
import unnamed.NetworkProxy;
import unnamed.ErrorCode;
import unnamed.RequestType;
import unnamed.RepeatTimer;
import unnamed.ResUtil;
import unnamed.Stock15kQuery;
import unnamed.Stock5kQuery;
import unnamed.Stock30kQuery;
import unnamed.Stock60kQuery;

public class CProductHqKLineChart extends LinearLayout implements CSliderView.OnSliderViewSelectListener, NetworkProxy.ResultHandler, RepeatTimer.RepeatCallback {
    private CSliderView sliderView;
    private FrameLayout chartContainer;

    /******** 实时分时图 *********/
    private StockMinuteChart minuteChart;

    /******** 实时 5K 线图 *********/
    private ProductMinuteKLineChart kline5Chart;

    /******** 实时 15K 线图 *********/
    private ProductMinuteKLineChart kline15Chart;

    /******** 实时 30K 线图 *********/
    private ProductMinuteKLineChart kline30Chart;

    /******** 实时 60K 线图 *********/
    private ProductMinuteKLineChart kline60Chart;

    /******** 实时日 K 线图 *********/
    private ProductKLineChart dayKlineChart;

    /**
     * charts, tabTitles, loaded and tasks all share one index order, so position i in the slider
     * always refers to the same chart, flag and timer.
     */
    private View[] charts;
    private int tabTitles[] = {
            R.string.tab_minute, R.string.tab_m5,
            R.string.tab_m15, R.string.tab_m30, R.string.tab_m60,
            R.string.tab_d1,
    };

    private String stockCode;
    private boolean shown;
    private boolean dataReady;
    /**
     * loaded[i] becomes true the first time tab i is selected and is never cleared here, so
     * refreshPending keeps restarting timers for every tab the user has opened.
     */
    private boolean loaded[] = new boolean[tabTitles.length];
    /**
     * True once a full daily load has arrived. Later day ticks then ask for an update (request
     * code 1) instead of a full reload (code 2). onShow and onDataReady clear it, so the next tick
     * reloads everything.
     */
    private boolean dayLoaded;

    /**
     * The third argument is the tag handed back to onTick; tags 1 to 6 follow the order of the
     * tasks array.
     */
    private RepeatTimer minuteTask = new RepeatTimer(this, 30, 1);
    private RepeatTimer kline5Task = new RepeatTimer(this, 30, 2);
    private RepeatTimer kline15Task = new RepeatTimer(this, 30, 3);
    private RepeatTimer kline30Task = new RepeatTimer(this, 30, 4);
    private RepeatTimer kline60Task = new RepeatTimer(this, 30, 5);
    private RepeatTimer dayTask = new RepeatTimer(this, 30, 6);
    private RepeatTimer[] tasks = {
            minuteTask,
            kline5Task,
            kline15Task,
            kline30Task,
            kline60Task,
            dayTask
    };

    public CProductHqKLineChart(Context context) {
        this(context, null);
    }

    public CProductHqKLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CProductHqKLineChart(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater
                .inflate(R.layout.product_hq_kline_chart, this, true);

        sliderView = (CSliderView) contentView
                .findViewById(R.id.hq_kline_chart_head);

        // Builds one header TextView per tab title; the views are inflated unattached because
        // setViews receives them as an array.
        int n = tabTitles.length;
        View[] headViews = new View[n];
        for (int i = 0; i < n; i++) {
            TextView tv = (TextView) inflater.inflate(
                    R.layout.hq_kline_chart_head, sliderView, false);
            tv.setText(tabTitles[i]);

            headViews[i] = tv;
        }

        sliderView.setViews(headViews, 0);
        sliderView.setOnSliderViewSelectListener(this);

        minuteChart = new StockMinuteChart(getContext());
        kline5Chart = new ProductMinuteKLineChart(getContext());
        kline15Chart = new ProductMinuteKLineChart(getContext());
        kline30Chart = new ProductMinuteKLineChart(getContext());
        kline60Chart = new ProductMinuteKLineChart(getContext());
        dayKlineChart = new ProductKLineChart(getContext());
        charts = new View[] {
                minuteChart,
                kline5Chart,
                kline15Chart,
                kline30Chart,
                kline60Chart,
                dayKlineChart,
        };

        // All six charts are added up front and later only toggled between VISIBLE and GONE, so no
        // chart loses its data when the tab changes.
        chartContainer = (FrameLayout) findViewById(R.id.container_chart);
        for (int i = 0; i < charts.length; i++) {
            chartContainer.addView(charts[i]);
        }

        // At construction dataReady and shown are still false, so selecting tab 0 only marks it
        // loaded; its timer first starts in onShow or onDataReady through refreshPending.
        setSelect(0);
    }

    /**
     * Starts the timer of every visited tab, not just the visible one. For example, after visiting
     * tabs 0 and 2, an onShow runs both minuteTask and kline15Task, and the hidden chart keeps
     * refreshing.
     */
    private void refreshPending() {
        for (int i = 0; i < loaded.length; i++) {
            if (loaded[i]) {
                tasks[i].setRunning(true);
            }
        }
    }

    /**
     * Only the first visit to a tab can start its timer. Later visits change visibility only,
     * because the timer is already running or will be resumed by refreshPending.
     */
    private void setSelect(int select) {
        for (int i = 0; i < charts.length; i++) {
            charts[i].setVisibility(select == i ? View.VISIBLE : View.GONE);
        }

        if (!loaded[select]) {
            loaded[select] = true;

            if (dataReady && shown) {
                tasks[select].setRunning(true);
            }
        }
    }

    /**
     * dataReady is recorded even while the panel is hidden, so a later onShow can start the
     * pending timers without another onDataReady.
     */
    public void onDataReady() {
        dataReady = true;
        if (shown) {
            refreshPending();
            dayLoaded = false;
        }
    }

    @Override
    public void onSliderSelected(int position) {
        setSelect(position);
    }

    /**
     * The same quote goes to all six charts, hidden ones included, so each chart is current when
     * its tab is shown.
     */
    public void setQuote(Handicap quote) {
        minuteChart.onRealtimeQuote(quote);
        kline5Chart.setQuote(quote);
        kline15Chart.setQuote(quote);
        kline30Chart.setQuote(quote);
        kline60Chart.setQuote(quote);
        dayKlineChart.setQuote(quote);
    }

    @Override
    public void onResult(RequestType type, BaseRes res, int requestCode) {
        // Failed or missing replies are dropped, and the chart keeps whatever data it last had.
        if (res == null || res.error_code != ErrorCode.SUCCESS.getValue()) {
            return;
        }

        // Each cast depends on the reply class matching its RequestType; the chart is chosen by
        // type alone, not by which tab is visible.
        if (type == RequestType.GET_MINUTE) {
            MinuteData data = (MinuteData) res;

            minuteChart.setStockData(data);
        } else if (type == RequestType.GET_5K) {
            Stock5kQuery data = (Stock5kQuery) res;

            kline5Chart.setData(data);
        } else if (type == RequestType.GET_15K) {
            Stock15kQuery data = (Stock15kQuery) res;

            kline15Chart.setData(data);
        } else if (type == RequestType.GET_30K) {
            Stock30kQuery data = (Stock30kQuery) res;

            kline30Chart.setData(data);
        } else if (type == RequestType.GET_60K) {
            Stock60kQuery data = (Stock60kQuery) res;

            kline60Chart.setData(data);
        } else if (type == RequestType.GET_K) {
            KlineData data = (KlineData) res;
            // Request code 1 merges an update into the daily chart; code 2 replaces its data. After a
            // full load an update is requested straight away and dayLoaded is set.
            if (requestCode == 1) {
                dayKlineChart.updateData(data);
            } else if (requestCode == 2) {
                dayKlineChart.setData(data);

                dayLoaded = true;

                KlineData.queryKline(stockCode, this, 1);
            }
        }

    }

    /**
     * Unlike onHide, this clears dataReady, so the timers stay stopped until onDataReady is called
     * again, even if onShow runs first.
     */
    public void onPause() {
        dataReady = false;

        minuteTask.setRunning(false);
        kline5Task.setRunning(false);
        kline15Task.setRunning(false);
        kline30Task.setRunning(false);
        kline60Task.setRunning(false);
        dayTask.setRunning(false);
    }

    public void onShow() {
        shown = true;
        setVisibility(View.VISIBLE);
        if (dataReady) {
            refreshPending();
            dayLoaded = false;
        }
    }

    /**
     * Stops every timer but keeps the loaded flags, so visited tabs resume on the next onShow;
     * onDataReady restarts nothing while the chart is hidden.
     */
    public void onHide() {
        shown = false;
        setVisibility(View.GONE);

        minuteTask.setRunning(false);
        kline5Task.setRunning(false);
        kline15Task.setRunning(false);
        kline30Task.setRunning(false);
        kline60Task.setRunning(false);
        dayTask.setRunning(false);
    }

    @Override
    public void onTick(int tag) {
        if (tag == 1) {
            MinuteData.queryStock(stockCode, this);
        } else if (tag == 2) {
            Stock5kQuery.queryStock(stockCode, this);
        } else if (tag == 3) {
            Stock15kQuery.queryStock(stockCode, this);
        } else if (tag == 4) {
            Stock30kQuery.queryStock(stockCode, this);
        } else if (tag == 5) {
            Stock60kQuery.queryStock(stockCode, this);
        } else if (tag == 6) {
            // Example: the first day tick after onShow sends code 2; that reply sets dayLoaded and
            // issues a code-1 query itself, and later ticks send code 1.
            KlineData.queryKline(stockCode, this, dayLoaded ? 1 : 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    public void setShowHandicapView(boolean showHandicapView) {
        minuteChart.setShowHandicapView(showHandicapView);
    }

    /**
     * The code is stored normalized; nothing is re-queried here, so the next timer tick uses it.
     */
    public void setStockCode(String stockCode) {
        this.stockCode = ResUtil.normalizeCode(stockCode);
    }
}
