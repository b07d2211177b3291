/*
 * Looks up the manager name and account behind an order. The request names the product type and
 * id, both as Strings, and the reply carries invester_name and invest_account.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

/**
 * 
 * @Description: 查看订单对应的投资理财经理编号和账号
 */
public class OrderInvestInfoRes extends BaseRes {

	public String	invester_name;

	public String	invest_account;

	/**
	 * p_id is a String here, while the other requests send product ids as numbers.
	 */
	public static class OrderInvestInfoReq implements Serializable {

		/** 产品名称 stock 证券,coin 贵金属 */
		public String	p_type;

		/** 产品ID */
		public String	p_id;

	}

	public static void productOrderInvestInfo(OrderInvestInfoReq orderInvestInfoReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.PRODUCT_ORDER_INVEST_INFO, orderInvestInfoReq, OrderInvestInfoRes.class, 0, false);

	}
}
