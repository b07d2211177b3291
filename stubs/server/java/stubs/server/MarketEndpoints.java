/*
 * The quote operations of the stand-in platform server (see PlatformServer), computed by Market.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class MarketEndpoints {
    static void register(PlatformServer server) {
        final Market market = server.store.market;
        server.on("/hq/hq", call -> {
            JsonArray records = new JsonArray();
            for (String code : call.text("name").split(";")) {
                if (market.has(code.trim())) {
                    records.add(market.quote(code.trim()));
                }
            }
            return Endpoints.records(records);
        });
        server.on("/hq/handicap", call -> market.handicap(call.text("name")));
        server.on("/hq/minute", call -> market.minute(call.text("name")));
        server.on("/hq/k", call -> market.kline(call.text("name"), 0));
        for (final int period : new int[] {5, 15, 30, 60}) {
            server.on("/hq/" + period + "k", call -> market.kline(call.text("name"), period));
        }
    }
}
