/*
 * Requests trend data with no body under TREND_INFO and reads the reply into a list of TrendItem
 * records. Each record holds a stock code and name, a nickname, fund, profit, start time, star,
 * state and sub-type.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;
import java.util.List;

public class TrendRes extends BaseRes {
    public static class TrendItem implements Serializable {
        public int star;
        public double fund;
        public String stock_code;
        public long start_time;
        public double profit;
        public int sub_type;
        public String nickname;
        public int state;
        public String stock_name;

    }

    public List<TrendItem> records;

    public static void requestTrendInfo(NetworkProxy.ResultHandler handle) {
        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.TREND_INFO, null, TrendRes.class, 0, false);
    }
}
