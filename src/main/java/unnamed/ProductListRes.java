/*
 * Reads a PRODUCT_LIST reply, sent with no body, into a list of ProductItem entries. Each entry
 * has two pairs of profit and fund float arrays, a decimal count and a type string.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductListRes extends BaseRes {
	public static class ProductItem implements Serializable {
		public float profit_array_1[];
		public float fund_array_1[];

		public float profit_array_5[];
		public float fund_array_5[];

		public int decimal; // 小数位数
		public String p_type;

		private String decimalFormat;

		/**
		 * Builds a number pattern from decimal and caches it, so 3 gives "0.000". A decimal of 0
		 * returns "0" without caching.
		 */
		public String getDecimalFormat() {
			if (decimalFormat == null) {
				if (decimal == 0) {
					return "0";
				}
				decimalFormat = "0.";
				for (int i = 0; i < decimal; i++) {
					decimalFormat += "0";
				}
			}
			return decimalFormat;
		}
	}

	public ArrayList<ProductItem> records;

	public static void requestProductList(NetworkProxy.ResultHandler handle) {
		NetworkProxy proxy = new NetworkProxy(handle);
		proxy.requestWithClass(RequestType.PRODUCT_LIST, null,
				ProductListRes.class, 0, false);
	}
}
