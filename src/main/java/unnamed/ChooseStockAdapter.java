/*
 * Shows a grid of stock cells, each with the stock's name, its market-qualified code and its
 * latest quote. A separately supplied quote list is matched to each row's stock by code when the
 * row is bound. A row shows the number_default_value placeholder until a matching quote has a
 * positive price. createItemView inflates a cell or reuses one and then hands it to bindItem. The
 * quote list reference is read and written only while holding the adapter's own monitor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;

import java.util.List;

public class ChooseStockAdapter extends BaseListAdapter<Stock> {
    // This should be synchronized.
    private List<QuoteResponse.Quote> stockQuotes;

    static class ChooseStockViewHolder {
        public TextView stockName;
        public TextView stockCode;
        public TextView curPrice;
        public TextView priceDiff;
        public TextView priceRatio;
    }

    public ChooseStockAdapter(Context activity) {
        super(activity);
    }

    /**
     * Scans the list in order and returns the first quote whose stockcode equals the stock's code,
     * so duplicate codes resolve to the earliest entry. A null stock, a null list, null entries or
     * null codes all give null, which bindItem treats as no quote.
     */
    private QuoteResponse.Quote findQuote(Stock stock) {
        if (stock == null)
            return null;

        synchronized (this) {
            if (stockQuotes != null) {
                for (QuoteResponse.Quote quote : stockQuotes) {
                    if (quote != null && quote.stockcode != null) {
                        if (quote.stockcode.equals(stock.getCode()))
                            return quote;
                    }
                }
            }
        }

        return null;
    }

    /**
     * A null stock leaves every view in the holder untouched, so a recycled cell keeps whatever
     * the previous bind wrote.
     */
    private void bindItem(ChooseStockViewHolder holder, Stock stock) {
        if (stock != null) {
            ProductListRes.ProductItem selectedProduct = App.getInstance().getSelectedRecord();

            int defaultColor = ResUtil.getColor(R.color.text_color_sub);

            Typeface dinTypeface = Typeface.createFromAsset(activity.getAssets(), "DIN-Medium.otf");
            holder.stockCode.setTypeface(dinTypeface);
            holder.curPrice.setTypeface(dinTypeface);
            holder.priceDiff.setTypeface(dinTypeface);
            holder.priceRatio.setTypeface(dinTypeface);

            holder.stockName.setText(stock.getName());
            // For example, market "SH" and code "600000" display as "SH.600000".
            holder.stockCode.setText(stock.getMarket() + "." + stock.getCode());

            QuoteResponse.Quote quote = findQuote(stock);

            // Only a positive latest price counts as a usable quote. A missing quote or a zero or
            // negative New puts the placeholder in all three number fields, and the current price
            // uses the sub-text colour.
            if (quote != null && quote.New > 0) {
                // Change against the previous close. For example, New 10.50 and YClose 10.00 give
                // 0.50, and a ratio of 0.05 passed to formatSignedPercent.
                float priceDiff = quote.New - quote.YClose;

                int currentPriceColor = ResUtil.colorForChange(priceDiff);
                // An unchanged price replaces the colorForChange result with the fixed
                // color_a6a5aa resource. Only curPrice receives this colour; the diff and ratio
                // views keep their existing colour.
                if (priceDiff == 0)
                    currentPriceColor = ResUtil.getColor(R.color.color_a6a5aa);

                holder.curPrice.setText(NumberFormatter.formatWithUnit(quote.New, selectedProduct));
                holder.curPrice.setTextColor(currentPriceColor);
                holder.priceDiff.setText(NumberFormatter.formatSignedWithUnit(priceDiff, selectedProduct));
                // This is float division, so a zero YClose yields Infinity or NaN here rather than
                // throwing.
                holder.priceRatio.setText(NumberFormatter.formatSignedPercent(priceDiff / quote.YClose));
            } else {
                holder.curPrice.setText(R.string.number_default_value);
                holder.curPrice.setTextColor(defaultColor);
                holder.priceDiff.setText(R.string.number_default_value);
                holder.priceRatio.setText(R.string.number_default_value);
            }
        }
    }

    @Override
    public View createItemView(int position, View itemView, ViewGroup parent) {
        ChooseStockViewHolder holder;

        if (itemView == null) {
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.choose_stock_item, parent, false);

            View itemContainer = itemView.findViewById(R.id.item_container);
            // Cell width is the screen width minus four times one dimension resource, split three
            // ways. For example, a 1080 px screen and a 15 px dimension give (1080 - 60) / 3 = 340
            // px.
            itemContainer.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            (ResUtil.getScreenWidth(activity) - ResUtil.getDimensionPx(2131034112) * 2
                                    - ResUtil.getDimensionPx(2131034112) * 2) / 3,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));

            holder = new ChooseStockViewHolder();
            holder.stockName = (TextView) itemView.findViewById(R.id.tv_item_stock_name);
            holder.stockCode = (TextView) itemView.findViewById(R.id.tv_item_stock_code);
            holder.curPrice = (TextView) itemView.findViewById(R.id.tv_item_cur_price);
            holder.priceDiff = (TextView) itemView.findViewById(R.id.tv_item_price_diff);
            holder.priceRatio = (TextView) itemView.findViewById(R.id.tv_item_price_ratio);

            // The holder is stored in the tag so that reused cells skip the findViewById lookups.
            itemView.setTag(holder);
        } else {
            holder = (ChooseStockViewHolder) itemView.getTag();
        }

        // With no items the holder is bound with null, which leaves the inflated views unchanged.
        if (getCount() > 0) {
            Stock stock = getItems().get(position);
            bindItem(holder, stock);
        } else {
            bindItem(holder, null);
        }

        return itemView;
    }

    /**
     * Only the reference is swapped, and no redraw is requested. Visible cells show the new quotes
     * only when the list next rebinds them.
     */
    public void setStockQuotes(List<QuoteResponse.Quote> stockQuotes) {
        synchronized (this) {
            this.stockQuotes = stockQuotes;
        }
    }
}
