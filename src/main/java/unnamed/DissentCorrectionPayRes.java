/*
 * Submits payment for a product change. DissentCorrectionPayReq carries the change id, product id
 * and product type, and submitDissentCorrectionPay sends it through a new NetworkProxy, expecting
 * a result string.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class DissentCorrectionPayRes extends BaseRes {
	public String	result;

	/**
	 * Both ids are primitive longs, so any left unset go out as 0.
	 */
	public static class DissentCorrectionPayReq implements Serializable {
		/** 产品变更申请id */
		public long	fix_id;

		/** 产品id */
		public long	p_id;

		/** 产品类型 */
		public String	p_type;

	}

	public static void submitDissentCorrectionPay(DissentCorrectionPayReq dissentCorrectionPayReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.S_DISSENT_CORRECTION_PAY, dissentCorrectionPayReq, DissentCorrectionPayRes.class, 0, false);

	}
}
