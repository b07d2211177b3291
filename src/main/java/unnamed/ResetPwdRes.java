/*
 * Resets a password by phone number. resetPwd sends the number and new password through a new
 * NetworkProxy and expects a result string.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class ResetPwdRes extends BaseRes {
	public String	result;

	public static class ResetPwdReq implements Serializable {
		public String	PhonrNumber;
		/** 新密码 */
		public String	passwordNew;
	}

	public static void resetPwd(ResetPwdReq resetPwdReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.RESET_PWD, resetPwdReq, ResetPwdRes.class, 0, false);

	}
}
