/*
 * Requests a dissent-flow mobile code, passing null as the body. The result string arrives through
 * handler.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

public class DissentMobileCodeRes extends BaseRes {
	public String	result;

	public static void getDissentMobileCode( ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.GET_DISSTENT_MOBILE_CODE, null, DissentMobileCodeRes.class, 0, false);

	}
}
