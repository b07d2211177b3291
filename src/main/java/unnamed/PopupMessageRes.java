/*
 * Requests a popup message with no body under MSG_POPUP_MESSAGE; the reply gives a popup flag, the
 * message text, its title and a numeric id.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

public class PopupMessageRes extends BaseRes
{

    public int popup;
    public String message;
    public String message_title;
    public int id;

    public static void requestPopupMessage(NetworkProxy.ResultHandler handle)
    {

        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.MSG_POPUP_MESSAGE, null, PopupMessageRes.class, 0, true);
    }
}
