/*
 * Places a purchase order. BuyOrderReq gathers stock, price, lot count, fee and payment inputs.
 * productBuyOrder sends it through a new NetworkProxy and expects a BuyOrderRes holding an array
 * of p_id values.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

/**
 * @Description: 购买订单
 */
public class BuyOrderRes extends BaseRes {
	/**
	 * An int array, so the reply can carry more than one id; it is null until filled.
	 */
	public int[]	p_id;

	/**
	 * Both fee_account_type and earnest_account_type start at 4, so a request built without
	 * touching them still sends 4 for both.
	 */
	public static class BuyOrderReq implements Serializable {

		/** 类型：stock:证券交易 */
		public String	p_type;

		/** 股票名称 */
		public String	stock_name;

		/** 股票价格 */
		public String	price;

		/** 交易手数 */
		public int	hand;

		/** 止赢点 */
		public float	profit_point;

		/** 追加保证金 */
		public float	earnest;

		/** 操盘手续费 */
		public float	fee;

		/** 交易类型余额支付 */
		public int	fee_account_type	= 4;

		/** 用户本金 */
		public float	stock_fund;

		/** 用户积分 */
		public float	integral;

		/** 交易类型余额支付 */
		public int	earnest_account_type	= 4;

		/** 购买分成方案 */
		public int	scheme_num;

		/** 购买方式 */
		public int	buy_way;

		/** 股票代码 */
		public String	stock_code;

		/** 交易子类型 */
		public int	sub_type;
	}

	/**
	 * One proxy is built per call around handler, with request code 0 and the last flag false.
	 */
	public static void productBuyOrder(BuyOrderReq buyOrderReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.PRODUCT_BUY_ORDER, buyOrderReq, BuyOrderRes.class, 0, false);

	}
}
