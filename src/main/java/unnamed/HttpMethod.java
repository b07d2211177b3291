package unnamed;

/**
 * HTTP Method Type
 */
enum HttpMethod {
	/**
	 * Declaration order fixes the ordinals: POST is 0 and GET is 1.
	 */
	POST, // HTTP POST 请求方式
	GET;// HTTP GET 请求方式
}
