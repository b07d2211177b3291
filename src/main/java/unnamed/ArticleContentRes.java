/*
 * Requests one article's content. ArticleContentReq carries the article id and a set of calculator
 * inputs. articleContent hands the request to a new NetworkProxy, names ArticleContentRes.class as
 * the result type, and delivers the outcome through the supplied ResultHandler.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;

public class ArticleContentRes extends BaseRes {

	/** 包含img需重新拼接 */
	public String	content;

	/**
	 * Most inputs are Strings, while id, fee and sub_type are primitives. Unset primitives are
	 * sent as 0.
	 */
	public static class ArticleContentReq implements Serializable {
		/** 选择文章ID用于获取文章内容 */
		public int	id;

		/** 输入交易金额 */
		public String	amount;

		/** 输入股票代码 */
		public String	stockCode;

		/** 用于投资期限计算利息 */
		public String	apportionment;

		/** 计算操盘管理费 */
		public float	fee;

		/** 输入资产 */
		public String	fund;

		/** 输入股票名称 */
		public String	stockName;

		/** 输入保证金（计算保证金服务费） */
		public String	bid_bond;

		/** 输入持仓比例 */
		public String	holdType;

		/** 计算风险收益比 止损点位 */
		public String	zs;

		/** 计算风险收益比 止赢点位 */
		public String	zy;

		/** 模板使用情况，用于判断模板使用哪种动态数据 */
		public int		sub_type;
	}

	/**
	 * Each call builds its own NetworkProxy around handler, so no proxy is shared between calls.
	 * The request code is fixed at 0 and the last flag at false.
	 */
	public static void articleContent(ArticleContentReq articleContentReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.P_ARTICLE_CONTENT, articleContentReq, ArticleContentRes.class, 0, false);

	}
}
