/*
 * Fetches remaining early-trade quota. quotaGet sends product type and uid with a caller-chosen
 * request code. The reply nests QuotaItem values for stock and stock_5 inside res_data.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

/**
 * 
 * @Description: 获取可提前交易的额度
 * @ClassName: QuotaGetRes
 */
public class QuotaGetRes extends BaseRes {
	public static class QuotaGetReq implements Serializable{

		/**需要交易的额度类型*/
		public String p_type;

		/**用户ID*/
		public long uid;
	}

	/**
	 * QuotaItem and QuotaData are inner classes, not static ones, so each instance is tied to an
	 * enclosing QuotaGetRes.
	 */
	public class QuotaItem implements Serializable {

		/*** 剩余可购买额度 */
		public int	quota;
	}

	public class QuotaData implements Serializable {

		public QuotaItem stock_5;

		public QuotaItem stock;
	}
	/*** 用户提前交易额度信息 */
	public QuotaData res_data;
	
	/**
	 * requestCode goes straight to the proxy, and the last flag is true.
	 */
	public static void quotaGet(QuotaGetReq quotaGetReq, ResultHandler handler, int requestCode){
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.QUOTA_GET, quotaGetReq, QuotaGetRes.class, requestCode, true);
	}
}
