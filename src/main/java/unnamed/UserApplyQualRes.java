/*
 * Submits a qualification application. userApplyQual sends type, base64 form content and tid with
 * the last flag true, and expects a result string.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

/**
 * @Description: 申请
 */
public class UserApplyQualRes extends BaseRes {
	public String	result;

	/**
	 * For types 3 and 4, set tid and leave qual_content null. tid, as an int, goes out as 0 when
	 * unset.
	 */
	public static class UserApplyQualReq implements Serializable {
		/**
		 * 申请项目类型 1：股票 2： 外汇（贵金属） type字段为 3：
		 * 信托(传此字段时同时传入tid，这时qual_content字段不传） 4：
		 * 理财(传此字段时同时传入tid，这时qual_content字段不传）
		 */
		public int	type;

		/** 页面生成的代码传输 base64编码（默认需要该参数） */
		public String	qual_content;

		/** 如传入type则此项必传 */
		public int	tid;
	}

	public static void userApplyQual(UserApplyQualReq userApplyQualReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.USER_APPLY_QUAL, userApplyQualReq, UserApplyQualRes.class, 0, true);
	}
}
