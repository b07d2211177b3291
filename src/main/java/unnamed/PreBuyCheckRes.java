/*
 * Checks whether a purchase may go ahead. productPreBuyCheck sends the product type through a new
 * NetworkProxy. The PreBuyCheckRes reply's result signals pass or fail, and msg_id, msg and tel
 * hold an optional risk prompt.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

/**
 * @Description: 购买前检查
 */
public class PreBuyCheckRes extends BaseRes {
	/** 0:通过，1、不通过 */
	public String	result;

	/**
	 * 风险提示 仅当有数据时,弹窗提示msg级点击tel,无其他操作
	 * Consumer_Protection_And_Agree代表消费者权益保护 Riskopening_New_Guidelines 代表风险提示
	 */
	public String	msg_id;

	/**
	 * 风险提示 仅当有数据时,弹窗提示msg级点击tel,无其他操作
	 */
	public String	msg;

	/** 风险提示 仅当有数据时,弹窗提示msg级点击tel,无其他操作 */
	public String	tel;

	public int	reason;

	public static class PreBuyCheckReq implements Serializable {

		/** stock为证券买入前检查 coin为贵金属 */
		public String	p_type;

	}

	/**
	 * Request code 0 and the last flag false are fixed; the outcome reaches the caller only
	 * through handler.
	 */
	public static void productPreBuyCheck(PreBuyCheckReq preBuyCheckReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.PRODUCT_PRE_BUY_CHECK, preBuyCheckReq, PreBuyCheckRes.class, 0, false);

	}

}
