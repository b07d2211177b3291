/*
 * Requests a long time value with no body under GET_TIME; the one-argument form passes request
 * code 0, and the other lets the caller choose it.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

public class TimeRes extends BaseRes
{

    public long time;

    public static void requestTime(NetworkProxy.ResultHandler handle)
    {

        requestTime(handle, 0);
    }

    public static void requestTime(NetworkProxy.ResultHandler handle, int requestCode)
    {

        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.GET_TIME, null, TimeRes.class, requestCode, true);
    }

}
