/*
 * Checks one mobile code under MOBILE_CHECK_MOBILE_CODE. The request holds only the code, with no
 * mobile number, and the reply is a result string.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class MobileCheckMobileCodeRes extends BaseRes {
	public String	result;

	public static class MobileCheckMobileCodeReq implements Serializable {
		public String	mobile_code;
	}

	public static void mobileCheckMobileCode(MobileCheckMobileCodeReq mobileCheckMobileCodeReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.MOBILE_CHECK_MOBILE_CODE, mobileCheckMobileCodeReq, MobileCheckMobileCodeRes.class, 0, false);
	}
}
