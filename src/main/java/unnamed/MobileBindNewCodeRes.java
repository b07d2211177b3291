/*
 * Binds a new mobile number. The request pairs mobile with mobile_code and is sent through a new
 * NetworkProxy; the reply carries a result string.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class MobileBindNewCodeRes extends BaseRes {
	public String	result;

	public static class MobileBindNewCodeReq implements Serializable {
		public String	mobile;
		public String	mobile_code;
	}

	public static void mobileBindNewCode(MobileBindNewCodeReq mobileBindNewCodeReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.MOBILE_BIND_NEW_CODE, mobileBindNewCodeReq, MobileBindNewCodeRes.class, 0, false);

	}
}
