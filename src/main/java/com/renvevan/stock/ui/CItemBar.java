/*
 * Builds a tappable settings row in code from custom XML attributes: an optional icon and a title
 * on the left, then content text, then a detail arrow. The constructor reads every attribute from
 * one TypedArray before recycling it. A click anywhere on the row reports the row itself to the
 * listener, so one listener can tell many rows apart. Callers can change the content text and the
 * arrow's visibility later.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.stock.R;

import unnamed.StyleAttrs;

/** A settings row: icon and title on the left, content text and a detail arrow on the right. */
public class CItemBar extends LinearLayout implements View.OnClickListener {

    public interface OnItemBarClickListener {
        void onItemBarClick(CItemBar itemBar);
    }

    private final TextView titleText;
    private final TextView contentText;
    private final TextView detailArrow;
    private OnItemBarClickListener listener;

    public CItemBar(Context context) {
        this(context, null);
    }

    public CItemBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.item_bar_bg);
        // The same padding goes on all four sides, at 14 dp converted to pixels.
        int padding = dip(14);
        setPadding(padding, padding, padding, padding);

        // The TypedArray must be recycled after its last use. That is why setShowDetail reads from
        // it before the recycle call below.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.Attr.CItemBar);
        titleText = new TextView(context);
        titleText.setText(a.getString(StyleAttrs.Attr.CItemBar_itemTitleText));
        titleText.setTextColor(a.getColor(StyleAttrs.Attr.CItemBar_itemTitleTextColor,
                getResources().getColor(R.color.text_color_main)));
        // An icon id of 0 means no left drawable is shown.
        titleText.setCompoundDrawablesWithIntrinsicBounds(a.getResourceId(StyleAttrs.Attr.CItemBar_itemTitleImage, 0),
                0, 0, 0);
        titleText.setCompoundDrawablePadding(dip(8));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // A width of 0 with weight 1 lets the title take all the space left over, which pushes the
        // content and the arrow to the right edge.
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        contentText = new TextView(context);
        contentText.setText(a.getString(StyleAttrs.Attr.CItemBar_itemContentText));
        contentText.setTextColor(a.getColor(StyleAttrs.Attr.CItemBar_itemContentTextColor,
                getResources().getColor(R.color.text_color_sub)));
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(contentText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        detailArrow = new TextView(context);
        detailArrow.setText(R.string.item_detail_arrow);
        detailArrow.setTextColor(getResources().getColor(R.color.text_color_info));
        detailArrow.setPadding(dip(8), 0, 0, 0);
        addView(detailArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The arrow shows unless the attribute turns it off.
        setShowDetail(a.getBoolean(StyleAttrs.Attr.CItemBar_itemShowDetail, true));
        a.recycle();
        // The whole row is the click target, so the TextViews need no listeners of their own.
        setOnClickListener(this);
    }

    private int dip(float value) {
        // The cast truncates. For example, 14 dp at a density of 2.625 gives 36.75, which becomes
        // 36 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnItemBarClickListener(OnItemBarClickListener listener) {
        this.listener = listener;
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    public void setShowDetail(boolean show) {
        detailArrow.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onItemBarClick(this);
        }
    }
}
