/*
 * Base of one form section. setData stores the section, rebuilds the title and optional
 * description, and then calls the subclass's buildInputs. Subclasses build with addOptions and
 * addInput, which connect every choice and keystroke to notifyChanged, so the listener can check
 * isEnabled again. section stays null until setData, so subclass reads depend on it having run.
 */
package com.renvevan.stock.ui.quota;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvevan.stock.R;

import unnamed.UserQualTempRes;

/**
 * One section of a qualification form, built from its template. isEnabled tells whether the
 * section is filled in; every change is reported to the listener.
 */
public abstract class AbsQuotaTemp extends LinearLayout {

    public interface OnChangeListener {
        /** A section changed: the form checks its inputs again. */
        void onChanged();
    }

    /**
     * Fixed at construction and only read back through getType.
     */
    private final int type;
    protected UserQualTempRes.QualSection section;
    private OnChangeListener listener;

    public AbsQuotaTemp(Context context, int type) {
        super(context);
        this.type = type;
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
    }

    public int getType() {
        return type;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void setData(UserQualTempRes.QualSection section) {
        this.section = section;
        // Clearing first stops a second setData from stacking a second copy of the section.
        removeAllViews();
        TextView title = new TextView(getContext());
        title.setText(section.title);
        title.setTextColor(getResources().getColor(R.color.text_color_main));
        addView(title);
        if (section.desc != null) {
            TextView desc = new TextView(getContext());
            desc.setText(section.desc);
            desc.setTextColor(getResources().getColor(R.color.text_color_sub));
            addView(desc);
        }
        buildInputs();
    }

    protected abstract void buildInputs();

    /** Whether the section is filled in. */
    @Override
    public abstract boolean isEnabled();

    protected void notifyChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    /** The section's options as radio buttons; the checked one's index is the tag of the group. */
    protected RadioGroup addOptions() {
        RadioGroup group = new RadioGroup(getContext());
        // A section with null items gives an empty group.
        for (int i = 0; section.items != null && i < section.items.size(); i++) {
            RadioButton option = new RadioButton(getContext());
            // Ids start at 1 and checkedItem subtracts 1, so the second option has id 2 and maps
            // back to index 1.
            option.setId(i + 1);
            option.setText(section.items.get(i).name);
            group.addView(option);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                notifyChanged();
            }
        });
        addView(group);
        return group;
    }

    protected UserQualTempRes.QualItem checkedItem(RadioGroup group) {
        // With nothing checked, RadioGroup returns -1, the index becomes -2, and the result is
        // null.
        int index = group.getCheckedRadioButtonId() - 1;
        return index >= 0 && section.items != null && index < section.items.size() ? section.items.get(index) : null;
    }

    protected EditText addInput(String hint, boolean number) {
        EditText input = new EditText(getContext());
        input.setHint(hint);
        input.setSingleLine(true);
        if (number) {
            // The number flag limits the keyboard to digits.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Notifies on every keystroke, not only when editing ends.
                notifyChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(input);
        return input;
    }

    protected static String textOf(EditText input) {
        // A null input reads as empty, and surrounding spaces are trimmed.
        return input == null ? "" : input.getText().toString().trim();
    }
}
