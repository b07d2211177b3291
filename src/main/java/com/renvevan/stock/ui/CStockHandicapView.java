/*
 * Shows five price levels of an order book, on either the buy or the sell side. The constructor
 * inflates five rows of title, price and volume views. setSell sets the row titles for the chosen
 * side and clears the values. setQuote then fills each row from the matching quote fields, colours
 * prices against the previous close and shortens large volumes. Without a usable quote, every row
 * shows the default placeholder.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Handicap;
import unnamed.NumberFormatter;
import unnamed.ProductListRes;
import unnamed.ResUtil;

public class CStockHandicapView extends LinearLayout {
    private boolean sell;
    private int normalTextColor = ResUtil.getColor(R.color.text_color_main);
    private int gainColor = ResUtil.getColor(R.color.gain_color);
    private int lossColor = ResUtil.getColor(R.color.loss_color);
    /**
     * Always exactly five rows, created in the constructor; row 0 is the first child added.
     */
    private List<HandicapRow> rows = new ArrayList<>(5);
    private ProductListRes.ProductItem product;

    public CStockHandicapView(Context context) {
        this(context, null);
    }

    public CStockHandicapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CStockHandicapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < 5; i++) {
            View view = inflater.inflate(R.layout.handicap_info_item, this,
                    false);
            HandicapRow row = new HandicapRow();
            row.titleView = (TextView) view.findViewById(R.id.tv_title);
            row.priceView = (TextView) view.findViewById(R.id.tv_price);
            row.volumeView = (TextView) view.findViewById(R.id.tv_volume);

            rows.add(row);
            addView(view);
        }

        // The product is read once at construction and then used by every setQuote call to format
        // prices.
        product = App.getInstance().getSelectedRecord();
    }

    /**
     * Values of 10000 and above are shown in units of ten thousand with one decimal. For example,
     * 25000 gives 2.5 inserted into the ten_thousand string.
     */
    private String formatVolume(long v) {
        if (v < 10000) {
            return Long.toString(v);
        } else {
            return getContext().getResources().getString(R.string.ten_thousand,
                    NumberFormatter.formatOneDecimal(v / 10000.0));
        }
    }

    public void setQuote(Handicap quote) {
        // The negated comparison also treats a NaN latest price as unusable, along with zero and
        // negative prices.
        if (quote == null || !(quote.New > 0.0F)) {
            for (int i = 0; i < 5; i++) {
                HandicapRow row = rows.get(i);
                row.priceView.setText(R.string.number_default_value);
                row.priceView.setTextColor(normalTextColor);
                row.volumeView.setText(R.string.number_default_value);
            }

            return;
        }

        for (int i = 0; i < 5; i++) {
            HandicapRow row = rows.get(i);
            float price = 0;
            long volume = 0;
            // The sell side is ordered from level 5 in row 0 down to level 1 in row 4, while the
            // buy side runs from level 1 in row 0 to level 5 in row 4; the titles in setSell
            // follow the same order.
            if (sell) {
                if (i == 0) {
                    price = quote.Sell5;
                    volume = quote.SellVol5;
                } else if (i == 1) {
                    price = quote.Sell4;
                    volume = quote.SellVol4;
                } else if (i == 2) {
                    price = quote.Sell3;
                    volume = quote.SellVol3;
                } else if (i == 3) {
                    price = quote.Sell2;
                    volume = quote.SellVol2;
                } else if (i == 4) {
                    price = quote.Sell1;
                    volume = quote.SellVol1;
                }
            } else {
                if (i == 0) {
                    price = quote.Buy1;
                    volume = quote.BuyVol1;
                } else if (i == 1) {
                    price = quote.Buy2;
                    volume = quote.BuyVol2;
                } else if (i == 2) {
                    price = quote.Buy3;
                    volume = quote.BuyVol3;
                } else if (i == 3) {
                    price = quote.Buy4;
                    volume = quote.BuyVol4;
                } else if (i == 4) {
                    price = quote.Buy5;
                    volume = quote.BuyVol5;
                }
            }

            row.priceView.setText(NumberFormatter.formatWithUnit(price, product));
            // A price equal to the previous close counts as a gain, so only prices strictly below
            // it get the loss colour.
            row.priceView.setTextColor(price >= quote.YClose ? gainColor
                    : lossColor);

            // The volume is divided by 100 with integer division before formatting. For example,
            // 1234567 becomes 12345 and then "1.2" in ten-thousand units.
            row.volumeView
                    .setText(formatVolume(volume / 100));
        }
    }

    /**
     * Switching sides clears all values, so numbers appear again only on the next setQuote.
     */
    public void setSell(boolean sell) {
        this.sell = sell;

        if (this.sell) {
            rows.get(0).titleView.setText(R.string.sell5);
            rows.get(1).titleView.setText(R.string.sell4);
            rows.get(2).titleView.setText(R.string.sell3);
            rows.get(3).titleView.setText(R.string.sell2);
            rows.get(4).titleView.setText(R.string.sell1);
        } else {
            rows.get(0).titleView.setText(R.string.buy1);
            rows.get(1).titleView.setText(R.string.buy2);
            rows.get(2).titleView.setText(R.string.buy3);
            rows.get(3).titleView.setText(R.string.buy4);
            rows.get(4).titleView.setText(R.string.buy5);
        }

        for (int i = 0; i < 5; i++) {
            HandicapRow row = rows.get(i);
            row.priceView.setText(R.string.number_default_value);
            row.priceView.setTextColor(normalTextColor);
            row.volumeView.setText(R.string.number_default_value);
        }
    }

    class HandicapRow {
        public TextView titleView;
        public TextView priceView;
        public TextView volumeView;
    }
}
