package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

/**
 * 当前产品简单买入
 * 
 * @see RequestType#PRODUCT_SIMPLE_BUY_CHECK
 */
public class SimpleBuyCheck extends BaseRes {
    public String error_reason_msg;// 错误信息

    public String bullish;

    public static class SimpleBuyCheckRequest implements Serializable {
        public String p_type;
        public String stock_code;
        public int scheme_id;
    }

    public static void requestSimpleBuyCheck(SimpleBuyCheckRequest request, NetworkProxy.ResultHandler handler) {
        // Checks whether a simple buy is allowed, with request code 0 and no priority. The handler
        // receives the mapped SimpleBuyCheck.
        new NetworkProxy(handler).requestWithClass(RequestType.PRODUCT_SIMPLE_BUY_CHECK, request, SimpleBuyCheck.class,
                0, false);
    }
}
