/*
 * Reply with a stock's previous close, open and last price plus today's minute records. queryStock
 * requests it with GET_MINUTE, the code as name and the type string also used for K-lines, always
 * with request code 0.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.util.ArrayList;

/** Today's minute series of a stock: each record is {price, volume}. */
public class MinuteData extends BaseRes {
    public float Yclose;
    public float Open;
    public float New;
    public ArrayList<float[]> records = new ArrayList<float[]>();

    public static void queryStock(String code, NetworkProxy.ResultHandler handle) {
        QueryParams param = new QueryParams();
        param.opt = RequestType.GET_MINUTE.getOpt();
        param.name = code;
        param.type = "SDBF";
        new NetworkProxy(handle).requestWithoutCache(RequestType.GET_MINUTE, param, MinuteData.class, 0, true);
    }
}
