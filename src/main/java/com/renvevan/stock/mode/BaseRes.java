/*
 * Common fields of a network response that response classes extend. The nested BinaryRes keeps the
 * byte array given to its constructor and hands the same array back from getByteArray.
 */
package com.renvevan.stock.mode;

import java.io.Serializable;

/*******************
 * 网络请求的公共返回部分
 * 
 *******************/
public class BaseRes implements Serializable {
	private static final long serialVersionUID = -450857240238031914L;

	// 错误码
	public int error_code;

	// 返回操作结果的信息
	public String error_msg;

	// 请求id
	public long request_id;

	// 服务器返回的时间戳
	public long response_time;

	// md5校验字段
	public String http_x_qfgj_contentmd5;

	public int http_x_qfgj_dup_login;

	// sessId,用于服务器校验
	public String session_id;

	public static final String RESULT_OK = "Y";

	public static class BinaryRes extends BaseRes {

		private byte mByteArray[];

		public BinaryRes(final byte[] byteArray) {
			// Only the reference is stored, not a copy, so later writes to the caller's array show
			// through getByteArray.
			mByteArray = byteArray;
		}

		public byte[] getByteArray() {
			return mByteArray;
		}

	}

	public static final int RETURN_TYPE = 0;

}
