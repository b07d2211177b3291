/*
 * Prepares messages with a fixed request. prepareMsg builds its own MsgPrepareReq, so callers pass
 * only a handler.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class MsgPrepareRes extends BaseRes {
	public static class MsgPrepareReq implements Serializable {
		public int	user_type;	// 固定值为1
	}

	public static void prepareMsg(ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);

		MsgPrepareReq request = new MsgPrepareReq();
		// Sets user_type to 1 rather than leaving it at the int default of 0.
		request.user_type = 1;
		proxy.requestWithClass(RequestType.MSG_PREPARE, request, MsgPrepareRes.class, 0, false);
	}
}
