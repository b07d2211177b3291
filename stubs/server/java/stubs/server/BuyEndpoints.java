/*
 * The buying operations of the stand-in platform server (see PlatformServer): the checks before
 * a buy against the user's balance.
 */
package stubs.server;

import com.google.gson.JsonObject;

class BuyEndpoints {
    static void register(PlatformServer server) {
        final Store store = server.store;

        // Reason 1: the balance can't pay for any strategy.
        server.on("/platform/product_pre_buy_check", call -> {
            JsonObject user = store.loggedIn(call);
            JsonObject answer = new JsonObject();
            synchronized (store) {
                boolean funded = user.get("balance").getAsDouble() > 0;
                answer.addProperty("result", funded ? "Y" : "N");
                if (!funded) {
                    answer.addProperty("reason", 1);
                    answer.addProperty("msg", "账户余额不足，请先充值");
                }
            }
            return answer;
        });
    }
}
