/*
 * Reply holding a stock's K-line records, each with date, time, the bar's prices, previous close
 * and volume. queryKline asks for them with GET_K, the stock code as name and the same type string
 * that MinuteData uses, and passes the caller's request code through.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

/** K-line bars of a stock, newest first. */
public class KlineData extends BaseRes {
    public static class StockKLineRecord implements Serializable {
        public String date;
        public String time;
        public float Open;
        public float High;
        public float Low;
        public float New;
        public float YClose;
        public long Volume;
    }

    /**
     * Starts empty rather than null.
     */
    public ArrayList<StockKLineRecord> records = new ArrayList<StockKLineRecord>();

    /** Day bars; the request code comes back with the result (1: an update, 2: a full load). */
    public static void queryKline(String code, NetworkProxy.ResultHandler handle, int requestCode) {
        QueryParams param = new QueryParams();
        param.opt = RequestType.GET_K.getOpt();
        param.name = code;
        param.type = "SDBF";
        new NetworkProxy(handle).requestWithoutCache(RequestType.GET_K, param, KlineData.class, requestCode, true);
    }
}
