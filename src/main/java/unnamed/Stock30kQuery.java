/*
 * Builds QueryParams from the GET_30K option, the given stock code and the fixed type "SDBF", and
 * sends them through requestWithoutCache into a Stock30kQuery.
 */
package unnamed;

public class Stock30kQuery extends KlineData
{

    public static void queryStock(String code, NetworkProxy.ResultHandler handle)
    {

        NetworkProxy proxy = new NetworkProxy(handle);
        QueryParams param = new QueryParams();
        param.opt = RequestType.GET_30K.getOpt();
        param.name = code;
        param.type = "SDBF";

        proxy.requestWithoutCache(RequestType.GET_30K, param, Stock30kQuery.class, 0, true);
    }
}
