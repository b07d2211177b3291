/*
 * Requests the register state with no body under GET_REGISTER_STATE and reads an ad id and a state
 * string from the reply.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

public class RegisterStateRes extends BaseRes
{

    public String ad_id;

    public String state;

    public static void requestRegisterState(NetworkProxy.ResultHandler handle)
    {

        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.GET_REGISTER_STATE, null, RegisterStateRes.class, 0, false);
    }
}
