/*
 * A phone-number field that can show the number in groups split by a separator, while validating
 * and returning it without them. setPhoneFormat picks the group lengths and turns formatting on;
 * after that each text change goes through onInputChanged, which rewrites the text with
 * formatPhone and moves the cursor past any separator added or removed next to it. The formatting
 * flag lets the change caused by that rewrite pass through untouched.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.renvevan.stock.R;

import unnamed.ResUtil;

public class PhoneCheckEditText extends CheckEditText {
    /*
    * 防止 setText 触发的回调再次格式化
    * */
    private boolean formatting = false;

    public PhoneCheckEditText(Context context) {
        this(context, null);
    }

    public PhoneCheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected boolean isInputValid() {
        // Only spaces are stripped here, while getPhoneText strips the configured separator.
        return ResUtil.isValidPhone(getText().toString().trim().replace(" ", ""));
    }

    @Override
    protected int getDefaultMaxLength() {
        // 13 leaves room for 11 digits plus two one-character separators.
        return phoneFormatEnabled ? 13 : 11;
    }

    @Override
    protected int getDefaultHint() {
        return R.string.phone_number_hint;
    }

    @Override
    protected int getErrorTipsRes(CheckError error) {
        if (error != CheckError.NONE) {
            return R.string.phone_number_check_error_tips;
        } else {
            return super.getErrorTipsRes(error);
        }
    }

    public String getPhoneText() {
        return super.getText().toString().replace(separator, "");
    }

    @Override
    protected void setPhoneFormat(int format) {
        phoneFormatEnabled = true;
        separatorLength = separator.length();
        switch (format) {
            case 1:
                firstGroupLength = 3;
                // secondSeparatorIndex is the text position of the second separator: with a
                // one-character separator format 1 gives 3 + 1 + 4 = 8, so 11 digits read as 3, 4,
                // 4.
                secondSeparatorIndex = firstGroupLength + separatorLength + 4;
                break;
            // Format 2 groups 3 and 3 before the rest, and format 3 groups 4 and 4 before the
            // rest.
            case 2:
                firstGroupLength = 3;
                secondSeparatorIndex = firstGroupLength + separatorLength + 3;
                break;
            case 3:
                firstGroupLength = 4;
                secondSeparatorIndex = firstGroupLength + separatorLength + 4;
                break;
            default:
                firstGroupLength = 3;
                secondSeparatorIndex = firstGroupLength + separatorLength + 4;
                break;
        }
    }

    @Override
    protected void onInputChanged(CharSequence s, int start, int before, int count, EditText v) {
        super.onInputChanged(s, start, before, count, v);
        if (!phoneFormatEnabled) {
            return;
        }
        // The setText below fires this callback again; that nested call only clears the flag.
        if (formatting) {
            formatting = false;
        } else {
            formatting = true;
            String text = s.toString();
            String inserted = text.substring(start, start + count);

            // An insertion that contains spaces, such as a pasted number, puts the cursor after
            // the inserted digits counted without their spaces.
            if (before < count && inserted.contains(" ")) {
                this.setTextAndSelection(formatPhone(text), inserted.replace(" ", "").length() + start, v);
            } else {
                // 光标跨过分隔符时修正位置
                int offset = 0;
                // Typing at the end of a group, e.g. at position 3 in format 1, inserts a
                // separator before the new digit, so the cursor moves one separator further;
                // deleting just after a separator moves it back by one.
                if (before < count && (start == firstGroupLength || start == secondSeparatorIndex)) {
                    offset = separatorLength;
                } else if (before > count && (start == firstGroupLength + separatorLength
                        || start == secondSeparatorIndex + separatorLength)) {
                    offset = -separatorLength;
                }
                this.setTextAndSelection(formatPhone(text), offset + start + count, v);
            }
        }
    }

    private void setTextAndSelection(String string, int selection, EditText v) {
        v.setText(string);
        v.setSelection(selection);
    }

    /**
     * 格式化手机号码
     * 去掉空格后，长度大于第一组长度且小于第二个分隔符前的位数时插入一个分隔符；
     * 长度在第二个分隔符前的位数与最大长度之间时插入两个分隔符
     *
     * @param num 手机号码
     * @return 格式化后的手机号码
     */
    private String formatPhone(String num) {
        String phone = num.replace(" ", "");
        // With format 1 and a one-space separator: up to 3 digits stay as they are, 4 to 6 digits
        // get one separator ("1381" becomes "138 1"), 7 digits up to maxLength get two ("13812345"
        // becomes "138 1234 5"), and longer input comes back without separators.
        if (phone.length() > firstGroupLength && phone.length() < secondSeparatorIndex - separatorLength) {
            phone = phone.substring(0, firstGroupLength) + separator + phone.substring(firstGroupLength, phone.length());
        } else if (phone.length() >= secondSeparatorIndex - separatorLength && phone.length() <= maxLength) {
            phone = phone.substring(0, firstGroupLength) + separator
                    + phone.substring(firstGroupLength, secondSeparatorIndex - separatorLength) + separator
                    + phone.substring(secondSeparatorIndex - separatorLength, phone.length());
        }
        return phone;
    }
}
