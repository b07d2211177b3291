/*
 * Builds a bar with a centered single-line title and a back button on the left. Both start hidden
 * or empty through reset. Screens set the title and show the back button as needed. Only the back
 * button has a click listener, so the listener only ever receives onLeftClick.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvevan.stock.R;

/** The title bar every screen draws: a back button on the left, the title in the middle. */
public class CTitleBar extends FrameLayout implements View.OnClickListener {

    public interface OnTitleBarListener {
        void onLeftClick(View view);

        void onRightClick(View view);
    }

    private final TextView backButton;
    private final TextView titleText;
    private OnTitleBarListener listener;

    public CTitleBar(Context context) {
        this(context, null);
    }

    public CTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());

        titleText = new TextView(context);
        titleText.setTextColor(getResources().getColor(R.color.title_bar_text));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setSingleLine(true);
        // The title is centered across the full width of the bar, not just the space beside the
        // back button.
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        backButton = new TextView(context);
        backButton.setId(R.id.title_back);
        backButton.setText(R.string.title_back);
        backButton.setTextColor(getResources().getColor(R.color.title_bar_text));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        backButton.setGravity(Gravity.CENTER_VERTICAL);
        backButton.setPadding(padding, 0, padding, 0);
        backButton.setOnClickListener(this);
        // The back button is added after the title, so it sits on top wherever the two overlap.
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        // The constructor calls reset, so every bar starts with no back button and an empty title.
        reset();
    }

    public void setOnTitleBarClickListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void showBackButton() {
        backButton.setVisibility(VISIBLE);
    }

    /** No back button and no title: the bar of a tab's first screen. */
    public void reset() {
        backButton.setVisibility(GONE);
        titleText.setText("");
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Only the back button is wired to this class, so onRightClick is never called from
            // here.
            listener.onLeftClick(view);
        }
    }
}
