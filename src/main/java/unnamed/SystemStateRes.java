/*
 * Requests the system state with no body under GET_SYSTEM_STATE and reads an ad id, a state and an
 * ad connect string from the reply.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

public class SystemStateRes extends BaseRes
{

    public String ad_id;

    public String state;

    public String ad_connect;

    public static void requestSystemState(NetworkProxy.ResultHandler handle)
    {

        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.GET_SYSTEM_STATE, null, SystemStateRes.class, 0, false);
    }
}
