/*
 * Keeps a most-recent-first list of stocks matched by code. When it is filled only through
 * addStock, it holds at most 12. addStock moves a matching code to the front with the new object,
 * or puts a new stock at the front and drops the last entry when 12 were already held. It returns
 * false if the size afterward is not what that case expects.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecentStockList implements Serializable
{

    private List<Stock> stocks;

    public RecentStockList()
    {

        super();
        stocks = new ArrayList<Stock>();
    }

    public List<Stock> getStocks()
    {
        return stocks;
    }

    public Stock removeStock(int index)
    {

        return stocks.remove(index);
    }

    public boolean addStock(Stock newStock)
    {

        boolean success = true;
        int oldStockIndex = -1;
        int oldSize = stocks.size();

        for (int i = 0; i < oldSize; ++i) {

            Stock s = stocks.get(i);
            // A stored stock with a null code never matches, and neither does a new stock with a
            // null code, so such a stock is always added as new.
            if (s.getCode() != null && s.getCode().equals(newStock.getCode())) {

                oldStockIndex = i;
                break;
            }
        }

        if (oldStockIndex >= 0) { // exists

            Stock removedStock = stocks.remove(oldStockIndex);
            if (removedStock != null) { // Remove old, insert new

                stocks.add(0, newStock);
                success = oldSize == stocks.size();
            } else {

                success = false;
            }
        } else { // new

            stocks.add(0, newStock);

            if (oldSize >= 12) {

                // With 12 held, the front insert makes 13, and removing index 12 drops the oldest,
                // leaving 12.
                stocks.remove(oldSize); // remove oldest
                if (oldSize != stocks.size()) {

                    success = false;
                }
            } else if (oldSize + 1 != stocks.size()) {

                success = false;
            }
        }

        return success;
    }
}
