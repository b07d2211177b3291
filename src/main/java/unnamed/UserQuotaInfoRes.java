/*
 * Looks up quota standing. userGetQuotaInfo sends a product type and expects the current and next
 * quota levels as doubles, plus a state code.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

/**
 * 
 * @Description: 资金情况查询
 * @ClassName: UserQuotaInfoRes
 */
public class UserQuotaInfoRes extends BaseRes {
	/*** 当前凭证信用额度凭证 */
	public double now;

	/*** 提升下一梯度凭证信用额度 */
	public double next;

	/*** 0:待定，1:申请中，2：审核通过，3:审核不通过，4;额度受限 5:待审批 */
	public int state;

	/**
	 * The field is named type but holds a product type String, unlike the int type fields in the
	 * other requests.
	 */
	public static class UserQuotaInfoReq implements Serializable {
		/*** 所要查询的凭证产品类型 */
		public String type ;
	}

	public static void userGetQuotaInfo(UserQuotaInfoReq userQuotaInfoReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.USER_GET_QUOTA_INFO, userQuotaInfoReq, UserQuotaInfoRes.class, 0, true);

	}
}
