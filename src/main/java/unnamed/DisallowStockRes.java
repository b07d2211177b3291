/*
 * Asks whether a stock code may be traded. productCheckDisallowStock sends a DisallowStockReq with
 * one stock code through a new NetworkProxy and expects a result string.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class DisallowStockRes extends BaseRes {

	public String	result;

	public static class DisallowStockReq implements Serializable {

		/** 股票代码 正式: 上证交易(SH)=600000、深证交易(SZ)=000001 期货:白糖期货(SP)=SR1709、胶版纸期货(SP)= SC1801 */
		public String	stock_code;
	}

	/**
	 * @Description 验证该支股票在平台是否可以交易
	 */
	public static void productCheckDisallowStock(DisallowStockReq disallowStockReq, ResultHandler handler) {
		// The method returns nothing itself; the outcome reaches the caller only through handler.
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.PRODUCT_CHECK_DISALLOW_STOCK, disallowStockReq, DisallowStockRes.class, 0, false);

	}
}
