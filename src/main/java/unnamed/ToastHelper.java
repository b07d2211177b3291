/*
 * Keeps one reusable Toast. Calls with the same Context update the existing toast's text and
 * duration, while a different Context replaces the toast. Neither method displays it; callers must
 * call show() on the returned Toast.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.renvevan.stock.App;

public class ToastHelper
{
    private Toast toast = null;
    private Context context;
    private ToastHelper()
    {
    }

    private static ToastHelper instance = null;

    /**
     * The instance is created lazily on the first call.
     */
    public static ToastHelper getInstance()
    {
        if (instance == null)
        {
            instance = new ToastHelper();
        }

        return instance;
    }

    /**
     * Mimic the behavior of Toast.makeText(), with the exception of unified instance.
     */
    public Toast showToast(Context context, String text, int duration)
    {
        // Contexts are compared by identity, so an equal but distinct Context object still creates
        // a new toast.
        if (toast != null && this.context == context)
        {
            toast.setDuration(duration);
            toast.setText(text);
        }
        else
        {
            toast = Toast.makeText(context, text, duration);
            this.context = context;
        }

        return toast;
    }

    public Toast showBottomToast(Context context, String s, int duration)
    {
        toast = showToast(context, s, duration);
        if (toast != null)
        {
            // This gravity stays on the shared toast, so later showToast calls with the same
            // context keep the bottom position, offset 60 dp converted to pixels.
            toast.setGravity(Gravity.BOTTOM, 0, App.getInstance().dipToPx(60.0F));
        }
        return toast;
    }
}
