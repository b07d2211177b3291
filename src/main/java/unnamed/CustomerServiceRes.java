/*
 * Loads customer service settings. getMyCustomerService sends null as the body and expects a
 * nickname, picture, link and description back in a CustomerServiceRes.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

/**
 * @Description: 在线客服配置信息
 */
public class CustomerServiceRes extends BaseRes {
	public String	nickname;
	public String	pic;

	/** url 以H5为标准的链接 */
	public String	url;

	public String	desc;

	public static void getMyCustomerService(ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.GET_MY_CUSTOMER_SERVICE, null, CustomerServiceRes.class, 0, false);

	}
}
