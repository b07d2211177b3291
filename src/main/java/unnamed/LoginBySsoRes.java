/*
 * Logs in with a token instead of a password. loginBySso sends the token through a new
 * NetworkProxy and expects uid and encryptedKey back.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

/**
 * 
 * @Description: 免密登录接口
 * @ClassName: LoginBySsoRes
 */
public class LoginBySsoRes extends BaseRes {
	/**
	 * uid is an int here, while LoginRes declares it as a long.
	 */
	public int	uid;
	public String	encryptedKey;

	public static class LoginBySsoReq implements Serializable {
		public String	token;
	}

	public static void loginBySso(LoginBySsoReq loginReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.LOGIN_BY_SSO, loginReq, LoginBySsoRes.class, 0, false);

	}

}
