/*
 * Fetches a list of articles. articleList sends an ArticleListReq through a new NetworkProxy and
 * names ArticleListRes.class as the result type.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticleListRes extends BaseRes {
	/**
	 * Stays null until the reply fills it, so check it before iterating.
	 */
	public ArrayList<ArticleListItem>	list;

	public static class ArticleListItem implements Serializable {

		/** 文章ID */
		public int	id;

		/** 文章名称 */
		public String	name;

	}

	/**
	 * user_type is an int and goes out as 0 unless set to one of the listed values.
	 */
	public static class ArticleListReq implements Serializable {
		/** 用户身份，1：普通用户，2：口令或员工 */
		public int	user_type;

		/** 文章类型 */
		public String	p_type;

	}

	public static void articleList(ArticleListReq articleListReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.P_ARTICLE_LIST, articleListReq, ArticleListRes.class, 0, false);

	}
}
