/*
 * Password login. login sends a LoginReq through a new NetworkProxy and expects encryptedKey and
 * uid in a LoginRes.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

//登录接口
public class LoginRes extends BaseRes {

	public String	encryptedKey;
	public long	uid;

	public static class LoginReq implements Serializable {
		public int	is_register	= 0;// 是否是注册: 0不是，1 是
		public String	logInID;
		public String	password;
		/**
		 * logInType is an int and goes out as 0 when unset.
		 */
		public int	logInType;
		public String	version_client;
	}

	public static void login(LoginReq loginReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.LOGIN, loginReq, LoginRes.class, 0, false);

	}
}
