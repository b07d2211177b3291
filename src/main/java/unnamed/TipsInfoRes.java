/*
 * Fetches help text. productGetTipsInfo sends a type and a question id and expects content back.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class TipsInfoRes extends BaseRes {

	public String	content;

	/**
	 * sid starts at 0, the value every type in the listed range uses, so usually only type needs
	 * setting.
	 */
	public static class TipsInfoReq implements Serializable {

		/**
		 * 对应类型： 1：资金说明 sid为0 2：当前手续费/利息说明 sid为0 3：平台亏损说明 sid为0 4：操盘经理的收益说明,sid为0
		 * 5：店小二的收益说明,sid为0 6：试玩体验 sid为0，(0：为取对应的常见问题)
		 */
		public int	type;

		/** 问题id */
		public int	sid	= 0;

	}

	public static void productGetTipsInfo(TipsInfoReq tipsInfoReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.PRODUCT_GET_TIPS_INFO, tipsInfoReq, TipsInfoRes.class, 0, false);

	}
}
