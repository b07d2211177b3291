/*
 * The buying operations of the stand-in platform server (see PlatformServer): trade state from
 * the server's clock, the disallowed stocks, schemes and their rules, the checks before a buy,
 * tips and articles, and the buy order that becomes a holding of the user.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class BuyEndpoints {
    static final int CHARGE_NOT_ENOUGH = 30014;
    static final int ERROR_DISALLOWED = 30007;
    /** An order is bought this many seconds after it is placed. */
    static final long BUY_SECONDS = 1;

    static boolean disallowed(Store store, String code) {
        return store.disallowed.contains(new JsonPrimitive(code));
    }

    static JsonArray schemes(Store store, String pType) throws PlatformServer.Refusal {
        JsonElement schemes = store.schemes.get(pType);
        if (schemes == null) {
            throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有这个产品 " + pType);
        }
        return schemes.getAsJsonArray();
    }

    static JsonObject scheme(Store store, String pType, int number) throws PlatformServer.Refusal {
        for (JsonElement scheme : schemes(store, pType)) {
            if (scheme.getAsJsonObject().get("scheme_num").getAsInt() == number) {
                return scheme.getAsJsonObject();
            }
        }
        throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有这个方案 " + number);
    }

    static String market(Store store, String code) {
        for (JsonElement stock : store.stocks) {
            if (code.equals(stock.getAsJsonObject().get("code").getAsString())) {
                return stock.getAsJsonObject().get("market").getAsString();
            }
        }
        return "";
    }

    static void register(PlatformServer server) {
        final Store store = server.store;

        server.on("/platform/get_trade_state", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("state", store.trading() ? "on" : "off");
            answer.addProperty("ad_id", "");
            return answer;
        });

        server.on("/platform/product_check_disallow_stock", call ->
                AccountEndpoints.result(!disallowed(store, call.text("stock_code"))));

        server.on("/platform/product_scheme_v2", call -> {
            JsonArray schemes = new JsonArray();
            for (JsonElement element : schemes(store, call.text("p_type"))) {
                JsonObject scheme = element.getAsJsonObject().deepCopy();
                JsonObject distribution = new JsonObject();
                distribution.add("user_profit", scheme.remove("user_profit"));
                scheme.add("distribution", distribution);
                scheme.remove("markets");
                schemes.add(scheme);
            }
            JsonObject answer = new JsonObject();
            answer.add("schemes", schemes);
            return answer;
        });

        // The schemes a stock may use: those open to its market, keyed by scheme number. Whether
        // the stock is disallowed is the app's own check before it asks.
        server.on("/platform/product_scheme_v2_detail", call -> {
            String code = call.text("stock_code");
            String market = market(store, code);
            JsonObject answer = new JsonObject();
            for (JsonElement element : schemes(store, call.text("p_type"))) {
                JsonObject scheme = element.getAsJsonObject();
                if (scheme.getAsJsonArray("markets").contains(new JsonPrimitive(market))) {
                    JsonObject detail = new JsonObject();
                    detail.addProperty("fund", 1);
                    for (String key : new String[] {"scheme_num", "fee", "trade_fee", "feeshow", "invert_fee"}) {
                        detail.add(key, scheme.get(key));
                    }
                    answer.add(scheme.get("scheme_num").getAsString(), detail);
                }
            }
            return answer;
        });

        server.on("/platform/public_hold_time", call -> {
            JsonElement time = store.holdTimes.get(call.text("p_type"));
            if (time == null) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有这个产品");
            }
            JsonObject answer = new JsonObject();
            answer.add("time", time);
            return answer;
        });

        // Not bullish on a disallowed stock, nor on one at its limit-up price.
        server.on("/platform/product_simple_buy_check", call -> {
            String code = call.text("stock_code");
            scheme(store, call.text("p_type"), (int) call.number("scheme_id"));
            JsonObject answer = new JsonObject();
            String reason = disallowed(store, code) ? "该股票暂不支持策略"
                    : store.market.last(code) >= store.market.handicap(code).get("price_max").getAsFloat()
                            ? "该股票已涨停，暂不能买入" : null;
            answer.addProperty("bullish", reason == null ? "Y" : "N");
            answer.addProperty("error_reason_msg", reason == null ? "" : reason);
            return answer;
        });

        // Reason 10: agreements unsigned; 20: no nickname; 2: a risk message the user has not yet
        // confirmed (CONFIRM_RISK records it); 1: no balance to pay with.
        server.on("/platform/product_pre_buy_check", call -> {
            JsonObject user = store.loggedIn(call);
            JsonObject answer = new JsonObject();
            synchronized (store) {
                JsonArray signed = user.has("signed") ? user.getAsJsonArray("signed") : new JsonArray();
                int reason = 0;
                String msg = "";
                for (JsonElement agreement : store.agreements) {
                    if (!signed.contains(agreement.getAsJsonObject().get("id"))) {
                        reason = 10;
                        msg = "请先签署协议";
                    }
                }
                if (reason == 0 && (!user.has("nick_name") || user.get("nick_name").getAsString().isEmpty())) {
                    reason = 20;
                    msg = "请先设置昵称";
                } else if (reason == 0 && user.has("risk") && !store.risksConfirmed.contains(user.get("uid").getAsLong()
                        + ":" + user.getAsJsonObject("risk").get("msg_id").getAsString())) {
                    reason = 2;
                    msg = user.getAsJsonObject("risk").get("msg").getAsString();
                    answer.add("msg_id", user.getAsJsonObject("risk").get("msg_id"));
                } else if (reason == 0 && user.get("balance").getAsDouble() <= 0) {
                    reason = 1;
                    msg = "账户余额不足，请先充值";
                }
                answer.addProperty("result", reason == 0 ? "Y" : "N");
                answer.addProperty("reason", reason);
                answer.addProperty("msg", msg);
            }
            return answer;
        });

        server.on("/platform/product_get_tips_info", call -> {
            String type = call.text("type");
            JsonElement template = store.tips.get(type);
            if (template == null) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有这类说明");
            }
            JsonObject scheme = null;
            for (java.util.Map.Entry<String, JsonElement> product : store.schemes.entrySet()) {
                for (JsonElement element : product.getValue().getAsJsonArray()) {
                    if (element.getAsJsonObject().get("scheme_num").getAsLong() == call.number("sid")) {
                        scheme = element.getAsJsonObject();
                    }
                }
            }
            if (scheme == null) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有这个方案");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("content", template.getAsString().replace("{fee}", scheme.get("feeshow").getAsString())
                    .replace("{earnest}", scheme.get("earnest").getAsString()));
            return answer;
        });

        server.on("/platform/p_article_list", call -> {
            String pType = call.text("p_type");
            JsonArray list = new JsonArray();
            for (JsonElement element : store.articles) {
                if (pType.equals(element.getAsJsonObject().get("p_type").getAsString())) {
                    JsonObject item = new JsonObject();
                    item.add("id", element.getAsJsonObject().get("id"));
                    item.add("name", element.getAsJsonObject().get("name"));
                    list.add(item);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer;
        });

        // The article with the order's figures filled in.
        server.on("/platform/p_article_content", call -> {
            JsonObject article = Store.find(store.articles, "id", call.number("id"));
            if (article == null) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有这篇文章");
            }
            String content = article.get("template").getAsString();
            for (String key : new String[] {"fund", "stockName", "stockCode", "amount", "zy", "zs", "bid_bond",
                    "apportionment"}) {
                content = content.replace("{" + key + "}", call.text(key, ""));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("content", content);
            return answer;
        });

        // The earnest and the fee (per ten thousand of the fund) are paid from the balance; the
        // earnest stays frozen while the order is held.
        server.on("/platform/product_buy_order", call -> {
            JsonObject user = store.loggedIn(call);
            String pType = call.text("p_type");
            String code = call.text("stock_code");
            JsonObject scheme = scheme(store, pType, (int) call.number("scheme_num"));
            if (disallowed(store, code)) {
                throw new PlatformServer.Refusal(ERROR_DISALLOWED, "该股票暂不支持策略");
            }
            double fund = Double.parseDouble(call.text("stock_fund"));
            double earnest = Double.parseDouble(call.text("earnest"));
            double fee = fund / 10000 * scheme.get("feeshow").getAsDouble();
            synchronized (store) {
                double balance = user.get("balance").getAsDouble();
                if (balance < earnest + fee) {
                    throw new PlatformServer.Refusal(CHARGE_NOT_ENOUGH, "账户余额不足");
                }
                user.addProperty("balance", balance - earnest - fee);
                user.addProperty("frozen", user.get("frozen").getAsDouble() + earnest);
                JsonObject order = new JsonObject();
                long id = store.nextOrderId();
                order.addProperty("id", id);
                order.add("uid", user.get("uid"));
                order.addProperty("code", code);
                order.addProperty("p_type", pType);
                order.addProperty("sub_type", "5".equals(call.text("sub_type", "1")) ? 5 : 0);
                order.addProperty("scheme_num", scheme.get("scheme_num").getAsInt());
                order.addProperty("fund", fund);
                order.addProperty("amount", call.number("hand"));
                order.addProperty("buy_price", store.market.last(code));
                order.addProperty("earnest", earnest);
                order.addProperty("fee", fee);
                order.addProperty("profit_point", Double.parseDouble(call.text("profit_point", "0")));
                order.addProperty("loss_point", scheme.get("zs").getAsDouble());
                order.addProperty("state", 0);
                order.addProperty("start_time", store.now());
                order.addProperty("investor", (int) (id % store.investors.size()));
                store.orders.add(order);
                JsonArray ids = new JsonArray();
                ids.add(id);
                JsonObject answer = new JsonObject();
                answer.add("p_id", ids);
                return answer;
            }
        });

        // Each order is bought BUY_SECONDS after it was placed; state 2 once all are.
        server.on("/platform/product_buy_status", call -> {
            JsonObject user = store.loggedIn(call);
            JsonObject detail = new JsonObject();
            boolean done = true;
            long created = 0;
            synchronized (store) {
                for (String id : call.text("p_id").split(",")) {
                    JsonObject order = Store.find(store.orders, "id", Long.parseLong(id.trim()));
                    if (order == null || order.get("uid").getAsLong() != user.get("uid").getAsLong()) {
                        throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有这个订单 " + id);
                    }
                    if (order.get("state").getAsInt() == 0
                            && store.now() >= order.get("start_time").getAsLong() + BUY_SECONDS) {
                        order.addProperty("state", 1);
                    }
                    boolean bought = order.get("state").getAsInt() != 0;
                    done &= bought;
                    detail.addProperty(id.trim(), bought ? 1 : 0);
                    created = order.get("start_time").getAsLong();
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("process", done ? 4 : 1);
            answer.addProperty("state", done ? 2 : 0);
            answer.add("detail", detail);
            answer.addProperty("create_time", created);
            return answer;
        });

        server.on("/platform/product_order_invest_info", call -> {
            JsonObject user = store.loggedIn(call);
            JsonObject order = Store.find(store.orders, "id", call.number("p_id"));
            if (order == null || order.get("uid").getAsLong() != user.get("uid").getAsLong()) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有这个订单");
            }
            JsonObject investor = store.investors.get(order.get("investor").getAsInt()).getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.add("invester_name", investor.get("name"));
            answer.add("invest_account", investor.get("account"));
            return answer;
        });
    }
}
