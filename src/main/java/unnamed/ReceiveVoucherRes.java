/*
 * Redeems a voucher code. receiveVoucher builds the ReceiveVoucherReq itself, so callers pass only
 * the code string and a handler.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class ReceiveVoucherRes extends BaseRes {
	public String	result;

	public static class ReceiveVoucherReq implements Serializable {
		public String	code;
	}

	public static void receiveVoucher(String code, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		ReceiveVoucherReq req = new ReceiveVoucherReq();
		// The string is stored as given; a null code goes out as null.
		req.code = code;
		proxy.requestWithClass(RequestType.RECEIVE_VOUCHER, req, ReceiveVoucherRes.class, 0, false);
	}
}
