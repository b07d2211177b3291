/*
 * Checks a mobile verification code in the dissent flow. checkDissentMobileCode wraps the handler
 * in a new NetworkProxy and sends the single code under CHECK_DISSTENT_MOBILE_CODE, expecting a
 * result string back.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class CheckDissentMobileCodeRes extends BaseRes {
	public String	result;

	public static class CheckDissentMobileCodeReq implements Serializable {
		public String	mobile_code;
	}

	public static void checkDissentMobileCode(CheckDissentMobileCodeReq checkDissentMobileCodeReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.CHECK_DISSTENT_MOBILE_CODE, checkDissentMobileCodeReq, CheckDissentMobileCodeRes.class, 0, false);

	}
}
