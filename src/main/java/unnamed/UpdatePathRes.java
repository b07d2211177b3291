/*
 * Sends a name as an UPDATE_PATH_GET request and reads one UpdatePathInfo, with a flag, a version
 * string and a URL, into res_data.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

public class UpdatePathRes extends BaseRes
{

    public static class UpdatePathInfo implements Serializable
    {

        public int flag;
        public String version;
        public String url;
    }

    public static class UpdatePathReq implements Serializable
    {

        public String name;
    }

    public UpdatePathInfo res_data;

    public static void requestUpdatePath(UpdatePathReq req, NetworkProxy.ResultHandler handle)
    {

        // Passes 5 in the same constructor slot that UserInfoRes fills with its retryCount
        // parameter.
        NetworkProxy proxy = new NetworkProxy(handle, 5);
        proxy.requestWithClass(RequestType.UPDATE_PATH_GET, req, UpdatePathRes.class, 0, true);
    }
}
