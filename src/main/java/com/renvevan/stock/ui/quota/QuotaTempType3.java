/*
 * Builds a group of options from the section plus a numeric field labelled by section.input_desc,
 * then reads back the checked option's val, min and max and the typed text. Every getter falls
 * back to "" or 0 until an option is checked. isEnabled asks only that an option and some text are
 * both present.
 */
package com.renvevan.stock.ui.quota;

import android.content.Context;
import android.widget.EditText;
import android.widget.RadioGroup;

import unnamed.UserQualTempRes;

/** Type 3: an option, and a number within the chosen option's range. */
public class QuotaTempType3 extends AbsQuotaTemp {
    private RadioGroup options;
    private EditText input;

    public QuotaTempType3(Context context, int type) {
        super(context, type);
    }

    @Override
    protected void buildInputs() {
        options = addOptions();
        input = addInput(section.input_desc, true);
    }

    public String getVal() {
        // options stays null until buildInputs runs, so this check covers getters called earlier.
        UserQualTempRes.QualItem item = options == null ? null : checkedItem(options);
        return item == null ? "" : item.val;
    }

    public String getInputVal() {
        return textOf(input);
    }

    /**
     * With nothing checked, min and max both read 0 rather than a range.
     */
    public int getMin() {
        UserQualTempRes.QualItem item = options == null ? null : checkedItem(options);
        return item == null ? 0 : item.min;
    }

    public int getMax() {
        UserQualTempRes.QualItem item = options == null ? null : checkedItem(options);
        return item == null ? 0 : item.max;
    }

    @Override
    public boolean isEnabled() {
        return !getVal().isEmpty() && !getInputVal().isEmpty();
    }
}
