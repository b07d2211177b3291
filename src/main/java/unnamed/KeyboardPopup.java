package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/** A popup along the bottom of the screen with a layout of its own (the keyboard, the picture choice). */
public class KeyboardPopup extends PopupWindow {
    private final Context context;

    public KeyboardPopup(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setContentLayout(int layoutRes) {
        setContentView(LayoutInflater.from(context).inflate(layoutRes, null));
    }

    public View findView(int id) {
        return getContentView().findViewById(id);
    }

    /** Dims the screen behind the popup to this alpha while it shows; 1 leaves it as it is. */
    public void setBackgroundAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }
}
