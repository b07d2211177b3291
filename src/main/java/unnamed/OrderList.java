/*
 * Fetches current price, previous close and profit for several orders in one call. productProfit
 * sends the ids in ProfitParams to PRODUCT_PROFIT, and each OrderRecord in records carries one
 * order's figures, keyed by its id.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

/** The live figures of held orders: current price and profit by order id. */
public class OrderList extends BaseRes {
    public static class ProfitParams implements Serializable {
        /** Order ids joined by ",". */
        public String p_id_arr;
    }

    public static class OrderRecord implements Serializable {
        public int id;
        public int state;
        public float cur_price;
        public float y_close;
        public float profit;
        public float profit_rate;
        public float buy_deal_price_avg;
        public float sell_deal_price_avg;
    }

    public ArrayList<OrderRecord> records;

    public static void productProfit(ProfitParams req, NetworkProxy.ResultHandler handle, int requestCode) {
        // Goes through requestWithoutCache, and PRODUCT_PROFIT is also marked not cacheable in
        // RequestType.
        new NetworkProxy(handle).requestWithoutCache(RequestType.PRODUCT_PROFIT, req, OrderList.class, requestCode, false);
    }
}
