/*
 * One radio group per section. Its value is the checked item's val, and the section counts as
 * filled in when that val is not empty.
 */
package com.renvevan.stock.ui.quota;

import android.content.Context;
import android.widget.RadioGroup;

import unnamed.UserQualTempRes;

/** Type 1: one option of the template's list. */
public class QuotaTempType1 extends AbsQuotaTemp {
    /**
     * Null until setData runs buildInputs.
     */
    private RadioGroup options;

    public QuotaTempType1(Context context, int type) {
        super(context, type);
    }

    @Override
    protected void buildInputs() {
        options = addOptions();
    }

    public String getVal() {
        UserQualTempRes.QualItem item = options == null ? null : checkedItem(options);
        // Returns an empty string when nothing is checked or before the group exists.
        return item == null ? "" : item.val;
    }

    @Override
    public boolean isEnabled() {
        return !getVal().isEmpty();
    }
}
