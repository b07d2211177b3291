/*
 * Requests a user's profile under USER_INFO by uid. It reads the uid, bound mobile, nickname,
 * product username, picture, nicknm_status and bind_cpb_tblid into UserInfoRes. The request
 * carries uid as a long, while the reply holds it as a string.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

public class UserInfoRes extends BaseRes
{

    public static class UserInfoReq implements Serializable
    {

        public long uid;
    }

    public String uid;

    public String bind_mobile;

    public String nick_name;

    public String prod_username;

    public String pic;

    public int nicknm_status;

    public int bind_cpb_tblid;

    /**
     * Tries the request up to retryCount times.
     */
    public static void requestUserInfo(UserInfoReq req, NetworkProxy.ResultHandler handle, int retryCount)
    {
        NetworkProxy proxy = new NetworkProxy(handle, retryCount);
        proxy.requestWithClass(RequestType.USER_INFO, req, UserInfoRes.class, 0, false);
    }

    /**
     * Uses the proxy's one-argument constructor and passes true as the final flag, where the retry
     * overload passes false.
     */
    public static void requestUserInfo(UserInfoReq req, NetworkProxy.ResultHandler handle)
    {
        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.USER_INFO, req, UserInfoRes.class, 0, true);
    }

}
