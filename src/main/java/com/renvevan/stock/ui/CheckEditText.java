/*
 * Base class for self-checking text fields. The constructor reads the length limits and hint from
 * XML attributes, falls back to overridable defaults, and adds a watcher that reports
 * getCheckState after every edit. Subclasses shape the check by overriding isInputValid, the
 * default methods and getErrorTipsRes. The checks run in a fixed order: empty, then too short,
 * then the subclass rule. So isInputValid only sees text that has at least minLength characters
 * without separators.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import unnamed.StyleAttrs;

/**
 * An input that checks itself as it is typed: empty, too short, or not valid by the subclass's
 * rule. Listeners hear the state after every change; getErrorText tells the user what is wrong.
 */
public class CheckEditText extends EditText {

    /**
     * Folds CheckError into three states; TOO_SHORT and INVALID both become ERROR.
     */
    public enum CheckState {
        NONE, EMPTY, ERROR
    }

    public enum CheckError {
        NONE, EMPTY, TOO_SHORT, INVALID
    }

    public interface OnCheckEditTextChangeListener {
        void onStateChanged(CheckState state);
    }

    protected boolean phoneFormatEnabled;
    /**
     * Removed from the text before its length is compared with minLength; "138 0000" counts as 7
     * characters.
     */
    protected String separator = " ";
    protected int separatorLength;
    protected int firstGroupLength;
    protected int secondSeparatorIndex;
    protected int maxLength;
    protected int minLength;

    private OnCheckEditTextChangeListener listener;

    public CheckEditText(Context context) {
        this(context, null);
    }

    public CheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.Attr.CheckEditText);
        // The default methods are overridden methods called from this constructor, so an override
        // that reads its own subclass's fields sees them before they are initialised.
        maxLength = a.getInt(StyleAttrs.Attr.CheckEditText_android_maxLength, getDefaultMaxLength());
        minLength = a.getInt(StyleAttrs.Attr.CheckEditText_minLength, getDefaultMinLength());
        // When a phone format is given, the XML max length is replaced by getDefaultMaxLength,
        // which runs after setPhoneFormat.
        if (a.hasValue(StyleAttrs.Attr.CheckEditText_phoneFormat)) {
            setPhoneFormat(a.getInt(StyleAttrs.Attr.CheckEditText_phoneFormat, 0));
            maxLength = getDefaultMaxLength();
        }
        // The default hint applies only when XML gives none; 0 means the subclass has no default.
        if (!a.hasValue(StyleAttrs.Attr.CheckEditText_android_hint) && getDefaultHint() != 0) {
            setHint(getDefaultHint());
        }
        // The TypedArray must not be read after recycle, so every attribute is read above.
        a.recycle();
        // A max length of 0 or less adds no filter. Otherwise the filter cuts input at maxLength
        // characters, separators included, and replaces any filters set before.
        if (maxLength > 0) {
            setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        }
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A subclass that overrides onInputChanged without calling super stops the
                // listener from hearing changes.
                onInputChanged(s, start, before, count, CheckEditText.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnCheckEditTextChangeListener(OnCheckEditTextChangeListener listener) {
        this.listener = listener;
    }

    protected void onInputChanged(CharSequence s, int start, int before, int count, EditText v) {
        if (listener != null) {
            listener.onStateChanged(getCheckState());
        }
    }

    /** What is wrong with the text now. */
    public CheckError getCheckError() {
        // The text is trimmed, so input made only of spaces counts as EMPTY.
        String text = getText().toString().trim();
        if (text.isEmpty()) {
            return CheckError.EMPTY;
        } else if (text.replace(separator, "").length() < minLength) {
            return CheckError.TOO_SHORT;
        } else if (!isInputValid()) {
            return CheckError.INVALID;
        }
        return CheckError.NONE;
    }

    public CheckState getCheckState() {
        switch (getCheckError()) {
            case NONE:
                return CheckState.NONE;
            case EMPTY:
                return CheckState.EMPTY;
            default:
                return CheckState.ERROR;
        }
    }

    public String getErrorText() {
        int res = getErrorTipsRes(getCheckError());
        // With no resource, as for NONE, the result is an empty string.
        return res == 0 ? "" : getContext().getString(res);
    }

    protected int getErrorTipsRes(CheckError error) {
        switch (error) {
            case EMPTY:
                return com.renvevan.stock.R.string.check_error_empty;
            case TOO_SHORT:
                return com.renvevan.stock.R.string.check_error_short;
            case INVALID:
                return com.renvevan.stock.R.string.check_error_invalid;
            default:
                // 0 means there is no message.
                return 0;
        }
    }

    protected boolean isInputValid() {
        // Accepts any text; subclasses override this to add their rule.
        return true;
    }

    protected int getDefaultMaxLength() {
        return 0;
    }

    protected int getDefaultMinLength() {
        return 0;
    }

    protected int getDefaultHint() {
        return 0;
    }

    /** Digit groups of phone numbers: 1 is 3-4-4, 2 is 3-3-4, 3 is 4-4-4. */
    protected void setPhoneFormat(int format) {
    }
}
