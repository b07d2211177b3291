/*
 * Lists products the user may dispute. publicMyDissent sends a product type and receives
 * PublicMyDissentItem records, each holding original and new prices and a state that gates whether
 * dissent is allowed.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 申请异议
 */
public class PublicMyDissentRes extends BaseRes {
	public List<PublicMyDissentItem>	records;

	public static class PublicMyDissentReq implements Serializable {

		/** 产品名称 stock 证券,coin 贵金属 */
		public String	p_type;

	}

	/**
	 * Compare state with 10001 before offering dissent. p_id here is an int, but
	 * PublicCreateDissentReq takes it as a long, so it widens without loss.
	 */
	public static class PublicMyDissentItem implements Serializable {

		/** 要申请异议的产品id */
		public int	p_id;

		/** 产品编号 */
		public String	pno;

		/** 产品状态 ， 10001:可以申请;其他都不能申请 */
		public int	state;

		/** 显示状态 */
		public String	state_name;

		/** 0:消息，1：待登录、卖出口令，2：待用户操作 */
		public int	sub_type;

		/** 名称 */
		public String	stock_name;

		/** 原买入价 */
		public double	buy_price;

		/** 原卖出价 */
		public double	sell_price;

		/** 新的买入价 */
		public double	buy_deal_price;

		/** 新的卖出价 */
		public double	sell_deal_price;

		/** 买入说明 */
		public String	buy_state_name;

		/** 卖出说明 */
		public String	sell_state_name;

	}

	/**
	 * Request code 0 and the last flag false are fixed; the records reach the caller through
	 * handler.
	 */
	public static void publicMyDissent(PublicMyDissentReq publicMyDissentReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.PUBLIC_MY_DISSENT, publicMyDissentReq, PublicMyDissentRes.class, 0, false);

	}
}
