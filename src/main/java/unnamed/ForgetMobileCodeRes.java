/*
 * Asks for a code for a mobile number with a FORGET_MOBILE_CODE_GET request, sending the number
 * and a UUID, and reads the reply's result string into ForgetMobileCodeRes.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

public class ForgetMobileCodeRes extends BaseRes {
	public String result;

	public static class ForgetMobileCodeReq implements Serializable {

		public String mobile; // 手机号
		public String UUID;
	}

	public static void requestForgetMobileCode(ForgetMobileCodeReq req,
			NetworkProxy.ResultHandler handle) {

		NetworkProxy proxy = new NetworkProxy(handle);
		proxy.requestWithClass(RequestType.FORGET_MOBILE_CODE_GET, req,
				ForgetMobileCodeRes.class, 0, false);
	}

}
