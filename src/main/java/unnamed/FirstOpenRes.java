/*
 * Sends a FIRST_OPEN_APP request with no body and reads the reply's result string into
 * FirstOpenRes.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

public class FirstOpenRes extends BaseRes {
	public String result;

	public static void reportFirstOpen(NetworkProxy.ResultHandler handle) {
		NetworkProxy proxy = new NetworkProxy(handle);
		proxy.requestWithClass(RequestType.FIRST_OPEN_APP, null,
				FirstOpenRes.class, 0, false);
	}
}
