/*
 * Keeps the stock list in the table "stock" of stock.db, at schema version 1. saveStock replaces
 * the whole table in one transaction. searchStocks matches a code prefix or a name substring,
 * capped at 50 rows. findStock looks up one code. All three are synchronized on the helper, so
 * with a shared helper a search never runs while a replace is in progress.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The local stock database: one table of the stock list, searched by code or name. */
public class StockDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "stock";
    private static final int SEARCH_LIMIT = 50;

    public StockDbHelper(Context context) {
        super(context, "stock.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // code is the primary key, so each code appears at most once.
        db.execSQL("CREATE TABLE " + TABLE + " (code TEXT PRIMARY KEY, name TEXT, market TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards the stored list, which stays empty until saveStock runs again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Replaces the whole list with the record's stocks. */
    public synchronized void saveStock(StockRecord record) {
        if (record == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Because the delete is inside the transaction, an exception before
            // setTransactionSuccessful rolls back to the old list.
            db.delete(TABLE, null, null);
            for (Stock stock : record.stocks) {
                ContentValues values = new ContentValues();
                values.put("code", stock.getCode());
                values.put("name", stock.getName());
                values.put("market", stock.getMarket());
                // With CONFLICT_REPLACE, a code that appears twice in the record keeps the later
                // stock instead of aborting the save.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stocks whose code starts with the text, or whose name holds it, by code. */
    public synchronized List<Stock> searchStocks(String text) {
        List<Stock> stocks = new ArrayList<Stock>();
        // Empty text returns an empty list instead of matching every row.
        if (text == null || text.length() == 0) {
            return stocks;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"code", "name", "market"},
                "code LIKE ? OR name LIKE ?", new String[] {text + "%", "%" + text + "%"}, null, null, "code",
                Integer.toString(SEARCH_LIMIT));
        try {
            while (cursor.moveToNext()) {
                stocks.add(new Stock(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return stocks;
    }

    public synchronized Stock findStock(String code) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"code", "name", "market"}, "code = ?",
                new String[] {code == null ? "" : code}, null, null, null);
        try {
            // Returns null when no row has the code; the primary key allows at most one match.
            return cursor.moveToFirst() ? new Stock(cursor.getString(0), cursor.getString(1), cursor.getString(2))
                    : null;
        } finally {
            cursor.close();
        }
    }
}
