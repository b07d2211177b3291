/*
 * Applies for a credit quota. The request carries the product type, a base64 image and the quota
 * amount, and is sent with the last flag true; the reply is a string shown as is.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

/**
 * 
 * @Description: 信用额度申请接口
 * @ClassName: UserQuotaApplyRes
 */
public class UserQuotaApplyRes extends BaseRes {

	/*** 模拟信用条数,直接显示 */
	public String result;

	/**
	 * quota is a float, so amounts beyond about seven significant digits lose precision.
	 */
	public static class UserQuotaApplyReq implements Serializable {
		/*** 申请产品名称 */
		public String p_type;
		/*** base64信用凭证图片 */
		public String pic_data;
		/*** 信用额度 */
		public float quota;
	}

	public static void userQuotaApply(UserQuotaApplyReq userQuotaApplyReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.USER_QUOTA_APPLY, userQuotaApplyReq, UserQuotaApplyRes.class, 0, true);
	}
}
