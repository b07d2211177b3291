/*
 * Resets a forgotten password. resetForgetPwd sends the mobile number and new password through a
 * new NetworkProxy and expects a ForgetResetPwdRes with a result string.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class ForgetResetPwdRes extends BaseRes {
	public String	result;

	public static class ForgetResetPwdReq implements Serializable {
		public String	mobile;
		public String	password;
	}

	public static void resetForgetPwd(ForgetResetPwdReq resetPwdReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.FORGET_RESET_PWD, resetPwdReq, ForgetResetPwdRes.class, 0, false);

	}
}
