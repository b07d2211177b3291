/*
 * Posts a device id and a numeric device type as a USER_DEVICE request; the reply is read into
 * DeviceRes, which adds no fields of its own to BaseRes.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

public class DeviceRes extends BaseRes
{

    public static class DeviceReq implements Serializable
    {

        public String dev_id;
        public int dev_type;
    }

    public static void postUserDevice(DeviceReq req, NetworkProxy.ResultHandler handle)
    {
        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.USER_DEVICE, req, DeviceRes.class, 0, false);
    }

}
