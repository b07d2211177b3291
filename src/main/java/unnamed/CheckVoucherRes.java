/*
 * Queries voucher status with no request body. checkVoucher passes null as the request and expects
 * a CheckVoucherRes carrying result.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

public class CheckVoucherRes extends BaseRes {
	public String	result;

	public static void checkVoucher(ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.CHECK_VOUCHER, null, CheckVoucherRes.class, 0, false);

	}
}
