/*
 * Sells a held product. The request names the product type and an int id, it goes through a new
 * NetworkProxy, and the reply is a result string.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class PublicSellOrderRes extends BaseRes {
	public String	result;

	public static class PublicSellOrderReq implements Serializable {

		/** 产品名称 stock 证券,coin 贵金属 */
		public String	p_type;

		/** 产品ID */
		public int	p_id;
	}

	public static void publicSellOrder(PublicSellOrderReq publicSellOrderReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.PUBLIC_SELL_ORDER, publicSellOrderReq, PublicSellOrderRes.class, 0, false);

	}
}
