/*
 * Sends a PROTOCOL_CONTENT request carrying a ContentReq id, and names ContentRes, with its single
 * content string, as the class the reply is read into.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

public class ContentRes extends BaseRes
{

    public String content;

    public static void requestContent(ContentReq req, NetworkProxy.ResultHandler handle)
    {
        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.PROTOCOL_CONTENT, req, ContentRes.class, 0, false);
    }

    public static class ContentReq implements Serializable
    {

        public String id;
    }

}
