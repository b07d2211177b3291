/*
 * Sends a password as a PWD_CHECK request; the reply is read into PasswordCheckRes, which declares
 * no fields beyond those of BaseRes.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

public class PasswordCheckRes extends BaseRes {

	public static class PasswordCheckReq implements Serializable {

		public String password;
	}

	public static void checkPassword(PasswordCheckReq req, NetworkProxy.ResultHandler handle) {

		NetworkProxy proxy = new NetworkProxy(handle);
		proxy.requestWithClass(RequestType.PWD_CHECK, req,
				PasswordCheckRes.class, 0, false);
	}

}
