/*
 * Order figures of the stand-in platform server (see PlatformServer).
 */
package stubs.server;

import com.google.gson.JsonObject;

class Orders {
    /** Sold orders at their sell price, held ones at the current price. */
    static double profit(Store store, JsonObject order) throws PlatformServer.Refusal {
        double amount = order.get("amount").getAsDouble() * 100;
        double buy = order.get("buy_price").getAsDouble();
        double now = order.has("sell_price") ? order.get("sell_price").getAsDouble()
                : store.market.last(order.get("code").getAsString());
        return Math.round((now - buy) * amount * 100) / 100.0;
    }
}
