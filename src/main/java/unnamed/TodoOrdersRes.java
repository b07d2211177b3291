package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * @Description: 持仓中、待交易、待处理委托
 * @ClassName: TodoOrdersRes
 */
public class TodoOrdersRes extends BaseRes {
	public ArrayList<TodoOrder> records;

	public static class TodoOrder implements Serializable {
		/** 产品ID */
		public int id;
		/** 产品类型,stock=股票交易,digitalCoin=贵金属 */
		public String p_type;
		/** 交易类型 */
		public int sub_type;
		/** 交易的标题 */
		public String tips1;
		/** 交易的标题下面的一行文字 */
		public String tips2;
		public String tipscolor;
		public int amount;// 购买股数or克重
		public String stock_name;// 股票名称or贵金属名称
		public int state;
		public float fund;
	}

	/**
	 * p_type starts as stock, so usually only type, start_id and limit need setting; limit stays 0
	 * if left alone.
	 */
	public static class TodoOrdersReq implements Serializable{
		/** 产品类型,默认 stock=股票交易 */
		public String p_type = "stock";
		/** 1=持仓中,2=待交易,3、交易完成 */
		public int type;
		/** 分页起始id 0 :第一页 */
		public int start_id;
		/** 每页条数 */
		public int limit;
	}

	public static void productTodoOrdersV3(TodoOrdersReq req, ResultHandler handler, int requestCode) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.PRODUCT_TODO_ORDERS_V3, req, TodoOrdersRes.class, requestCode, true);
	}
}
