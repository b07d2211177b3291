/*
 * Fetches quotes through GET_HQ and receives one Quote per code in records, with the last price in
 * New and the previous close in YClose.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

/** The last price and previous close of each code asked for. */
public class QuoteResponse extends BaseRes {
    public static class Quote implements Serializable {
        public String stockcode;
        public float New;
        public float YClose;
    }

    public ArrayList<Quote> records;

    /** codes: stock or index codes joined by ";". */
    public static void requestQuotes(String codes, NetworkProxy.ResultHandler handle) {
        QueryParams param = new QueryParams();
        // opt repeats the operation name that also ends the address.
        param.opt = RequestType.GET_HQ.getOpt();
        param.name = codes;
        // Request code 0, no cache, and GET_HQ is also marked not cacheable.
        new NetworkProxy(handle).requestWithoutCache(RequestType.GET_HQ, param, QuoteResponse.class, 0, false);
    }
}
