/*
 * Collects a real name and an identity number in two plain-text fields whose hints come from
 * string resources, not from the section.
 */
package com.renvevan.stock.ui.quota;

import android.content.Context;
import android.widget.EditText;

import com.renvevan.stock.R;

/** Type 4: the real name and the identity card number. */
public class QuotaTempType4 extends AbsQuotaTemp {
    private EditText nameInput;
    private EditText identityInput;

    public QuotaTempType4(Context context, int type) {
        super(context, type);
    }

    @Override
    protected void buildInputs() {
        nameInput = addInput(getContext().getString(R.string.quota_real_name_hint), false);
        identityInput = addInput(getContext().getString(R.string.quota_identity_hint), false);
    }

    public String getReal_name() {
        return textOf(nameInput);
    }

    public String getIdentity_id() {
        return textOf(identityInput);
    }

    @Override
    public boolean isEnabled() {
        // matches must cover the whole text, so the identity is exactly eighteen characters:
        // seventeen digits then a digit or X in either case. Seventeen digits followed by "x"
        // pass, while seventeen digits alone fail.
        return !getReal_name().isEmpty() && getIdentity_id().matches("\\d{17}[\\dXx]");
    }
}
