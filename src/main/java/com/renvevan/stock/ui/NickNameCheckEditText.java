/*
 * A nickname field of 2 to 6 characters by default, validated by ResUtil.isValidNickName on the
 * trimmed text, showing one nickname tip for every error kind.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.renvevan.stock.R;

import unnamed.ResUtil;

public class NickNameCheckEditText extends CheckEditText {

    public NickNameCheckEditText(Context context) {
        this(context, null);
    }

    public NickNameCheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    protected boolean isInputValid() {
        return ResUtil.isValidNickName(getText().toString().trim());
    }

    @Override
    protected int getErrorTipsRes(CheckError error) {
        // Every error other than NONE maps to the same message; NONE defers to CheckEditText.
        if (error != CheckError.NONE) {
            return R.string.nick_name_check_error_tips;
        } else {
            return super.getErrorTipsRes(error);
        }
    }

    @Override
    protected int getDefaultMaxLength() {
        return 6;
    }

    @Override
    protected int getDefaultMinLength() {
        return 2;
    }

    @Override
    protected int getDefaultHint() {
        return R.string.nick_name_hint;
    }
}
