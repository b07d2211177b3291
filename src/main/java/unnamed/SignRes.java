/*
 * Sends an id as a PROTOCOL_SIGN request and reads the reply's result string into SignRes, with
 * the proxy's final flag set to true.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

public class SignRes extends BaseRes
{

    public String result;

    public static class SignReq implements Serializable
    {

        public String id;
    }

    public static void requestSign(SignReq req, NetworkProxy.ResultHandler handle)
    {

        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.PROTOCOL_SIGN, req, SignRes.class, 0, true);
    }
}
