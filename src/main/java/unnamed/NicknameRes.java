/*
 * Sends a new nickname as a SET_NICKNAME request and reads the reply's result string into
 * NicknameRes, which a new NetworkProxy hands to the caller's handler.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

public class NicknameRes extends BaseRes
{

    public String result;

    public static class NicknameReq implements Serializable
    {

        public String nickname;
    }

    public static void setNickname(NicknameReq req, NetworkProxy.ResultHandler handle)
    {

        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.SET_NICKNAME, req, NicknameRes.class, 0, false);
    }
}
