/*
 * Lazily creates a single StockManager that wraps a StockDbHelper and opens the database on first
 * access. Search, save and lookup calls pass straight through to the helper.
 */
package unnamed;

import android.content.Context;

import java.util.List;

// Singleton access to the local stock database.
public class StockManager {
    private static StockManager instance;
    private StockDbHelper dbHelper;

    private StockManager(Context context) {
        dbHelper = new StockDbHelper(context);
    }

    /**
     * Only the first call's context builds the helper; later calls ignore their argument and
     * return the existing instance.
     */
    public static StockManager getInstance(Context context) {
        if (instance == null) {
            instance = new StockManager(context);
            instance.openDatabase();
        }

        return instance;
    }

    private void openDatabase() {
        // The returned database is discarded; the call runs only to open the database before the
        // first query.
        dbHelper.getReadableDatabase();
    }

    public List<Stock> searchStocks(String text) {
        return dbHelper.searchStocks(text);
    }

    public void saveStock(StockRecord record) {
        dbHelper.saveStock(record);
    }

    public Stock findStock(String code) {
        return dbHelper.findStock(code);
    }
}
