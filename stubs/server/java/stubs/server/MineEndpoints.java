/*
 * The operations of the Mine screens on the stand-in platform server (see PlatformServer):
 * balances, quota and its applications, qualifications with their templates, vouchers, customer
 * service, the message list, the user's strategies, and the push device kept per user.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class MineEndpoints {
    /** The quota field of the product: "stock" is T+1, "stock_5" T+5. */
    static String quotaField(String type) {
        return "stock_5".equals(type) ? "quota_t5" : "quota_t1";
    }

    static JsonObject qual(JsonObject user) {
        return user.getAsJsonObject("qual");
    }

    static void register(PlatformServer server) {
        final Store store = server.store;

        server.on("/platform/prod_query", call -> {
            JsonObject user = store.loggedIn(call);
            JsonObject answer = new JsonObject();
            synchronized (store) {
                answer.add("available", user.get("balance"));
                answer.add("freeze", user.get("frozen"));
            }
            return answer;
        });

        server.on("/platform/quota_get", call -> {
            JsonObject user = store.loggedIn(call);
            JsonObject data = new JsonObject();
            for (String type : new String[] {"stock", "stock_5"}) {
                JsonObject item = new JsonObject();
                item.add("quota", user.get(quotaField(type)));
                data.add(type, item);
            }
            JsonObject answer = new JsonObject();
            answer.add("res_data", data);
            return answer;
        });

        server.on("/platform/check_voucher", call -> {
            JsonObject user = store.loggedIn(call);
            boolean has = false;
            synchronized (store) {
                for (String received : store.vouchersReceived) {
                    has |= received.startsWith(user.get("uid").getAsString() + ":");
                }
            }
            return AccountEndpoints.result(has);
        });

        server.on("/platform/get_my_customer_service", call -> {
            JsonObject answer = store.service.deepCopy();
            answer.addProperty("url", call.root + store.service.get("url").getAsString());
            return answer;
        });

        // States: -1 not offered, 0 may apply, 1 under review, 2 passed, 3 refused; type 1 is the
        // common (c) qualification, type 2 the professional (m) one.
        server.on("/user/user_get_qual_info", call -> {
            JsonObject user = store.loggedIn(call);
            JsonObject answer = new JsonObject();
            synchronized (store) {
                answer.add("c_state", qual(user).get("c"));
                answer.add("m_state", qual(user).get("m"));
            }
            answer.add("c_name", store.qualNames.get("c"));
            answer.add("m_name", store.qualNames.get("m"));
            return answer;
        });

        server.on("/user/user_get_qual_fail_info", call -> {
            store.loggedIn(call);
            JsonElement info = store.qualFail.get(call.text("type"));
            if (info == null) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有这类认证");
            }
            return info.getAsJsonObject().deepCopy();
        });

        server.on("/user/user_get_qual_temp", call -> {
            store.loggedIn(call);
            JsonElement template = store.qualTemplates.get(call.text("type"));
            if (template == null) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有这类认证");
            }
            JsonObject answer = template.getAsJsonObject().deepCopy();
            answer.addProperty("code", 0);
            return answer;
        });

        // Every section of the template must be answered; the qualification is then under review.
        server.on("/user/user_apply_qual", call -> {
            JsonObject user = store.loggedIn(call);
            JsonObject template = store.qualTemplates.getAsJsonObject(call.text("type"));
            if (template == null || template.get("id").getAsLong() != call.number("tid")) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "认证模板不符");
            }
            JsonArray answers = JsonParser.parseString(call.text("qual_content")).getAsJsonArray();
            if (answers.size() != template.getAsJsonArray("records").size()) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "请完整填写认证资料");
            }
            synchronized (store) {
                JsonObject application = new JsonObject();
                application.add("uid", user.get("uid"));
                application.addProperty("kind", "qual");
                application.add("content", answers);
                store.applications.add(application);
                qual(user).addProperty("1".equals(call.text("type")) ? "c" : "m", 1);
            }
            return AccountEndpoints.result(true);
        });

        // now: the quota; next: the next level; state 0 may apply, 1 applied, 2 highest.
        server.on("/user/user_get_quota_info", call -> {
            JsonObject user = store.loggedIn(call);
            String field = quotaField(call.text("type"));
            JsonObject answer = new JsonObject();
            synchronized (store) {
                double now = user.get(field).getAsDouble();
                double next = now;
                for (JsonElement level : store.quotaLevels) {
                    if (next == now && level.getAsDouble() > now) {
                        next = level.getAsDouble();
                    }
                }
                boolean applied = user.has(field + "_applied");
                answer.addProperty("now", now);
                answer.addProperty("next", next);
                answer.addProperty("state", applied ? 1 : next > now ? 0 : 2);
            }
            return answer;
        });

        server.on("/user/user_quota_apply", call -> {
            JsonObject user = store.loggedIn(call);
            String pictures = call.text("pic_data", "");
            if (pictures.isEmpty()) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "请上传资产证明");
            }
            synchronized (store) {
                JsonObject application = new JsonObject();
                application.add("uid", user.get("uid"));
                application.addProperty("kind", "quota");
                application.addProperty("p_type", call.text("p_type"));
                application.addProperty("pictures", pictures.split(",").length);
                store.applications.add(application);
                user.addProperty(quotaField(call.text("p_type")) + "_applied", true);
            }
            return AccountEndpoints.result(true);
        });

        server.on("/platform/msg_list", call -> {
            JsonObject user = store.loggedIn(call);
            long uid = user.get("uid").getAsLong();
            long toTime = Long.parseLong(call.text("to_time", "-1"));
            // The msg_type of each message page (announcements 0, system 500, notices 3) names
            // the same type as MSG_NEED_NOTICE's keys.
            String type = call.text("msg_type", "-1");
            String key = type.equals("0") ? "anno_msg" : type.equals("500") ? "system_msg"
                    : type.equals("3") ? "notice_msg" : null;
            JsonArray items = new JsonArray();
            synchronized (store) {
                for (int i = store.messages.size() - 1; i >= 0; i--) {
                    JsonObject message = store.messages.get(i).getAsJsonObject();
                    long time = message.get("time").getAsLong();
                    if (!Store.isFor(message, uid) || toTime > 0 && time >= toTime
                            || !type.equals("-1") && !message.get("type").getAsString().equals(key)) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.add("msg_id", message.get("id"));
                    item.add("message_title", message.get("title"));
                    item.addProperty("create_time", time);
                    item.addProperty("read_status", store.readMessages.contains(uid + ":" + message.get("id")) ? 1 : 0);
                    items.add(item);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("res_data", items);
            return answer;
        });

        server.on("/platform/product_get_my_all_list", call -> {
            JsonObject user = store.loggedIn(call);
            long startId = Long.parseLong(call.text("start_id", "0"));
            long limit = Long.parseLong(call.text("limit", "10"));
            JsonArray records = new JsonArray();
            synchronized (store) {
                for (int i = store.orders.size() - 1; i >= 0 && records.size() < limit; i--) {
                    JsonObject order = store.orders.get(i).getAsJsonObject();
                    long id = order.get("id").getAsLong();
                    if (order.get("uid").getAsLong() != user.get("uid").getAsLong() || startId > 0 && id >= startId) {
                        continue;
                    }
                    JsonObject investor = store.investors.get(order.get("investor").getAsInt()).getAsJsonObject();
                    double profit = Orders.profit(store, order);
                    JsonObject item = new JsonObject();
                    item.addProperty("id", id);
                    item.add("p_type", order.get("p_type"));
                    item.addProperty("tips1", (order.get("state").getAsInt() == 4 ? "已结算 " : "持仓中 ")
                            + OrderEndpoints.day(order.get("start_time").getAsLong()));
                    item.add("sub_type", order.get("sub_type"));
                    item.add("amount", order.get("amount"));
                    item.addProperty("stock_name", store.market.name(order.get("code").getAsString()));
                    item.addProperty("profit", profit);
                    item.add("buy_price", order.get("buy_price"));
                    item.addProperty("sell_price", order.has("sell_price") ? order.get("sell_price").getAsDouble() : 0);
                    item.add("stop_loss_point", order.get("loss_point"));
                    item.add("stop_profit_point", order.get("profit_point"));
                    item.addProperty("user_profit", profit);
                    item.add("invester_name", investor.get("name"));
                    item.add("invest_account", investor.get("account"));
                    records.add(item);
                }
            }
            return Endpoints.records(records);
        });

        // The feedback page: its form, and the post that keeps a feedback that says something.
        server.onRaw("/h5/suggestion_feedback", call -> {
            String content = call.text("content", null);
            String page;
            if (content == null) {
                page = "<form method=\"post\"><textarea name=\"content\"></textarea><button>提交</button></form>";
            } else if (content.trim().isEmpty()) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "请填写反馈内容");
            } else {
                synchronized (store) {
                    store.feedback.add(content.trim());
                }
                page = "<p>感谢您的反馈</p>";
            }
            page = "<html><head><meta charset=\"utf-8\"><title>意见反馈</title></head><body>" + page + "</body></html>";
            return new Object[] {page.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8"};
        });

        // The share page: its share link, which the app turns into its share bar, carries the
        // page's own title and address.
        server.onRaw("/h5/user_share", call -> {
            String title = "分享有礼";
            String desc = "邀请好友注册，一起参与策略合作";
            String address = call.root + "/h5/user_share";
            String link = "renvevan://share?title=" + encode(title) + "&url=" + encode(address) + "&desc="
                    + encode(desc) + "&shorturl=" + encode(address);
            String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>" + desc + "</p><a href=\"" + link + "\">分享给好友</a></body></html>";
            return new Object[] {page.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8"};
        });

        server.on("/user/user_device", call -> {
            JsonObject user = store.loggedIn(call);
            synchronized (store) {
                store.devices.put(user.get("uid").getAsLong(), call.text("dev_id"));
            }
            return new JsonObject();
        });
    }

    private static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
