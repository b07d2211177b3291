/*
 * Lists product change records. publicAmendments sends a product type and gets
 * PublicAmendmentsItem records back. Each record pairs changed buy and sell prices with deal
 * prices and carries a sub_type telling what the user must do.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description: 产品变更
 */
public class PublicAmendmentsRes extends BaseRes {
	public ArrayList<PublicAmendmentsItem>	records;

	public static class PublicAmendmentsReq implements Serializable {

		/** 产品名称 stock 证券,coin 贵金属 */
		public String	p_type;

	}

	/**
	 * Carries fix_id and p_id as longs plus p_type, the same fields and types that
	 * DissentCorrectionPayReq sends.
	 */
	public static class PublicAmendmentsItem implements Serializable {

		/** 修正id */
		public long	fix_id;

		/** 产品名称 stock 证券,coin 贵金属 */
		public String	p_type;

		/** 产品编号 */
		public String	pno;

		/** 产品ID */
		public long	p_id;

		/** 状态代码 */
		public int	state;

		/** 状态 */
		public String	state_name;

		/** 调整盈利 */
		public double	delta_profit;

		/** 60:需要登录购买口令、卖出口令；50：需要补交调整盈利 */
		public int	sub_type;

		/** 证券名称 */
		public String	stock_name;

		/** 买入价 */
		public double	buy_change_price;

		/** 卖出价 */
		public double	sell_change_price;

		/** 机器买入价 */
		public double	buy_deal_price;

		/** 机器卖出价 */
		public double	sell_deal_price;

		/** 生成时间戳 */
		public long	create_time;

	}

	/**
	 * One proxy is built per call, with request code 0 and the last flag false.
	 */
	public static void publicAmendments(PublicAmendmentsReq publicAmendmentsReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.PUBLIC_AMENDMENTS, publicAmendmentsReq, PublicAmendmentsRes.class, 0, false);

	}
}
