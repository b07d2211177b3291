/*
 * Sends a mobile number, its verification code and a password as a SET_MOBILE_AND_PASSWORD
 * request, and reads the reply's result string into SetMobilePasswordRes for the caller's handler.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

public class SetMobilePasswordRes extends BaseRes {

	public String result;

	public static class MobilePasswordReq implements Serializable {
		public String mobile; // 手机号
		public String mobile_code; // 手机验证码
		public String password; // 密码

	}

	public static void setMobileAndPassword(MobilePasswordReq req,
			NetworkProxy.ResultHandler handle) {
		NetworkProxy proxy = new NetworkProxy(handle);
		proxy.requestWithClass(RequestType.SET_MOBILE_AND_PASSWORD, req,
				SetMobilePasswordRes.class, 0, false);
	}
}
