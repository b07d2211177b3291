/*
 * Lists the user's products by status. ProductMyAllListReq picks the status and the page, and
 * productGetMyAllList sends it through a new NetworkProxy. The reply fills records with
 * ProductMyAllListItem entries.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;
import java.util.List;

public class ProductMyAllListRes extends BaseRes {

	public List<ProductMyAllListItem>	records;

	/**
	 * type starts at 1, so an untouched request asks for positions held. limit stays at 0 unless
	 * set, so set the page size explicitly.
	 */
	public static class ProductMyAllListReq implements Serializable {

		/** 1:持仓中,2:待交易，3、：已经结算 */
		public int	type	= 1;

		/** 分页起始id，0:第一页 */
		public int	start_id;

		/** 每页条数 */
		public int	limit;

	}

	/**
	 * Prices, profit and stop points are floats, while amount is an int.
	 */
	public static class ProductMyAllListItem implements Serializable {

		/** 产品ID */
		public int		id;

		/** 产品类型 stock=股票交易，digitalCoin=贵金属 */
		public String		p_type;

		/** 操盘提示 */
		public String		tips1;

		/** 交易子类型 */
		public int		sub_type;

		/** 投资金额 */
		public int		amount;

		/** 证券名称 */
		public String		stock_name;

		/** 盈亏，持仓中、待交易中为当前真实盈亏，已结算则为实际盈亏 */
		public float		profit;

		/** 持仓均价 */
		public float		buy_price;

		/** 现价 */
		public float		sell_price;

		/** 止损价 */
		public float		stop_loss_point;

		/** 止盈价 */
		public float		stop_profit_point;

		/** 用户盈亏显示，如净盈利、交易费用 */
		public float		user_profit;

		/** 操盘人的名称 */
		public String		invester_name;

		/** 账户号，投资编号 */
		public String		invest_account;

	}

	public static void productGetMyAllList(ProductMyAllListReq productMyAllListReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.PRODUCT_GET_MY_ALL_LIST, productMyAllListReq, ProductMyAllListRes.class, 0, false);

	}
}
