/*
 * Builds the app's dialogs through Builder. The setters only record values, and create turns them
 * into a new dialog. Its content is either a given layout or a 280 dp column of title, message,
 * custom view and a row of buttons. Each button dismisses the dialog and then tells its listener
 * which it was, NEGATIVE or POSITIVE. show is create followed by show, and every call makes a
 * fresh dialog from the same recorded values.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.stock.R;

/** The app's dialog: a title, a message with an optional icon or a view of its own, and buttons. */
public class DialogHelper extends Dialog {

    /**
     * Receives NEGATIVE or POSITIVE after the dialog has already been dismissed.
     */
    public interface ButtonListener {
        void onClick(int which);
    }

    public static final int NEGATIVE = 0;
    public static final int POSITIVE = 1;

    /**
     * Private, so dialogs come only from Builder.
     */
    private DialogHelper(Context context) {
        super(context, R.style.DialogStyle);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        /**
         * 0 means no icon above the message.
         */
        private int iconRes;
        private View view;
        /**
         * When non-zero, this layout replaces every other part of the dialog.
         */
        private int layoutRes;
        private boolean cancelable = true;
        /**
         * A text resource of 0 leaves the negative button out; positiveText works the same way.
         */
        private int negativeText;
        private ButtonListener negativeListener;
        private int positiveText;
        private ButtonListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            title = context.getString(titleRes);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageRes) {
            return setMessage(context.getString(messageRes));
        }

        /**
         * Sets both. The plain setMessage overloads leave any icon set earlier in place.
         */
        public Builder setMessage(CharSequence message, int iconRes) {
            this.iconRes = iconRes;
            return setMessage(message);
        }

        public Builder setMessage(int messageRes, int iconRes) {
            return setMessage(context.getString(messageRes), iconRes);
        }

        public Builder setTitleAndMessage(int titleRes, int messageRes) {
            return setTitle(titleRes).setMessage(messageRes);
        }

        /**
         * Takes the strings as given, where the int overload reads them from resources.
         */
        public Builder setTitleAndMessage(String title, String message) {
            this.title = title;
            return setMessage(message);
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setContentView(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setNegativeButton(int textRes, ButtonListener listener) {
            negativeText = textRes;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textRes, ButtonListener listener) {
            positiveText = textRes;
            positiveListener = listener;
            return this;
        }

        public DialogHelper create() {
            final DialogHelper dialog = new DialogHelper(context);
            dialog.setCancelable(cancelable);
            // A layout resource wins: title, message, view and buttons are ignored and no click
            // handling is wired, so nothing set in this builder closes the dialog.
            if (layoutRes != 0) {
                dialog.setContentView(layoutRes);
                return dialog;
            }
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundResource(R.drawable.dialog_bg);
            // 16 dp of padding on every side, converted for the screen's density.
            int padding = dip(16);
            root.setPadding(padding, padding, padding, padding);
            if (title != null) {
                TextView titleText = text(title, 17, R.color.text_color_main);
                titleText.setId(R.id.dialog_title);
                root.addView(titleText);
            }
            if (message != null) {
                TextView messageText = text(message, 15, R.color.text_color_main);
                messageText.setId(R.id.dialog_message);
                // The icon goes above the text; with iconRes 0 no drawable is drawn.
                messageText.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
                messageText.setCompoundDrawablePadding(dip(8));
                messageText.setPadding(0, dip(12), 0, dip(12));
                root.addView(messageText);
            }
            if (view != null) {
                root.addView(view);
            }
            // The button row is added even when both buttons are absent, leaving it empty.
            LinearLayout buttons = new LinearLayout(context);
            if (negativeText != 0) {
                // Zero width with equal weight splits the row in half when both buttons are
                // present, or gives one button the whole row.
                buttons.addView(button(dialog, R.id.dialog_negative, negativeText, negativeListener, NEGATIVE),
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            if (positiveText != 0) {
                buttons.addView(button(dialog, R.id.dialog_positive, positiveText, positiveListener, POSITIVE),
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(buttons);
            // The content is 280 dp wide, for example 420 pixels at density 1.5, and as tall as
            // its children.
            dialog.setContentView(root, new LinearLayout.LayoutParams(dip(280), LinearLayout.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        public DialogHelper show() {
            DialogHelper dialog = create();
            dialog.show();
            return dialog;
        }

        private TextView text(CharSequence value, int sp, int colorRes) {
            TextView text = new TextView(context);
            text.setText(value);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            text.setTextColor(context.getResources().getColor(colorRes));
            return text;
        }

        private Button button(final DialogHelper dialog, int id, int textRes, final ButtonListener listener,
                final int which) {
            Button button = new Button(context);
            button.setId(id);
            button.setText(textRes);
            button.setTextColor(context.getResources().getColor(R.color.text_color_dialog_btn));
            button.setBackgroundResource(R.drawable.dialog_button_bg);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because the dialog is dismissed first, the listener runs with it already
                    // closed and may open another.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(which);
                    }
                }
            });
            return button;
        }

        private int dip(float value) {
            // The cast truncates the pixel value: 16 dp at density 1.33 is 21.28 and becomes 21.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
