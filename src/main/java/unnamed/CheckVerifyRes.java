/*
 * Sends a UUID and code pair for checking through a new NetworkProxy. CheckVerifyRes declares no
 * fields of its own, so the handler gets only what BaseRes carries.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

/**
 * 
 * @Description: 校验验证码
 * @ClassName: CheckVerifyRes
 */
public class CheckVerifyRes extends BaseRes {

	public static class CheckVerifyReq implements Serializable {
		public String	UUID;
		public String	code;
	}

	public static void checkVerify(CheckVerifyReq checkVerifyReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.CHECK_VERIFY, checkVerifyReq, CheckVerifyRes.class, 0, false);

	}
}
