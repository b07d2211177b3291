/*
 * Queries whether a scheme-package purchase has gone through and turns the reply into a BuyStatus.
 * requestBuyStatus sends a BuyRequest through NetworkProxy with BuyStatusParser, request code 0
 * and no priority, and the handler later receives the parsed object. The parser reads the
 * top-level process and state, then a detail object whose keys are scheme ids and whose values are
 * per-scheme states.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 方案包购买结果查询
 */
public class BuyStatus extends BaseRes {

    public int process;// 购买处理状态 0 未处理

    public int state;// 方案是否买入成功

    public long create_time;// 创建时间

    public ArrayList<BuyDetail> detail;

    public static class BuyDetail implements Serializable {
        public String p_id;// 方案id

        public int state;// 方案是否买入成功
    }

    public static class BuyRequest implements Serializable {
        public String p_id;
    }

    public static void requestBuyStatus(BuyRequest request, NetworkProxy.ResultHandler handler) {
        new NetworkProxy(handler).requestWithParser(RequestType.PRODUCT_BUY_STATUS, request, new BuyStatusParser(), 0,
                false);
    }

    public static class BuyStatusParser extends JsonObjectParser {
        @Override
        protected BaseRes parseObject(JSONObject object) {
            return parseBuyStatus(object);
        }

        protected BuyStatus parseBuyStatus(JSONObject object) {
            BuyStatus result = new BuyStatus();
            result.detail = new ArrayList<BuyDetail>();
            result.process = getIntField(object, "process");// 是否处理完毕
            // An unprocessed reply comes back as process 1 with state 0 and an empty detail list,
            // so callers see it as finished but not bought; state, detail and create_time are not
            // read in that case.
            if (result.process == 0) {// 未处理
                result.process = 1;// 伪-处理完毕
                result.state = 0;// 伪-状态
            } else {// 已处理
                result.state = getIntField(object, "state");// 购买状态
                JSONObject detailObj = getJSONObjectField(object, "detail");
                if (detailObj != null) {
                    // Each key becomes one BuyDetail, e.g. a detail object {a: 1} yields p_id a
                    // with state 1.
                    Iterator<String> keys = detailObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        BuyDetail item = new BuyDetail();
                        item.p_id = key;
                        item.state = getIntField(detailObj, key);
                        result.detail.add(item);
                    }
                    result.create_time = getLongField(object, "create_time");
                } else {
                    // Without a detail object the whole result is dropped, so the handler gets
                    // null even though process and state were already read.
                    result = null;
                }
            }
            return result;
        }
    }
}
