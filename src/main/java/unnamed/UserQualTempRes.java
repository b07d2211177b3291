/*
 * Loads a qualification form template. userGetQualTemp sends a type and gets back a title, id,
 * code and a list of QualSection entries. Each section describes one question with its input
 * fields and a list of QualItem choices.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description: 资质申请模板
 */

public class UserQualTempRes extends BaseRes {
	public String				title;
	/**
	 * Stays null until filled, as does each section's items list, so check both before iterating.
	 */
	public ArrayList<QualSection>	records;
	public int				id;
	public int				code;

	public static class UserQualTempReq implements Serializable {
		/** 类型1：股票 2：贵金属 3.金融申请 */
		public int	type;
	}

	public static class QualItem implements Serializable {
		public String	name;

		public int		id;		 // 选填id

		public int		max;		// 填写最大数

		public int		min;		// 填写最小数
		public String	val;		// 值
	}

	/**
	 * type selects how the section is shown, so read items for choice sections and the input_
	 * fields for fill-in sections.
	 */
	public static class QualSection implements Serializable {
		public int				type;				// 1:选项 2:填写 3:非空单选
		public String			title;			// 选项
		public String			desc;				// 选项String
		public String			input_title;		// input标题
		public String			real_name;		// input字段字
		public String			input_desc;		// input提示String
		public String			input_default;	// input文字内容 选填
		public int				right;			// input公式
		public ArrayList<QualItem>	items;			// 选项内容
		public int				num;				// 筛选 日期滚轮数量
		public String			identity_id;		// 筛选 身份证扫描类型
	}

	/**
	 * Request code 0 is fixed and the last flag is true.
	 */
	public static void userGetQualTemp(UserQualTempReq userQualTempReq, ResultHandler handler) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.USER_GET_QUAL_TEMP, userQualTempReq, UserQualTempRes.class, 0, true);
	}
}
