/*
 * Asks for a code to be sent to a new mobile number. The request carries only that number, it goes
 * through a new NetworkProxy, and the reply is a result string.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class MobileSendNewMobileCodeRes extends BaseRes {
	public String	result;

	public static class MobileSendNewMobileCodeReq implements Serializable {
		public String	mobile;
	}

	public static void mobileSendNewMobileCode(MobileSendNewMobileCodeReq mobileSendNewMobileCodeReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.MOBILE_SEND_NEW_MOBILE_CODE, mobileSendNewMobileCodeReq, MobileSendNewMobileCodeRes.class, 0, false);

	}
}
