/*
 * Sends a mobile number and its check code as a FORGET_MOBILE_CHECK request; the reply's result
 * string is read into ForgetMobileCheckRes and passed to the caller's handler.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

public class ForgetMobileCheckRes extends BaseRes {
	public String result;

	public static class ForgetMobileCheckReq implements Serializable {

		public String mobile; // 手机号
		public String code; // 校验码
	}

	public static void checkForgetMobile(ForgetMobileCheckReq req,
			NetworkProxy.ResultHandler handle) {

		NetworkProxy proxy = new NetworkProxy(handle);
		proxy.requestWithClass(RequestType.FORGET_MOBILE_CHECK, req,
				ForgetMobileCheckRes.class, 0, false);
	}
}
