/*
 * Requests the trade state with no body under GET_TRADE_STATE, passing the caller's request code,
 * and reads a state and an ad id.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

public class TradeStateRes extends BaseRes
{

    public String state;
    public String ad_id;

    public static void requestTradeState(NetworkProxy.ResultHandler handle, int requestCode)
    {

        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.GET_TRADE_STATE, null, TradeStateRes.class, requestCode, false);
    }
}
