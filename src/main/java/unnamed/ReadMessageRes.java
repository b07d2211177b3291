/*
 * Marks a message as read by sending its msg_id as an MSG_READ_MSG request; the reply is read into
 * ReadMessageRes.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

public class ReadMessageRes extends BaseRes
{

    public static class ReadMessageReq implements Serializable
    {

        public int msg_id;
    }

    public static void markMessageRead(ReadMessageReq req, NetworkProxy.ResultHandler handle)
    {

        // Uses request code 0; the other overload lets callers pass their own code to the proxy.
        markMessageRead(req, handle, 0);
    }

    public static void markMessageRead(ReadMessageReq req, NetworkProxy.ResultHandler handle, int requestCode)
    {

        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.MSG_READ_MSG, req, ReadMessageRes.class, requestCode, false);
    }

}
