/*
 * Builds QueryParams from the GET_15K option, the given stock code and the fixed type "SDBF", and
 * sends them through requestWithoutCache into a Stock15kQuery.
 */
package unnamed;

public class Stock15kQuery extends KlineData
{

    public static void queryStock(String code, NetworkProxy.ResultHandler handle)
    {

        NetworkProxy proxy = new NetworkProxy(handle);
        QueryParams param = new QueryParams();
        param.opt = RequestType.GET_15K.getOpt();
        param.name = code;
        param.type = "SDBF";

        proxy.requestWithoutCache(RequestType.GET_15K, param, Stock15kQuery.class, 0, true);
    }
}
