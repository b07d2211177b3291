/*
 * A custom keyboard that keeps its own typed string and reports it through OnKeyboardListener
 * instead of writing into a text field. onFinishInflate looks up the digit and letter panels,
 * sizes the digit panel to the letter panel's measured height, and routes every key to onClick.
 * onClick appends a key's label, trims the last character, asks the listener to hide, or swaps
 * which panel is visible. After each edit the listener gets the whole string, while setText seeds
 * the buffer without any callback.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvevan.stock.R;

public class KeyboardView extends LinearLayout implements View.OnClickListener {

    /**
     * Optional; every callback site checks it for null, so keys still edit the buffer before a
     * listener is set.
     */
    private OnKeyboardListener keyboardListener;
    /**
     * The buffer shared by all key handlers; it starts empty and must not be set to null, since
     * onClick reads its length.
     */
    private String text = "";

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        // One handler serves all keys: the view id picks the action, and ids not listed here do
        // nothing.
        switch (v.getId()) {
            case R.id.btn_key_1:
            case R.id.btn_key_2:
            case R.id.btn_key_3:
            case R.id.btn_key_4:
            case R.id.btn_key_5:
            case R.id.btn_key_6:
            case R.id.btn_key_7:
            case R.id.btn_key_8:
            case R.id.btn_key_9:
            case R.id.btn_key_0:
            case R.id.btn_key_000:
            case R.id.btn_key_300:
            case R.id.btn_key_600:
                // The key's label, not its id, is appended, so a multi-character key such as the
                // 000 key adds several characters in one press.
                Button digitButton = (Button) v;
                // The limit is checked before appending, so at length 6 a three-character key
                // yields 9 characters, while at length 7 the press is dropped and no callback
                // fires.
                if (text.length() < 7) {
                    text += digitButton.getText().toString();
                    if (keyboardListener != null) {
                        keyboardListener.onTextChanged(text);
                    }
                }

                break;
            case R.id.btn_del_abc:
            case R.id.btn_key_del:
                // Removes one character per press; an empty or one-character buffer becomes empty,
                // and the listener is told even when nothing changed.
                if (text.length() > 1) {
                    text = text.substring(0, text.length() - 1);
                } else {
                    text = "";
                }
                if (keyboardListener != null) {
                    keyboardListener.onTextChanged(text);
                }
                break;
            case R.id.btn_hide_abc:
            case R.id.btn_key_hide:
                // Hiding is left to the listener, which receives the pressed button.
                if (keyboardListener != null) {
                    keyboardListener.onHide(v);
                }
                break;
            case R.id.btn_key_123:
                // Both panel fields are set in onFinishInflate, so switching relies on inflation
                // having finished; GONE lets the hidden panel take no space.
                numberLayout.setVisibility(View.VISIBLE);
                letterLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_key_abc:
                numberLayout.setVisibility(View.GONE);
                letterLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_key_q:
            case R.id.btn_key_w:
            case R.id.btn_key_e:
            case R.id.btn_key_r:
            case R.id.btn_key_t:
            case R.id.btn_key_y:
            case R.id.btn_key_u:
            case R.id.btn_key_i:
            case R.id.btn_key_o:
            case R.id.btn_key_p:
            case R.id.btn_key_a:
            case R.id.btn_key_s:
            case R.id.btn_key_d:
            case R.id.btn_key_f:
            case R.id.btn_key_g:
            case R.id.btn_key_h:
            case R.id.btn_key_j:
            case R.id.btn_key_k:
            case R.id.btn_key_l:
            case R.id.btn_key_z:
            case R.id.btn_key_x:
            case R.id.btn_key_c:
            case R.id.btn_key_v:
            case R.id.btn_key_b:
            case R.id.btn_key_n:
            case R.id.btn_key_m:
                // Letters share the digits' 7-character limit and the same buffer, so letters and
                // digits build one mixed string.
                Button letterButton = (Button) v;
                if (text.length() < 7) {
                    text += letterButton.getText().toString();
                    if (keyboardListener != null) {
                        keyboardListener.onTextChanged(text);
                    }
                }
                break;

        }
    }

    private View numberLayout;
    private View letterLayout;

    @Override
    protected void onFinishInflate() {
        // Both panels are children of this view in the inflated layout and are looked up only
        // once, here.
        numberLayout = findViewById(R.id.ll_keyboard_123);
        letterLayout = findViewById(R.id.ll_keyboard_abc);

        //数字键盘的高度与字母键盘的测量高度一致
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        letterLayout.measure(w, h);

        int keyboardHeight = letterLayout.getMeasuredHeight();

        // Giving the digit panel that fixed height keeps the keyboard the same height when
        // toggling panels; LayoutParams here resolves to LinearLayout's.
        numberLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight));

        //数字键盘
        findViewById(R.id.btn_key_1).setOnClickListener(this);
        findViewById(R.id.btn_key_2).setOnClickListener(this);
        findViewById(R.id.btn_key_3).setOnClickListener(this);
        findViewById(R.id.btn_key_4).setOnClickListener(this);
        findViewById(R.id.btn_key_5).setOnClickListener(this);
        findViewById(R.id.btn_key_6).setOnClickListener(this);
        findViewById(R.id.btn_key_7).setOnClickListener(this);
        findViewById(R.id.btn_key_8).setOnClickListener(this);
        findViewById(R.id.btn_key_9).setOnClickListener(this);
        findViewById(R.id.btn_key_0).setOnClickListener(this);
        findViewById(R.id.btn_key_000).setOnClickListener(this);
        findViewById(R.id.btn_key_300).setOnClickListener(this);
        findViewById(R.id.btn_key_600).setOnClickListener(this);
        findViewById(R.id.btn_key_del).setOnClickListener(this);
        findViewById(R.id.btn_key_hide).setOnClickListener(this);
        findViewById(R.id.btn_key_abc).setOnClickListener(this);
        //字母键盘
        findViewById(R.id.btn_key_q).setOnClickListener(this);
        findViewById(R.id.btn_key_w).setOnClickListener(this);
        findViewById(R.id.btn_key_e).setOnClickListener(this);
        findViewById(R.id.btn_key_r).setOnClickListener(this);
        findViewById(R.id.btn_key_t).setOnClickListener(this);
        findViewById(R.id.btn_key_y).setOnClickListener(this);
        findViewById(R.id.btn_key_u).setOnClickListener(this);
        findViewById(R.id.btn_key_i).setOnClickListener(this);
        findViewById(R.id.btn_key_o).setOnClickListener(this);
        findViewById(R.id.btn_key_p).setOnClickListener(this);
        findViewById(R.id.btn_key_a).setOnClickListener(this);
        findViewById(R.id.btn_key_s).setOnClickListener(this);
        findViewById(R.id.btn_key_d).setOnClickListener(this);
        findViewById(R.id.btn_key_f).setOnClickListener(this);
        findViewById(R.id.btn_key_g).setOnClickListener(this);
        findViewById(R.id.btn_key_h).setOnClickListener(this);
        findViewById(R.id.btn_key_j).setOnClickListener(this);
        findViewById(R.id.btn_key_k).setOnClickListener(this);
        findViewById(R.id.btn_key_l).setOnClickListener(this);
        findViewById(R.id.btn_key_z).setOnClickListener(this);
        findViewById(R.id.btn_key_x).setOnClickListener(this);
        findViewById(R.id.btn_key_c).setOnClickListener(this);
        findViewById(R.id.btn_key_v).setOnClickListener(this);
        findViewById(R.id.btn_key_b).setOnClickListener(this);
        findViewById(R.id.btn_key_n).setOnClickListener(this);
        findViewById(R.id.btn_key_m).setOnClickListener(this);
        //按钮
        findViewById(R.id.btn_hide_abc).setOnClickListener(this);
        findViewById(R.id.btn_del_abc).setOnClickListener(this);
        findViewById(R.id.btn_key_123).setOnClickListener(this);

    }


    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.keyboardListener = listener;

    }

    /**
     * Replaces the buffer without calling onTextChanged; the string must be non-null, because the
     * next key press reads its length.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * onTextChanged receives the whole current text after each change, not just the key pressed.
     */
    public interface OnKeyboardListener {
        void onTextChanged(String text);

        void onHide(View v);
    }
}
