/*
 * Offers one numeric field labelled by section.input_desc and prefilled with section.input_default
 * when there is one. It is enabled once the field holds any text.
 */
package com.renvevan.stock.ui.quota;

import android.content.Context;
import android.widget.EditText;

/** Type 6: a number. */
public class QuotaTempType6 extends AbsQuotaTemp {
    private EditText input;

    public QuotaTempType6(Context context, int type) {
        super(context, type);
    }

    @Override
    protected void buildInputs() {
        input = addInput(section.input_desc, true);
        // Without a default the field starts empty, which keeps isEnabled false until the user
        // types.
        if (section.input_default != null) {
            input.setText(section.input_default);
        }
    }

    public String getInputVal() {
        return textOf(input);
    }

    @Override
    public boolean isEnabled() {
        return !getInputVal().isEmpty();
    }
}
