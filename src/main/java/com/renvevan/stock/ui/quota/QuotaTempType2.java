/*
 * Reuses type 1's inputs, values and enabled check unchanged; only the constructor is its own.
 */
package com.renvevan.stock.ui.quota;

import android.content.Context;

/** Type 2: one option that must be chosen, like type 1. */
public class QuotaTempType2 extends QuotaTempType1 {

    public QuotaTempType2(Context context, int type) {
        super(context, type);
    }
}
