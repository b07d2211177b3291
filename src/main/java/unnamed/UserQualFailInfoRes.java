/*
 * Fetches why a qualification failed. The request picks the product type, the call passes a
 * caller-chosen request code with the last flag true, and the reply carries a title and HTML
 * content.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

/**
 * @Description: 获取用户不合格原因
 */
public class UserQualFailInfoRes extends BaseRes {
	public String	title;

	/** 主体详情 H5封装 100%宽度 */
	public String	content;

	public static class UserQualFailInfoReq implements Serializable{

		/** 类型1：股票，2：贵金属 */
		public int	type;
	}
	/**
	 * Unlike most calls here, the request code is not fixed at 0 but comes from the caller.
	 */
	public static void userGetQualFailInfo(UserQualFailInfoReq userQualFailInfoReq, ResultHandler handler, int requestCode){
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.USER_GET_QUAL_FAIL_INFO, userQualFailInfoReq, UserQualFailInfoRes.class, requestCode, true);
	}
}
