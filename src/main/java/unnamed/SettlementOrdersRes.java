/*
 * Pages through settled orders. SettlementOrdersReq gives a start id and page size, and
 * productSettlementOrders sends it with request code 0. The reply fills records with
 * SettlementOrder entries carrying amount, name, fund, profit and state.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * @Description: 已结算订单列表
 * @ClassName: SettlementOrdersRes
 */
public class SettlementOrdersRes extends BaseRes {
	public ArrayList<SettlementOrder> records;

	public static class SettlementOrder implements Serializable {
		
		/** 产品ID */
		public int id;
		/** 产品类型,stock=股票交易,digitalCoin=贵金属,futures:期货 */
		public String p_type;
		/** 交易子类型 */
		public int sub_type;
		/** 交易结算单生成时间（以平仓时间为准）时间戳，毫秒 */
		public long create_time;
		public int amount;// 购买股数or克重
		public String stock_name;// 股票名称or贵金属名称
        public float fund;
		/**
		 * state is numeric, while state_name holds its display text.
		 */
		public int state;
		public float profit;// 盈亏+
		/** 交易状态文案 */
		public String state_name;
		/** 投资人实际收益，由于分成的不同存在一定的差异 */
		public float user_profit;// 你实际盈利：+xxx
	}

	public static class SettlementOrdersReq implements Serializable{
		/** 分页起始id 0 :第一页 */
		public long start_id;
		/** 每页条数 */
		public long limit;
	}

	/**
	 * One proxy per call, with the last flag false, unlike productTodoOrdersV3, which passes true.
	 */
	public static void productSettlementOrders(SettlementOrdersReq settlementOrdersReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.PRODUCT_SETTLEMENT_ORDERS, settlementOrdersReq, SettlementOrdersRes.class, 0, false);

	}
}
