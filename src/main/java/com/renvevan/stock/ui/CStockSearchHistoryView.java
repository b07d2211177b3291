/*
 * Declares the callback that reports which history entry to delete, by position.
 */
package com.renvevan.stock.ui;

/** The search history of stock search: what it tells its listener. */
public class CStockSearchHistoryView {
    public interface OnHistoryDeleteListener {
        void onHistoryDelete(int position);
    }
}
