/*
 * Sends one message id to mark a message as confirmed. The response type adds no fields beyond
 * BaseRes.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

/**
 * 
 * @Description: 用户确认消息已读
 * @ClassName: ConfirmRiskRes
 */
public class ConfirmRiskRes extends BaseRes {

	/**
	 * Declared final, so it cannot be subclassed to add fields.
	 */
	public static final class ConfirmRiskReq implements Serializable {
		public String	msg_id;
	}

	public static void confirmRisk(ConfirmRiskReq riskReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.CONFIRM_RISK, riskReq, ConfirmRiskRes.class, 0, false);

	}
}
