/*
 * Holds the answer of PRODUCT_ORDER_DETAILS for one order: its identity and state, the buy and
 * sell sides with amounts, average prices, funds and times, its stop levels, and the investing
 * account. request() sends a DetailRequest through NetworkProxy.requestWithClass, and the parsed
 * object reaches the handler.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

/** One order of a strategy product, from buy to settlement. */
public class ProductOrderDetail extends BaseRes {
    public static class DetailRequest implements Serializable {
        public int p_id;
        public String p_type;
    }

    public int id;
    public String pno;
    public String code;
    public String stock_name;
    public int state;
    public String state_name;
    public int sub_type;
    public int dissent_flag;
    public int amount;
    public float fund;
    public float profit;
    public float buy_amount_float;
    public float buy_deal_price_avg;
    public float buy_fund;
    public long buy_execute_time;
    public long buy_deal_time;
    public float sell_amount_float;
    public float sell_deal_price_avg;
    public float sell_fund;
    public long sell_execute_time;
    public long sell_deal_time;
    public float stop_loss_point;
    public float stop_profit_point;
    public float stop_lose_price;
    public float stop_win_price;
    public long create_time;
    public long end_time;
    public String invest_account;
    public String invester_name;

    public static void request(DetailRequest req, NetworkProxy.ResultHandler handle) {
        // The request code is always 0, so a caller can't tell two detail answers apart by code.
        new NetworkProxy(handle).requestWithClass(RequestType.PRODUCT_ORDER_DETAILS, req, ProductOrderDetail.class, 0,
                true);
    }
}
