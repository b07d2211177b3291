/*
 * Raises a dissent on a product. The request names the product id and type along with new buy and
 * sell prices, and the reply is a result string.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class PublicCreateDissentRes extends BaseRes {
	public String	result;

	/**
	 * p_id is a long here, while PublicMyDissentItem holds it as an int.
	 */
	public static class PublicCreateDissentReq implements Serializable {
		/** 要异议的产品id */
		public long	p_id;

		/** 要异议的产品类型 */
		public String	p_type;

		/** 新的买入价，系统自动计算 */
		public double	buy_price;

		/** 新的卖出价，系统自动计算 */
		public double	sell_price;

	}

	public static void publicCreateDissent(PublicCreateDissentReq publicCreateDissentReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.PUBLIC_CREATE_DISSENT, publicCreateDissentReq, PublicCreateDissentRes.class, 0, false);

	}
}
