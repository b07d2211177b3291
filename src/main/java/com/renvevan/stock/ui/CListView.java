/*
 * Adds a refresh row as the list header and a load-more row as the footer. Both start hidden and
 * each is shown by its enable flag. Each row starts its action when clicked, and scrolling to the
 * end also starts load-more. The refreshing and loadingMore flags block repeat requests until the
 * owner calls finishRefresh or finishLoadMore, which also restore the row texts.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevan.stock.R;

/**
 * A list with a refresh row on top and a load-more row at the bottom. Reaching the bottom while
 * more is enabled asks for the next page once, until finishLoadMore.
 */
public class CListView extends ListView implements AbsListView.OnScrollListener {

    public interface RefreshListener {
        void onRefresh();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final TextView refreshRow;
    private final TextView moreRow;
    private RefreshListener refreshListener;
    private LoadMoreListener moreListener;
    private boolean refreshEnabled;
    private boolean moreEnabled;
    private boolean refreshing;
    private boolean loadingMore;

    public CListView(Context context) {
        this(context, null);
    }

    public CListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshRow = row(R.string.list_refresh);
        refreshRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
        moreRow = row(R.string.list_load_more);
        moreRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The rows are added even while hidden, so the header and footer counts are always one
        // each, and onScroll relies on that.
        addHeaderView(refreshRow, null, false);
        addFooterView(moreRow, null, false);
        // Both features start off and must be turned on with their setters.
        setRefreshEnable(false);
        setMoreEnable(false);
        setOnScrollListener(this);
    }

    private TextView row(int textRes) {
        TextView row = new TextView(getContext());
        row.setText(textRes);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(getResources().getColor(R.color.text_color_sub));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        refreshRow.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setMoreEnable(boolean enable) {
        moreEnabled = enable;
        moreRow.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setMoreListener(LoadMoreListener listener) {
        moreListener = listener;
    }

    private void startRefresh() {
        // A refresh is ignored while disabled, while one is running, or when no listener is set.
        if (refreshEnabled && !refreshing && refreshListener != null) {
            refreshing = true;
            refreshRow.setText(R.string.list_loading);
            refreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // The loadingMore flag lets repeated scroll events at the bottom trigger only one request
        // until finishLoadMore clears it.
        if (moreEnabled && !loadingMore && moreListener != null) {
            loadingMore = true;
            moreRow.setText(R.string.list_loading);
            moreListener.onLoadMore();
        }
    }

    /**
     * The caller must call this after each refresh. Until then, later refresh clicks are ignored.
     */
    public void finishRefresh() {
        refreshing = false;
        refreshRow.setText(R.string.list_refresh);
    }

    public void finishLoadMore() {
        loadingMore = false;
        moreRow.setText(R.string.list_load_more);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This fires when the last item is visible and the list holds data rows. With 12 items,
        // rows 5 to 11 visible give 5 + 7 = 12, which triggers a load. An empty list has only 2
        // items (header and footer), so it never triggers.
        if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
    }
}
