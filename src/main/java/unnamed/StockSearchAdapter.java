/*
 * Provides search-as-you-type over the local stock database through an Android Filter.
 * filterStocks passes the text to the filter. performFiltering runs off the UI thread and queries
 * StockManager.searchStocks. publishResults runs on the UI thread and replaces the adapter's
 * items. Each row shows the stock's name and market.code, and the last row shows a bottom divider
 * instead of the inner one.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;

import java.util.List;

public class StockSearchAdapter extends BaseListAdapter<Stock> implements Filter.FilterListener {
    class StockFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String prefix = constraint.toString();

            List<Stock> stockList = stockManager.searchStocks(prefix);

            FilterResults results = new FilterResults();

            // A null search result reports zero results with null values, which publishResults
            // ignores, so the previous items stay on screen.
            if (stockList != null) {
                results.count = stockList.size();
                results.values = stockList;
            } else {
                results.count = 0;
                results.values = null;
            }

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Items are replaced only when a list came back; an empty list does clear the rows.
            if (results.values != null && (results.values instanceof List)) {
                setItems((List<Stock>) results.values);
            }
        }
    }

    class StockSearchViewHolder {
        TextView stockName;
        TextView stockCode;
        View divider;
        View bottomDivider;
    }

    private StockFilter filter;
    private StockManager stockManager;

    public StockSearchAdapter(Context activity) {
        super(activity);

        filter = new StockFilter();
        // Fetched once at construction and reused for every search.
        stockManager = App.getStockManager();
    }

    @Override
    public View createItemView(final int position, View itemView, ViewGroup parent) {
        StockSearchViewHolder holder;

        if (itemView == null) {
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.stoch_search_item, parent, false);

            holder = new StockSearchViewHolder();

            holder.stockName = (TextView) itemView.findViewById(R.id.tv_stock_name);
            holder.stockCode = (TextView) itemView.findViewById(R.id.tv_stock_code);

            holder.divider = itemView.findViewById(R.id.divider);
            holder.bottomDivider = itemView.findViewById(R.id.bottom_divider);

            itemView.setTag(holder);
        } else {
            holder = (StockSearchViewHolder) itemView.getTag();
        }

        // The last row hides the inner divider and shows the bottom divider; all other rows do the
        // reverse, which resets recycled rows.
        if (position == getItems().size() - 1) {
            holder.divider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.GONE);
        }

        Stock stock = (Stock) getItem(position);

        // A null stock leaves the row's text from its previous bind.
        if (stock != null) {
            holder.stockName.setText(stock.getName());
            holder.stockCode.setText(stock.getMarket() + "." + stock.getCode());
        }

        return itemView;
    }

    public void filterStocks(String prefix) {
        // Runs asynchronously. The items change later in publishResults, and this adapter is then
        // notified through onFilterComplete.
        filter.filter(prefix, this);
    }

    /**
     * Nothing is needed here because publishResults has already replaced the items.
     */
    @Override
    public void onFilterComplete(int count) {

    }
}
