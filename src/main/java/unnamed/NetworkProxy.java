/*
 * Connects callers to the network layer. Each request method wraps one call on the NetworkManager
 * from getInstance in a NetworkTask and starts it, and the task reports back through this proxy's
 * onResult, which forwards to the caller's ResultHandler. The three methods differ only in how the
 * reply is produced: by a parser, by mapping to a class, or by mapping to a class without the
 * cache. requestCode and the priority flag pass to the task unchanged, so one handler can tell
 * several requests apart by requestCode.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

public class NetworkProxy implements NetworkTask.ResponseListener {

    /**
     * Obtained from NetworkManager.getInstance in both constructors and used by every task this
     * proxy starts.
     */
    private NetworkManager requestManager;

    private ResultHandler handler;

    public static interface ResultHandler {
        void onResult(RequestType requestType, BaseRes response, int requestCode);
    }

    public NetworkProxy(ResultHandler handler) {
        this.handler = handler;
        requestManager = NetworkManager.getInstance();
    }

    public NetworkProxy(ResultHandler handler, int retryCount) {
        this.handler = handler;
        requestManager = NetworkManager.getInstance();
        // The retry count is set on the manager object getInstance returns, not on this proxy.
        requestManager.setRetryCount(retryCount);
    }

    @Override
    public void onResult(RequestType requestType, BaseRes response, int requestCode) {
        // With no handler the result is only logged and then discarded; no exception reaches the
        // task.
        if (handler == null) {
            Logger.d("NetworkProxy", "handle is null");
        } else {
            handler.onResult(requestType, response, requestCode);
        }
    }

    /**
     * 使用给定的解析器进行请求
     * 
     * @param requestType
     *            请求类型
     * @param data
     *            数据
     * @param parser
     *            数据解析器
     * @param requestCode
     *            随结果带回的请求码
     * @param priority
     *            是否放入优先队列
     */
    public void requestWithParser(final RequestType requestType, final Object data,
            final JsonObjectParser<? extends BaseRes> parser, final int requestCode, boolean priority) {
        NetworkTask requestTask = new NetworkTask(requestType, this, requestCode, priority) {

            @Override
            protected BaseRes request() {
                // Request types marked cacheable go through the caching path; others are fetched
                // without cache, both using the same parser.
                BaseRes response = requestType.isCacheable() ? requestManager.requestWithParser(requestType, data,
                        parser) : requestManager.requestWithoutCache(requestType, data, parser);
                        return response;
            }
        };

        // Started immediately. The response later reaches onResult with the same type and request code.
        requestTask.execute();
    }

    /**
     * 请求并进行类型转换
     * 
     * @param requestType
     *            请求类型
     * @param data
     *            数据
     * @param clz
     *            转换的类
     * @param requestCode
     *            随结果带回的请求码
     * @param priority
     *            是否放入优先队列
     */
    public void requestWithClass(final RequestType requestType, final Object data,
            final Class<? extends BaseRes> clz, final int requestCode, boolean priority) {
        NetworkTask requestTask = new NetworkTask(requestType, this, requestCode, priority) {

            @Override
            protected BaseRes request() {
                // Same cache choice as requestWithParser, but the reply is mapped onto clz instead
                // of parsed.
                BaseRes response = requestType.isCacheable() ? requestManager.requestWithClass(requestType, data, clz)
                        : requestManager.requestWithoutCache(requestType, data, clz);
                        return response;
            }
        };

        requestTask.execute();
    }

    /**
     * 无缓存直接请求到服务器
     * 
     * @param requestType
     *            请求类型
     * @param data
     *            数据
     * @param clz
     *            返回类型
     * @param requestCode
     *            随结果带回的请求码
     * @param priority
     *            是否放入优先队列
     */
    public void requestWithoutCache(final RequestType requestType, final Object data,
            final Class<? extends BaseRes> clz, final int requestCode, boolean priority) {
        NetworkTask requestTask = new NetworkTask(requestType, this, requestCode, priority) {

            @Override
            protected BaseRes request() {
                // Skips the isCacheable check, so even a cacheable type is fetched without cache.
                return requestManager.requestWithoutCache(requestType, data, clz);
            }
        };

        requestTask.execute();
    }
}
