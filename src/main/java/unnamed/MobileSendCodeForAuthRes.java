/*
 * Asks for an authentication code to be sent. It passes null as the request body and expects a
 * result string through handler.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

public class MobileSendCodeForAuthRes extends BaseRes {
	public String	result;

	public static void mobileSendCodeForAuth(ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.MOBILE_SEND_CODE_FOR_AUTH, null, MobileSendCodeForAuthRes.class, 0, false);

	}
}
