/*
 * Queries the user's available and frozen funds as doubles. ProdQueryReq has no fields, and the
 * call passes the last flag as true.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

/**
 * 
 * @Description: 查询用户资产接口  
 */
public class ProdQueryRes extends BaseRes {

	/** 可用资金 */
	public double	available;

	/** 冻结资金 */
	public double	freeze;

	public static class ProdQueryReq implements Serializable {
		
	}

	public static void prodQuery(ProdQueryReq prodQueryReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.PROD_QUERY, prodQueryReq, ProdQueryRes.class, 0, true);

	}
}
