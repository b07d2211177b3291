package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

/**
 * @Description: 获取当前资质审核状态
 */
public class UserQualInfoRes extends BaseRes {

	/** 贵金属(我的-资产)资质审核状态 -1:审核中 0:待申请 1通过 2拒绝 */
	public int	c_state;

	/** 贵金属(操盘圈-个人资料)资质审核状态 -1:审核中 0:待申请 1通过 2拒绝 */
	public int	m_state;

	/** 贵金属申请名字， 我的-资产顶部 */
	public String	c_name;

	/** 贵金属申请名字， 操盘里-个人资料 */
	public String	m_name;

	/**
	 * Sends null as the request. A state the reply leaves out stays at Java's default 0, which the
	 * field comments list as not yet applied.
	 */
	public static void userGetQualInfo( ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.USER_GET_QUAL_INFO, null, UserQualInfoRes.class, 0, true);
	}
}
