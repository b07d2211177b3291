/*
 * Fetches the fee details of a product's schemes and parses them by hand. requestSchemeDetails
 * sends a SchemeDetails request (product type and stock code) with SchemeDetailsParser, request
 * code 0 and no priority. The parser treats every top-level key of the reply as one scheme entry
 * and copies its numeric fields into a SchemeDetail, narrowing doubles to float.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 方案费率详情
 * 
 * @see RequestType#PRODUCT_SCHEME_V2_DETAIL
 */
public class ProductSchemeDetail extends BaseRes {

    public List<SchemeDetail> details;

    /**
     * Request body, not a result: it is the payload passed to requestSchemeDetails, despite its
     * name being close to SchemeDetail.
     */
    public static class SchemeDetails implements Serializable {
        public String p_type;// 产品type
        public String stock_code;// 股票代码
    }

    public static class SchemeDetail implements Serializable {
        public int fund;// 方案资金
        public int scheme_num;// 方案份额
        public float fee;
        public float trade_fee;// 交易手续费
        public float feeshow;
        public float invert_fee;
    }

    public static void requestSchemeDetails(NetworkProxy.ResultHandler handler, SchemeDetails request) {
        new NetworkProxy(handler).requestWithParser(RequestType.PRODUCT_SCHEME_V2_DETAIL, request,
                new SchemeDetailsParser(), 0, false);
    }

    public static class SchemeDetailsParser extends JsonObjectParser {

        @Override
        protected BaseRes parseObject(JSONObject object) {
            return parseSchemeDetails(object);
        }

        protected ProductSchemeDetail parseSchemeDetails(JSONObject object) {
            ProductSchemeDetail result = new ProductSchemeDetail();
            result.details = new ArrayList<ProductSchemeDetail.SchemeDetail>();
            // Keys are only used to look entries up and are not kept; an empty reply gives an
            // empty, non-null list.
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                JSONObject item = getJSONObjectField(object, keys.next());
                SchemeDetail detail = new SchemeDetail();
                // Entries for which getJSONObjectField yields null are skipped, so details can be
                // shorter than the number of keys.
                if (item != null) {
                    detail.fund = getIntField(item, "fund");
                    detail.scheme_num = getIntField(item, "scheme_num");
                    detail.fee = (float) getDoubleField(item, "fee");
                    detail.trade_fee = (float) getDoubleField(item, "trade_fee");
                    detail.feeshow = (float) getDoubleField(item, "feeshow");
                    detail.invert_fee = (float) getDoubleField(item, "invert_fee");
                    result.details.add(detail);
                }
            }
            return result;
        }
    }
}
