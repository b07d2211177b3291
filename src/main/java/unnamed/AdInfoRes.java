/*
 * Holds the ad id, connect string and state from a GET_AD_INFO reply, and sends that request with
 * no request body.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

public class AdInfoRes extends BaseRes
{

    public String ad_id;

    public String ad_connect;

    public int state;

    public static void requestAdInfo(NetworkProxy.ResultHandler handle)
    {

        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.GET_AD_INFO, null, AdInfoRes.class, 0, false);
    }
}
