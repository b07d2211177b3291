/*
 * Builds a check box and a text label side by side in code and forwards only the box's check
 * changes to one listener. The label's click is set separately through setLabel, so tapping the
 * label does not toggle the box.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.stock.R;

/** A check box with a label beside it; the label has a click of its own. */
public class CCheckBox extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    public interface OnCheckListener {
        void onCheckedChanged(boolean isChecked);
    }

    private final CheckBox box;
    private final TextView label;
    private OnCheckListener listener;

    public CCheckBox(Context context) {
        this(context, null);
    }

    public CCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        box = new CheckBox(context);
        // Fixed ids let layouts and tests find the box and the label inside this view.
        box.setId(R.id.cb_check);
        box.setOnCheckedChangeListener(this);
        addView(box);
        label = new TextView(context);
        label.setId(R.id.cb_label);
        label.setTextColor(getResources().getColor(R.color.color_3179ff));
        addView(label);
    }

    /**
     * The label click replaces any earlier one, and a null listener removes it.
     */
    public void setLabel(String text, View.OnClickListener onLabelClick) {
        label.setText(text);
        label.setOnClickListener(onLabelClick);
    }

    public void setCheckListener(OnCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes are forwarded only when a listener is set, and a later set replaces the earlier
        // listener.
        if (listener != null) {
            listener.onCheckedChanged(isChecked);
        }
    }
}
