/*
 * Builds QueryParams from the GET_5K option, the given stock code and the fixed type "SDBF", and
 * sends them through requestWithoutCache into a Stock5kQuery.
 */
package unnamed;

public class Stock5kQuery extends KlineData
{

    public static void queryStock(String code, NetworkProxy.ResultHandler handle)
    {

        NetworkProxy proxy = new NetworkProxy(handle);
        QueryParams param = new QueryParams();
        param.opt = RequestType.GET_5K.getOpt();
        param.name = code;
        param.type = "SDBF";

        proxy.requestWithoutCache(RequestType.GET_5K, param, Stock5kQuery.class, 0, true);
    }
}
