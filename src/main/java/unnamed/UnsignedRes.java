/*
 * Sends a product type and a user type as a PROTOCOL_UNSIGNED request and reads a list of name and
 * id items into res_data.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

public class UnsignedRes extends BaseRes
{

    public static class UnsignedReq implements Serializable
    {

        public int prd_type;
        public int user_type;
    }

    public static class UnsignedItem extends NamedItem
    {

    }

    public ArrayList<UnsignedItem> res_data;

    public static void requestUnsigned(UnsignedReq req, NetworkProxy.ResultHandler handle)
    {

        // Uses request code 0; the three-argument overload passes a caller-chosen code through to
        // the proxy.
        requestUnsigned(req, handle, 0);
    }

    public static void requestUnsigned(UnsignedReq req, NetworkProxy.ResultHandler handle, int requestCode)
    {

        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.PROTOCOL_UNSIGNED, req, UnsignedRes.class, requestCode, false);
    }

}
