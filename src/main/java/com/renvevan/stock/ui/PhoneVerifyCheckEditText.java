/*
 * A numeric field for a verification code of at most 6 characters by default, checked by
 * ResUtil.isValidVerifyCode on the trimmed text; any error shows one verification-code tip, and
 * NONE falls back to CheckEditText.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.renvevan.stock.R;

import unnamed.ResUtil;

public class PhoneVerifyCheckEditText extends CheckEditText {

    public PhoneVerifyCheckEditText(Context context) {
        this(context, null);
    }

    public PhoneVerifyCheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected boolean isInputValid() {
        return ResUtil.isValidVerifyCode(getText().toString().trim());
    }

    @Override
    protected int getErrorTipsRes(CheckError error) {
        if (error != CheckError.NONE) {
            return R.string.phone_vervify_check_error_tips;
        } else {
            return super.getErrorTipsRes(error);
        }
    }

    @Override
    protected int getDefaultMaxLength() {
        return 6;
    }

    @Override
    protected int getDefaultHint() {
        return R.string.phone_number_verify_hint;
    }
}
