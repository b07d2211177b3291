package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

/**
 * 产品持有时间
 * 
 * @see RequestType#PUBLIC_HOLD_TIME
 */
public class PublicHoldTime extends BaseRes {

    public String time;

    public static class PublicHoldTimeRequest implements Serializable {
        public String p_type;
    }

    /**
     * Responds with request code 0 and no priority. The handler receives a PublicHoldTime mapped
     * straight from the response.
     */
    public static void requestPublicHoldTime(PublicHoldTimeRequest request, NetworkProxy.ResultHandler handler) {
        new NetworkProxy(handler).requestWithClass(RequestType.PUBLIC_HOLD_TIME, request, PublicHoldTime.class, 0,
                false);
    }
}
