/*
 * Time, trend and message operations of the stand-in platform server (see PlatformServer).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MessageEndpoints {
    static void register(PlatformServer server) {
        final Store store = server.store;

        server.on("/platform/get_time", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("time", store.now());
            return answer;
        });

        server.on("/platform/trend_info", call -> {
            JsonArray records = new JsonArray();
            synchronized (store) {
                for (JsonElement element : store.orders) {
                    JsonObject order = element.getAsJsonObject();
                    JsonObject user = store.user(order.get("uid").getAsLong());
                    String code = order.get("code").getAsString();
                    JsonObject item = new JsonObject();
                    item.addProperty("nickname", user.get("nick_name").getAsString());
                    item.addProperty("star", user.get("star").getAsInt());
                    item.addProperty("stock_code", code);
                    item.addProperty("stock_name", store.market.name(code));
                    item.addProperty("fund", order.get("fund").getAsDouble());
                    item.addProperty("sub_type", order.get("sub_type").getAsInt());
                    item.addProperty("state", order.get("state").getAsInt() == 1 ? 1 : 2);
                    item.addProperty("start_time", order.get("start_time").getAsLong());
                    item.addProperty("profit", Orders.profit(store, order));
                    records.add(item);
                }
            }
            return Endpoints.records(records);
        });

        server.on("/platform/msg_popup_message", call -> {
            JsonObject user = store.loggedIn(call);
            long uid = user.get("uid").getAsLong();
            JsonObject answer = new JsonObject();
            answer.addProperty("popup", 0);
            synchronized (store) {
                for (JsonElement element : store.messages) {
                    JsonObject message = element.getAsJsonObject();
                    if (message.get("popup").getAsInt() != 0 && Store.isFor(message, uid)
                            && !store.readMessages.contains(uid + ":" + message.get("id").getAsInt())) {
                        answer.addProperty("popup", message.get("popup").getAsInt());
                        answer.addProperty("id", message.get("id").getAsInt());
                        answer.addProperty("message_title", message.get("title").getAsString());
                        answer.addProperty("message", message.get("content").getAsString());
                        break;
                    }
                }
            }
            return answer;
        });

        server.on("/platform/msg_read_msg", call -> {
            JsonObject user = store.loggedIn(call);
            long id = call.number("msg_id");
            synchronized (store) {
                if (Store.find(store.messages, "id", id) == null) {
                    throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有这条消息");
                }
                store.readMessages.add(user.get("uid").getAsLong() + ":" + id);
            }
            return new JsonObject();
        });

        // How many messages of the type came after from_time; "msg" counts every type, and
        // "<p_type>_settle" the user's settled orders of that product not yet sent in a
        // settlement list.
        server.on("/platform/msg_need_notice", call -> {
            JsonObject user = store.loggedIn(call);
            long uid = user.get("uid").getAsLong();
            String type = call.text("type");
            long from = Long.parseLong(call.text("from_time", "0"));
            int count = 0;
            synchronized (store) {
                if (type.endsWith("_settle")) {
                    String pType = type.substring(0, type.length() - "_settle".length());
                    for (JsonElement element : store.orders) {
                        JsonObject order = element.getAsJsonObject();
                        if (order.get("uid").getAsLong() == uid && pType.equals(order.get("p_type").getAsString())
                                && order.has("end_time") && !store.settlementsSent.contains(uid + ":" + order.get("id"))) {
                            count++;
                        }
                    }
                } else {
                    for (JsonElement element : store.messages) {
                        JsonObject message = element.getAsJsonObject();
                        if (Store.isFor(message, uid) && message.get("time").getAsLong() > from
                                && ("msg".equals(type) || type.equals(message.get("type").getAsString()))) {
                            count++;
                        }
                    }
                }
            }
            JsonObject records = new JsonObject();
            records.addProperty(type, count);
            return Endpoints.records(records);
        });
    }
}
