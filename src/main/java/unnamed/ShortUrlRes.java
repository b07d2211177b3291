/*
 * Wraps a short URL string in a ShortUrlReq, sends it as a GET_CODE_BY_SHORT_URL request, and
 * reads a code and a result string from the reply.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;

public class ShortUrlRes extends BaseRes {
	public static class ShortUrlReq implements Serializable {
		public String shorturl;
	}

	public String code;
	public String result;
	public static void requestCodeByShortUrl(String shorturl, NetworkProxy.ResultHandler handle) {
		NetworkProxy proxy = new NetworkProxy(handle);
		ShortUrlReq req = new ShortUrlReq();
		req.shorturl = shorturl;
		proxy.requestWithClass(RequestType.GET_CODE_BY_SHORT_URL, req, ShortUrlRes.class, 0, false);
	}
}
