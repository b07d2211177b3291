/*
 * The holding and settlement operations of the stand-in platform server (see PlatformServer): a
 * user's orders by state, profit from the current quote, selling a holding at the current price
 * into a settled order, dissents per order, amendments and the correction payments that change
 * the user's balance. Order states: 0 buying, 1 held, 4 settled.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class OrderEndpoints {
    static final long DAY = 24 * 3600;

    /** The text of each dissent state: 0 waiting, 1 in hand, 2 decided. */
    static final String[] DISSENT_STATES = {"待处理", "处理中", "已处理"};

    /** The state the app's lists read: below 200 not open yet, 200 held, 502 settled. */
    static int listState(JsonObject order) {
        switch (order.get("state").getAsInt()) {
            case 0:
                return 111;
            case 1:
                return 200;
            default:
                return 502;
        }
    }

    static JsonObject own(Store store, JsonObject user, long id) throws PlatformServer.Refusal {
        JsonObject order = Store.find(store.orders, "id", id);
        if (order == null || order.get("uid").getAsLong() != user.get("uid").getAsLong()) {
            throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有这个订单");
        }
        return order;
    }

    static double price(Store store, JsonObject order) throws PlatformServer.Refusal {
        return order.has("sell_price") ? order.get("sell_price").getAsDouble()
                : store.market.last(order.get("code").getAsString());
    }

    static String day(long seconds) {
        return java.time.Instant.ofEpochSecond(seconds).atZone(java.time.ZoneId.of("Asia/Shanghai"))
                .toLocalDate().toString();
    }

    /** Type 1 held, 2 waiting to be bought, 3 settled, 4 placed today; newest first, after start_id. */
    static boolean ofType(Store store, JsonObject order, int type) {
        int state = order.get("state").getAsInt();
        switch (type) {
            case 1:
                return state == 1;
            case 2:
                return state == 0;
            case 3:
                // Selling: a sale settles at once here, so no order waits in between.
                return false;
            default:
                return day(order.get("start_time").getAsLong()).equals(day(store.now()));
        }
    }

    static JsonObject dissentOf(Store store, long orderId) {
        return Store.find(store.dissents, "p_id", orderId);
    }

    static void register(PlatformServer server) {
        final Store store = server.store;

        server.on("/platform/product_todo_orders_v3", call -> {
            JsonObject user = store.loggedIn(call);
            int type = (int) call.number("type");
            long startId = Long.parseLong(call.text("start_id", "0"));
            long limit = Long.parseLong(call.text("limit", "10"));
            JsonArray records = new JsonArray();
            synchronized (store) {
                for (int i = store.orders.size() - 1; i >= 0 && records.size() < limit; i--) {
                    JsonObject order = store.orders.get(i).getAsJsonObject();
                    long id = order.get("id").getAsLong();
                    if (order.get("uid").getAsLong() != user.get("uid").getAsLong() || !ofType(store, order, type)
                            || startId > 0 && id >= startId) {
                        continue;
                    }
                    JsonObject record = new JsonObject();
                    record.addProperty("id", id);
                    record.add("p_type", order.get("p_type"));
                    record.add("sub_type", order.get("sub_type"));
                    record.addProperty("stock_name", store.market.name(order.get("code").getAsString()));
                    record.add("amount", order.get("amount"));
                    record.add("fund", order.get("fund"));
                    record.addProperty("state", order.get("state").getAsInt() == 0 ? 111 : listState(order));
                    record.addProperty("tips1", "买入 " + day(order.get("start_time").getAsLong()));
                    boolean held = order.get("state").getAsInt() == 1;
                    record.addProperty("tips2", held ? "最后持仓日 " + day(order.get("start_time").getAsLong()
                            + (order.get("sub_type").getAsInt() == 5 ? 7 : 1) * DAY) : "");
                    record.addProperty("tipscolor", held ? "1" : "3");
                    records.add(record);
                }
            }
            return Endpoints.records(records);
        });

        server.on("/platform/product_profit", call -> {
            JsonObject user = store.loggedIn(call);
            JsonArray records = new JsonArray();
            synchronized (store) {
                for (String id : call.text("p_id_arr").split(",")) {
                    JsonObject order = own(store, user, Long.parseLong(id.trim()));
                    String code = order.get("code").getAsString();
                    double profit = Orders.profit(store, order);
                    JsonObject record = new JsonObject();
                    record.add("id", order.get("id"));
                    record.addProperty("state", listState(order));
                    record.addProperty("cur_price", price(store, order));
                    record.addProperty("y_close", store.market.yclose(code));
                    record.addProperty("profit", profit);
                    record.addProperty("profit_rate", profit / order.get("fund").getAsDouble());
                    record.add("buy_deal_price_avg", order.get("buy_price"));
                    record.addProperty("sell_deal_price_avg", order.has("sell_price") ? order.get("sell_price").getAsDouble() : 0);
                    records.add(record);
                }
            }
            return Endpoints.records(records);
        });

        server.on("/platform/product_order_details", call -> {
            JsonObject user = store.loggedIn(call);
            synchronized (store) {
                JsonObject order = own(store, user, call.number("p_id"));
                String code = order.get("code").getAsString();
                double buy = order.get("buy_price").getAsDouble();
                JsonObject investor = store.investors.get(order.get("investor").getAsInt()).getAsJsonObject();
                JsonObject dissent = dissentOf(store, order.get("id").getAsLong());
                JsonObject detail = new JsonObject();
                detail.add("id", order.get("id"));
                detail.addProperty("pno", "P" + order.get("id").getAsString());
                detail.addProperty("code", code);
                detail.addProperty("stock_name", store.market.name(code));
                detail.add("state", order.get("state"));
                detail.addProperty("state_name", order.get("state").getAsInt() == 4 ? "已结算" : "持仓中");
                detail.add("sub_type", order.get("sub_type"));
                detail.addProperty("dissent_flag", order.get("state").getAsInt() != 4 ? 0 : dissent == null ? 1 : 2);
                detail.add("amount", order.get("amount"));
                detail.add("fund", order.get("fund"));
                detail.addProperty("profit", Orders.profit(store, order));
                detail.add("buy_amount_float", order.get("amount"));
                detail.addProperty("buy_deal_price_avg", buy);
                detail.addProperty("buy_fund", buy * order.get("amount").getAsDouble() * 100);
                detail.add("buy_execute_time", order.get("start_time"));
                detail.add("buy_deal_time", order.get("start_time"));
                if (order.has("sell_price")) {
                    detail.add("sell_amount_float", order.get("amount"));
                    detail.add("sell_deal_price_avg", order.get("sell_price"));
                    detail.addProperty("sell_fund", order.get("sell_price").getAsDouble() * order.get("amount").getAsDouble() * 100);
                    detail.add("sell_execute_time", order.get("end_time"));
                    detail.add("sell_deal_time", order.get("end_time"));
                }
                detail.add("stop_loss_point", order.get("loss_point"));
                detail.add("stop_profit_point", order.get("profit_point"));
                detail.addProperty("stop_lose_price", buy * (1 - order.get("loss_point").getAsDouble()));
                detail.addProperty("stop_win_price", buy * (1 + order.get("profit_point").getAsDouble()));
                detail.add("create_time", order.get("start_time"));
                detail.addProperty("end_time", order.has("end_time") ? order.get("end_time").getAsLong()
                        : order.get("start_time").getAsLong() + (order.get("sub_type").getAsInt() == 5 ? 7 : 1) * DAY);
                detail.add("invester_name", investor.get("name"));
                detail.add("invest_account", investor.get("account"));
                return detail;
            }
        });

        // A held order is sold at the current price: the earnest and the profit go back to the
        // balance.
        server.on("/platform/public_sell_order", call -> {
            JsonObject user = store.loggedIn(call);
            synchronized (store) {
                JsonObject order = own(store, user, call.number("p_id"));
                if (order.get("state").getAsInt() != 1) {
                    return AccountEndpoints.result(false);
                }
                order.addProperty("sell_price", store.market.last(order.get("code").getAsString()));
                order.addProperty("end_time", store.now());
                order.addProperty("state", 4);
                double earnest = order.get("earnest").getAsDouble();
                user.addProperty("frozen", user.get("frozen").getAsDouble() - earnest);
                user.addProperty("balance", user.get("balance").getAsDouble() + earnest + Orders.profit(store, order));
            }
            return AccountEndpoints.result(true);
        });

        server.on("/platform/product_settlement_orders", call -> {
            JsonObject user = store.loggedIn(call);
            long startId = Long.parseLong(call.text("start_id", "0"));
            long limit = Long.parseLong(call.text("limit", "10"));
            JsonArray records = new JsonArray();
            synchronized (store) {
                for (int i = store.orders.size() - 1; i >= 0 && records.size() < limit; i--) {
                    JsonObject order = store.orders.get(i).getAsJsonObject();
                    long id = order.get("id").getAsLong();
                    if (order.get("uid").getAsLong() != user.get("uid").getAsLong() || order.get("state").getAsInt() != 4
                            || startId > 0 && id >= startId) {
                        continue;
                    }
                    double profit = Orders.profit(store, order);
                    JsonObject record = new JsonObject();
                    record.addProperty("id", id);
                    record.add("p_type", order.get("p_type"));
                    record.add("sub_type", order.get("sub_type"));
                    record.add("create_time", order.get("start_time"));
                    record.add("amount", order.get("amount"));
                    record.addProperty("stock_name", store.market.name(order.get("code").getAsString()));
                    record.add("fund", order.get("fund"));
                    record.add("state", order.get("state"));
                    record.addProperty("state_name", "已结算");
                    record.addProperty("profit", profit);
                    record.addProperty("user_profit", profit);
                    records.add(record);
                    store.settlementsSent.add(user.get("uid").getAsLong() + ":" + id);
                }
            }
            return Endpoints.records(records);
        });

        server.on("/platform/get_disstent_mobile_code", call -> {
            JsonObject user = store.loggedIn(call);
            store.sendCode("dissent", user.get("mobile").getAsString());
            return AccountEndpoints.result(true);
        });

        server.on("/platform/check_disstent_mobile_code", call -> {
            JsonObject user = store.loggedIn(call);
            boolean right = store.checkCode("dissent", user.get("mobile").getAsString(), call.text("mobile_code"));
            call.session.dissentChecked = right;
            if (!right) {
                throw new PlatformServer.Refusal(AccountEndpoints.ERROR_SMS_CODE, "短信验证码错误");
            }
            return AccountEndpoints.result(true);
        });

        // A dissent on a settled order of the user, after the SMS check; one per order.
        server.on("/platform/public_create_dissent", call -> {
            JsonObject user = store.loggedIn(call);
            if (!call.session.dissentChecked) {
                throw new PlatformServer.Refusal(AccountEndpoints.ERROR_SMS_CODE, "请先完成短信验证");
            }
            synchronized (store) {
                JsonObject order = own(store, user, call.number("p_id"));
                if (order.get("state").getAsInt() != 4 || dissentOf(store, order.get("id").getAsLong()) != null) {
                    return AccountEndpoints.result(false);
                }
                JsonObject dissent = new JsonObject();
                dissent.add("p_id", order.get("id"));
                dissent.add("uid", user.get("uid"));
                dissent.addProperty("buy_price", Double.parseDouble(call.text("buy_price", "0")));
                dissent.addProperty("sell_price", Double.parseDouble(call.text("sell_price", "0")));
                dissent.addProperty("state", 0);
                dissent.addProperty("create_time", store.now());
                store.dissents.add(dissent);
                call.session.dissentChecked = false;
            }
            return AccountEndpoints.result(true);
        });

        server.on("/platform/public_my_dissent", call -> {
            JsonObject user = store.loggedIn(call);
            JsonArray records = new JsonArray();
            synchronized (store) {
                for (JsonElement element : store.dissents) {
                    JsonObject dissent = element.getAsJsonObject();
                    if (dissent.get("uid").getAsLong() != user.get("uid").getAsLong()) {
                        continue;
                    }
                    JsonObject order = Store.find(store.orders, "id", dissent.get("p_id").getAsLong());
                    JsonObject record = new JsonObject();
                    record.add("p_id", order.get("id"));
                    record.addProperty("pno", "P" + order.get("id").getAsString());
                    int state = dissent.get("state").getAsInt();
                    String stateName = state >= 0 && state < DISSENT_STATES.length ? DISSENT_STATES[state] : "";
                    record.add("state", dissent.get("state"));
                    record.addProperty("state_name", stateName);
                    record.add("sub_type", order.get("sub_type"));
                    record.addProperty("stock_name", store.market.name(order.get("code").getAsString()));
                    record.add("buy_price", dissent.get("buy_price"));
                    record.add("sell_price", dissent.get("sell_price"));
                    record.add("buy_deal_price", order.get("buy_price"));
                    record.add("sell_deal_price", order.get("sell_price"));
                    // Each side reads the dissent's state if the dissent names a price for it.
                    record.addProperty("buy_state_name", dissent.get("buy_price").getAsDouble() > 0 ? stateName : "--");
                    record.addProperty("sell_state_name", dissent.get("sell_price").getAsDouble() > 0 ? stateName : "--");
                    records.add(record);
                }
            }
            return Endpoints.records(records);
        });

        server.on("/platform/public_amendments", call -> {
            JsonObject user = store.loggedIn(call);
            JsonArray records = new JsonArray();
            synchronized (store) {
                for (JsonElement element : store.amendments) {
                    JsonObject fix = element.getAsJsonObject();
                    if (fix.get("uid").getAsLong() != user.get("uid").getAsLong()) {
                        continue;
                    }
                    JsonObject order = Store.find(store.orders, "id", fix.get("p_id").getAsLong());
                    JsonObject record = fix.deepCopy();
                    record.remove("uid");
                    record.add("p_type", order.get("p_type"));
                    record.addProperty("pno", "P" + order.get("id").getAsString());
                    record.addProperty("state_name", fix.get("state").getAsInt() == 0 ? "待支付" : "已支付");
                    record.add("sub_type", order.get("sub_type"));
                    record.addProperty("stock_name", store.market.name(order.get("code").getAsString()));
                    record.add("buy_deal_price", order.get("buy_price"));
                    record.add("sell_deal_price", order.get("sell_price"));
                    records.add(record);
                }
            }
            return Endpoints.records(records);
        });

        // An unpaid amendment pays its profit difference into the user's balance.
        server.on("/platform/s_dissent_correction_pay", call -> {
            JsonObject user = store.loggedIn(call);
            synchronized (store) {
                JsonObject fix = Store.find(store.amendments, "fix_id", call.number("fix_id"));
                if (fix == null || fix.get("uid").getAsLong() != user.get("uid").getAsLong()
                        || fix.get("p_id").getAsLong() != call.number("p_id") || fix.get("state").getAsInt() != 0) {
                    return AccountEndpoints.result(false);
                }
                fix.addProperty("state", 1);
                user.addProperty("balance", user.get("balance").getAsDouble() + fix.get("delta_profit").getAsDouble());
            }
            return AccountEndpoints.result(true);
        });
    }
}
