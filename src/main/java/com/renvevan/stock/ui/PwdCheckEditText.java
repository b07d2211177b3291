/*
 * A password field built on CheckEditText. It masks the typed characters and sets the default
 * length bounds to 6 and 18. Validity comes from ResUtil.isValidPassword, and every error other
 * than NONE shows one shared tips string.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.renvevan.stock.R;

import unnamed.ResUtil;

public class PwdCheckEditText extends CheckEditText {

	public PwdCheckEditText(Context context) {
		this(context, null);
	}

	public PwdCheckEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
		// The input type picks the keyboard variation, and the transformation method masks each
		// character on screen.
		setTransformationMethod(PasswordTransformationMethod.getInstance());
		postInvalidate();
	}

	@Override
	protected int getDefaultMaxLength() {
		return 18;
	}

	@Override
	protected int getDefaultMinLength() {
		return 6;
	}

	@Override
	protected int getErrorTipsRes(CheckError error) {
		if (error == CheckError.NONE) {
			return super.getErrorTipsRes(error);
		}
		return R.string.phone_pwd_check_error_tips;
	}

	@Override
	protected boolean isInputValid() {
		// The text is trimmed before the check, so " abc123 " is judged as "abc123".
		return ResUtil.isValidPassword(getText().toString().trim());
	}

	@Override
	protected int getDefaultHint() {
		return R.string.phone_pwd_hint;
	}
}
