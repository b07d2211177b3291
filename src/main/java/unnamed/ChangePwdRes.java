/*
 * Changes or resets a password. changePwd sends a ChangePwdReq with uid, a type selector and old
 * and new passwords through a new NetworkProxy, expecting a ChangePwdRes with a result string.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class ChangePwdRes extends BaseRes {
	public String	result;

	public static class ChangePwdReq implements Serializable {
		/**
		 * As a primitive long, uid is sent as 0 if the caller never sets it.
		 */
		public long	uid;

		/** 0：表示重置 1：表示修改交易密码 2：表示修改登录密码 */
		public int	type;

		/** 修改交易登录密码(重置密码之间的密码) */
		public String	passwordOld;
		/** 新密码 */
		public String	passwordNew;

	}

	public static void changePwd(ChangePwdReq changePwdReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.CHANGE_PWD, changePwdReq, ChangePwdRes.class, 0, false);

	}
}
