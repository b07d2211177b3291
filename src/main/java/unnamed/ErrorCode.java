/*
 * Named result codes, each mapped to a fixed int that getValue returns.
 */
package unnamed;

public enum ErrorCode {
	// 网络访问成功，对应的值为 0
	SUCCESS(0),

	// 网络访问有误，对应的值为 -1
	NETWORK_ERROR(-1),
	
	// 服务端错误，对应的值为 -2
	SERVICE_ERROR(-2),
	
	SESSION_TIMEOUT(110006),

	CHARGE_NOT_ENOUGH(30014),

	;

	private int value;

	private ErrorCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
