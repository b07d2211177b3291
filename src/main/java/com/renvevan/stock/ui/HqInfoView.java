/*
 * Shows one stock's quote and polls for new ones. startTimer asks at once, and each RepeatTimer
 * tick asks again. Every answer comes back through onResult, which redraws through setHandicap and
 * then passes the same answer on to callBack. A stock has to be set first, because requestHqInfo
 * does nothing without one. stopTimer ends the ticks.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.mode.BaseRes;

import unnamed.ErrorCode;
import unnamed.Handicap;
import unnamed.NetworkProxy;
import unnamed.NumberFormatter;
import unnamed.RepeatTimer;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.Stock;

/**
 * A stock's name, code, last price and change, refreshed from GET_HANDICAP every few seconds
 * while its timer runs. Each answer is also handed to the callback, if one is set.
 */
public class HqInfoView extends LinearLayout implements NetworkProxy.ResultHandler, RepeatTimer.RepeatCallback {
    private static final int REFRESH_SECONDS = 5;

    private final TextView nameText;
    private final TextView typeText;
    private final TextView priceText;
    private final TextView changeText;
    /**
     * Calls onTick on this view; in this class it is switched on only by startTimer and off only
     * by stopTimer.
     */
    private final RepeatTimer timer = new RepeatTimer(this, REFRESH_SECONDS);
    private Stock stock;
    /**
     * The last answer shown, or null. It is kept even when it has no price, so getHqInfo can
     * return a quote that is shown as dashes.
     */
    private Handicap hqInfo;
    /**
     * Receives every answer, including failures and null ones, after this view has handled it.
     */
    private NetworkProxy.ResultHandler callBack;

    public HqInfoView(Context context) {
        this(context, null);
    }

    public HqInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        nameText = text(16, R.color.text_color_main);
        typeText = text(12, R.color.color_3179ff);
        priceText = text(18, R.color.text_color_main);
        changeText = text(14, R.color.text_color_main);
        // Only the name has a weight, so it takes the leftover width and pushes the other three
        // texts to the right.
        addView(nameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(typeText);
        addView(priceText);
        addView(changeText);
        // Price and change show dashes until the first answer arrives.
        clearQuote();
    }

    private TextView text(int sp, int colorRes) {
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(getResources().getColor(colorRes));
        // The 16 right padding is in raw pixels, not dp.
        text.setPadding(0, 0, 16, 0);
        return text;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
        // stock must not be null, because its name and code are read at once.
        nameText.setText(stock.getName() + " " + stock.getCode());
    }

    /** The trade type of the strategy: 0 is T+1, 5 is T+5. */
    public void setType(int subType) {
        // Any value other than 5 shows the T+1 label.
        typeText.setText(subType == 5 ? R.string.trade_type_t5 : R.string.trade_type_t1);
        setTypeVisible(true);
    }

    public void setTypeVisible(boolean visible) {
        typeText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCallBack(NetworkProxy.ResultHandler callBack) {
        this.callBack = callBack;
    }

    public Handicap getHqInfo() {
        return hqInfo;
    }

    /**
     * The stock and handicap are stored before the price check, so an answer with no price still
     * updates the name and what getHqInfo returns.
     */
    public void setHandicap(Stock stock, Handicap handicap) {
        setStock(stock);
        hqInfo = handicap;
        // Written as !(New > 0) so that a price of zero, a negative price or NaN all show dashes.
        if (handicap == null || !(handicap.New > 0)) {
            clearQuote();
            return;
        }
        // New 10.5 and YClose 10 give a change of 0.5 and a ratio of 0.05; a YClose of 0 gives a
        // ratio of 0, which avoids dividing by zero.
        float change = handicap.New - handicap.YClose;
        int color = ResUtil.colorForChange(change);
        priceText.setText(NumberFormatter.formatTwoDecimals(handicap.New));
        priceText.setTextColor(color);
        changeText.setText(NumberFormatter.formatSigned(change) + " "
                + NumberFormatter.formatSignedPercent(handicap.YClose > 0 ? change / handicap.YClose : 0));
        changeText.setTextColor(color);
    }

    /** Shows "--" until the next answer. */
    public void clearQuote() {
        priceText.setText(R.string.default_value);
        changeText.setText(R.string.default_value);
    }

    public void requestHqInfo() {
        if (stock != null) {
            // The answer is delivered to onResult in this view.
            Handicap.requestHandicap(stock.getCode(), this);
        }
    }

    public void startTimer() {
        // Asks at once, so the first quote does not wait a full interval for the first tick.
        requestHqInfo();
        timer.setRunning(true);
    }

    public void stopTimer() {
        timer.setRunning(false);
    }

    @Override
    public void onTick(int tag) {
        requestHqInfo();
    }

    @Override
    public void onResult(RequestType requestType, BaseRes response, int requestCode) {
        // Only successful answers redraw, and the response is then treated as a Handicap. Answers
        // that arrive after the stock was cleared are not drawn.
        if (response != null && response.error_code == ErrorCode.SUCCESS.getValue() && stock != null) {
            setHandicap(stock, (Handicap) response);
        }
        if (callBack != null) {
            callBack.onResult(requestType, response, requestCode);
        }
    }
}
