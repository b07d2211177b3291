/*
 * Asks how many messages of a type arrived after from_time, and the answer fills records. Both
 * requestNotice overloads go through NetworkProxy.requestWithClass with MSG_NEED_NOTICE. The
 * overload without a code sends request code 0, so its answer can't be told apart by code from
 * other calls that also use 0.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

/** How many messages of a type are new since a time: records maps the type to the count. */
public class NoticeRes extends BaseRes {
    public static final String MSG = "msg";
    public static final String ANNO_MSG = "anno_msg";
    public static final String SYSTEM_MSG = "system_msg";
    public static final String NOTICE_MSG = "notice_msg";
    /** Joined after a product type: the settled orders not yet seen. */
    public static final String SETTLE = "_settle";

    public static class NoticeReq implements Serializable {
        public String type;
        public long from_time;
    }

    public HashMap<String, Integer> records;

    public static void requestNotice(NoticeReq req, NetworkProxy.ResultHandler handle, int requestCode) {
        new NetworkProxy(handle).requestWithClass(RequestType.MSG_NEED_NOTICE, req, NoticeRes.class, requestCode, true);
    }

    public static void requestNotice(NoticeReq req, NetworkProxy.ResultHandler handle) {
        requestNotice(req, handle, 0);
    }
}
