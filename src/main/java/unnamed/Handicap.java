/*
 * Reply holding one stock's last and previous close prices and five buy and five sell levels with
 * their volumes; the public field names are those of the JSON. requestHandicap sends the
 * GET_HANDICAP option with the stock code as name and hands the caller's handler and this class to
 * a new NetworkProxy.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

/** One stock's handicap: last price, previous close, the highest buy price and the five levels. */
public class Handicap extends BaseRes {
    public String stockcode;
    public float New;
    public float YClose;
    public float price_max;
    public float Buy1, Buy2, Buy3, Buy4, Buy5;
    public long BuyVol1, BuyVol2, BuyVol3, BuyVol4, BuyVol5;
    public float Sell1, Sell2, Sell3, Sell4, Sell5;
    public long SellVol1, SellVol2, SellVol3, SellVol4, SellVol5;

    public static void requestHandicap(String code, NetworkProxy.ResultHandler handle) {
        QueryParams param = new QueryParams();
        param.opt = RequestType.GET_HANDICAP.getOpt();
        param.name = code;
        // The request code here is always 0.
        new NetworkProxy(handle).requestWithoutCache(RequestType.GET_HANDICAP, param, Handicap.class, 0, false);
    }
}
