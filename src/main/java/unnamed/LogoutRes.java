/*
 * Sends a LOGOUT request whose LogoutReq body has no fields; the reply is read into LogoutRes,
 * which adds nothing to BaseRes.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

public class LogoutRes extends BaseRes
{

    public static class LogoutReq implements Serializable
    {
    }

    public static void logout(LogoutReq req, NetworkProxy.ResultHandler handle)
    {

        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.LOGOUT, req, LogoutRes.class, 0, false);
    }
}
