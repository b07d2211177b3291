/*
 * A field for a four-character code. The overrides set a max length of 4 and a default hint,
 * accept exactly four ASCII letters or digits, and give one tip for every error.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.renvevan.stock.R;


/** The field for the code drawn in the verify image. */
public class ImageVervifyCheckEditText extends CheckEditText {
    public ImageVervifyCheckEditText(Context context) {
        this(context, null);
    }

    public ImageVervifyCheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    protected boolean isInputValid() {
        // "a1B2" passes and "a1B" fails. With minLength at its default of 0, a short entry becomes
        // INVALID rather than TOO_SHORT.
        return getText().toString().trim().matches("[A-Za-z0-9]{4}");
    }

    @Override
    protected int getErrorTipsRes(CheckError error) {
        // NONE goes to the base class, which returns 0, so getErrorText is empty.
        return error == CheckError.NONE ? super.getErrorTipsRes(error) : R.string.image_verify_check_error_tips;
    }

    @Override
    protected int getDefaultMaxLength() {
        return 4;
    }

    @Override
    protected int getDefaultHint() {
        return R.string.image_verify_hint;
    }
}
