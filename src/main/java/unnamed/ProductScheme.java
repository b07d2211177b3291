/*
 * Holds the fee schemes returned for a product type. requestProductScheme sends a
 * ProductSchemeRequest carrying p_type and has NetworkProxy map the reply directly onto this class
 * rather than through a hand-written parser, then the handler receives the result. save_time is
 * stamped with the device's local time when an instance is constructed.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 产品方案数据
 * 
 * @see RequestType#PRODUCT_SCHEME_V2
 */
public class ProductScheme extends BaseRes {

    public List<Scheme> schemes;

    // 保存时间
    public String save_time = new SimpleDateFormat("yyyyMMdd-HHmm").format(new Date());

    public static class Scheme implements Serializable {
        public int sub_type;
        public float feeshow;
        public float fee;
        public float invert_fee;
        public float zs;
        public float earnest;
        public int scheme_num;
        public float trade_fee;
        public Distribution distribution;
    }

    /**
     * Object nested as each Scheme's distribution field; user_profit is its only value.
     */
    public static class Distribution implements Serializable {
        public float user_profit;;
    }

    public static class ProductSchemeRequest implements Serializable {
        public String p_type;
    }

    public static void requestProductScheme(ProductSchemeRequest request, NetworkProxy.ResultHandler handler) {
        // Always uses request code 0 and no priority. The V2 scheme type selects the endpoint.
        new NetworkProxy(handler).requestWithClass(RequestType.PRODUCT_SCHEME_V2, request, ProductScheme.class, 0,
                false);
    }
}
