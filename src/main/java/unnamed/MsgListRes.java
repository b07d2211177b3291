/*
 * Pages through messages. MsgListReq sets start, page size and filters. msgList sends it with a
 * caller-chosen request code and the last flag true, and the reply's res_data is filled with
 * MsgListItem entries.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;
import unnamed.NetworkProxy.ResultHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgListRes extends BaseRes {

	public ArrayList<MsgListItem>	res_data;

	public static class MsgListReq implements Serializable {

		/**
		 * A fresh request asks from start 0 with limit 50. It carries -1 for msg_type and
		 * read_status as well as for both time bounds.
		 */
		public long	start	= 0;
		public long	limit	= 50;
		public int	msg_type	= -1;
		public long	read_status	= -1;									// 0:未读，1：已读
		public long	from_time	= -1;									// 开始时间 ，-1为不做限制
		public long	to_time	= -1;									//结束时间，-1为不做限制
	}

	public static class MsgListItem implements Serializable {

		/** 消息ID */
		public long		msg_id;

		/** 消息标题 */
		public String		message_title;

		/** 创建时间 */
		public long		create_time;
		/** 消息状态 0未读 1已读 */
		public int		read_status;

	}

	/**
	 * requestCode is passed straight to the proxy, unlike most calls here, which fix it at 0.
	 */
	public static void msgList(MsgListReq msgListReq, ResultHandler handler, int requestCode ) {
		NetworkProxy proxy = new NetworkProxy(handler);
		proxy.requestWithClass(RequestType.MSG_LIST, msgListReq, MsgListRes.class, requestCode , true);

	}
}
