/*
 * The account operations of the stand-in platform server (see PlatformServer): users with their
 * digested passwords, sessions handed out at login and checked, SMS codes (kept in the store, not
 * sent), verify images with the code they show, agreements signed, vouchers, nicknames, and the
 * CPB pages that log in by a single sign-on token.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.UUID;


class AccountEndpoints {
    static final int ERROR_PASSWORD = 79001;
    static final int ERROR_NEED_VERIFY = 79002;
    static final int ERROR_VERIFY_CODE = 79006;
    static final int ERROR_SMS_CODE = 79010;
    static final int FAILURES_BEFORE_VERIFY = 3;

    static JsonObject result(boolean yes) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", yes ? "Y" : "N");
        return answer;
    }

    static void register(PlatformServer server) {
        final Store store = server.store;

        server.on("/user/get_register_state", call -> store.register.deepCopy());

        server.onRaw("/user/get_verify_img", call -> {
            String code = store.newVerifyCode(call.text("UUID"));
            int width = (int) Math.max(40, Math.min(600, call.number("width")));
            int height = (int) Math.max(20, Math.min(200, call.number("height")));
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.setColor(new Color(0x3179ff));
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height * 2 / 3));
            g.drawString(code, width / 8, height * 3 / 4);
            g.dispose();
            return new Object[] {Endpoints.png(image), "image/png"};
        });

        server.on("/user/check_verify", call -> {
            String device = call.text("UUID");
            synchronized (store) {
                String code = store.verifyCodes.remove(device);
                if (code == null || !code.equalsIgnoreCase(call.text("code"))) {
                    throw new PlatformServer.Refusal(ERROR_VERIFY_CODE, "图片验证码错误");
                }
                store.verifiedDevices.add(device);
            }
            return new JsonObject();
        });

        // logInType 2 logs in by mobile, 6 by uid. After three wrong passwords for a mobile, a
        // login needs a checked verify image on the device first.
        server.on("/user/login", call -> {
            String id = call.text("logInID");
            String password = call.text("password");
            synchronized (store) {
                JsonObject user = "6".equals(call.text("logInType", "2")) ? store.user(call.number("logInID"))
                        : store.userByMobile(id);
                String key = user == null ? id : user.get("uid").getAsString();
                int failures = store.loginFailures.getOrDefault(key, 0);
                if (failures >= FAILURES_BEFORE_VERIFY && !store.verifiedDevices.remove(call.session.device)) {
                    throw new PlatformServer.Refusal(ERROR_NEED_VERIFY, "请先输入图片验证码");
                }
                if (user == null || !password.equals(user.get("password").getAsString())) {
                    store.loginFailures.put(key, failures + 1);
                    throw new PlatformServer.Refusal(ERROR_PASSWORD, "手机号或密码错误");
                }
                store.loginFailures.remove(key);
                return logIn(call, user);
            }
        });

        server.on("/user/login_by_sso", call -> {
            synchronized (store) {
                Long uid = store.tokens.remove(call.text("token"));
                if (uid == null) {
                    throw new PlatformServer.Refusal(ERROR_PASSWORD, "登录凭证无效");
                }
                return logIn(call, store.user(uid));
            }
        });

        // The CPB pages: a form, and its post that logs in (or registers) and hands the app a
        // single sign-on token through a renvevan:// link.
        server.onRaw("/cpb/login_cpb", call -> cpbPage(store, call, false));
        server.onRaw("/cpb/register_cpb", call -> cpbPage(store, call, true));

        server.on("/user/user_info", call -> {
            JsonObject user = store.loggedIn(call);
            JsonObject answer = new JsonObject();
            synchronized (store) {
                answer.addProperty("uid", user.get("uid").getAsString());
                answer.addProperty("bind_mobile", user.has("mobile") ? mask(user.get("mobile").getAsString()) : "");
                answer.addProperty("nick_name", user.has("nick_name") ? user.get("nick_name").getAsString() : "");
                answer.addProperty("nicknm_status", user.get("nicknm_status").getAsInt());
                answer.addProperty("prod_username", user.get("prod_username").getAsString());
                answer.addProperty("pic", user.get("pic").getAsString());
                answer.addProperty("bind_cpb_tblid", user.get("bind_cpb_tblid").getAsInt());
            }
            return answer;
        });

        server.on("/user/logout", call -> {
            call.session.uid = 0;
            return new JsonObject();
        });

        server.on("/platform/protocol_unsigned", call -> {
            JsonObject user = store.loggedIn(call);
            JsonArray unsigned = new JsonArray();
            synchronized (store) {
                JsonArray signed = signed(user);
                for (JsonElement element : store.agreements) {
                    JsonObject agreement = element.getAsJsonObject();
                    if (!signed.contains(agreement.get("id"))) {
                        JsonObject item = new JsonObject();
                        item.add("id", agreement.get("id"));
                        item.add("name", agreement.get("name"));
                        unsigned.add(item);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("res_data", unsigned);
            return answer;
        });

        server.on("/platform/protocol_content", call -> {
            String id = call.text("id");
            for (JsonElement element : store.agreements) {
                if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("id", id);
                    answer.add("content", element.getAsJsonObject().get("content"));
                    return answer;
                }
            }
            throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有这份协议");
        });

        server.on("/platform/protocol_sign", call -> {
            JsonObject user = store.loggedIn(call);
            synchronized (store) {
                JsonArray signed = signed(user);
                for (String id : call.text("id").split(",")) {
                    boolean known = false;
                    for (JsonElement agreement : store.agreements) {
                        known |= id.equals(agreement.getAsJsonObject().get("id").getAsString());
                    }
                    if (!known) {
                        throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有这份协议 " + id);
                    }
                    if (!signed.contains(new com.google.gson.JsonPrimitive(id))) {
                        signed.add(id);
                    }
                }
            }
            return result(true);
        });

        server.on("/platform/confirm_risk", call -> {
            JsonObject user = store.loggedIn(call);
            synchronized (store) {
                store.risksConfirmed.add(user.get("uid").getAsLong() + ":" + call.text("msg_id"));
            }
            return new JsonObject();
        });

        server.on("/platform/get_code_by_short_url", call -> {
            JsonObject user = store.loggedIn(call);
            JsonElement code = store.shortUrls.get(call.text("shorturl"));
            JsonObject answer = result(code != null
                    && !store.vouchersReceived.contains(user.get("uid").getAsLong() + ":" + code.getAsString()));
            if (code != null) {
                answer.add("code", code);
            }
            return answer;
        });

        server.on("/platform/receive_voucher", call -> {
            JsonObject user = store.loggedIn(call);
            String code = call.text("code");
            boolean known = false;
            for (JsonElement voucher : store.vouchers) {
                known |= code.equals(voucher.getAsJsonObject().get("code").getAsString());
            }
            synchronized (store) {
                return result(known && store.vouchersReceived.add(user.get("uid").getAsLong() + ":" + code));
            }
        });

        server.on("/platform/get_ad_info", call -> store.adInfo.deepCopy());

        server.on("/platform/msg_prepare", call -> new JsonObject());

        server.on("/user/set_nickname", call -> {
            JsonObject user = store.loggedIn(call);
            String nickname = call.text("nickname");
            if (nickname.length() < 2 || nickname.length() > 6) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "昵称为2到6个字");
            }
            synchronized (store) {
                user.addProperty("nick_name", nickname);
                user.addProperty("nicknm_status", 1);
            }
            return result(true);
        });

        server.on("/user/mobile_send_new_mobile_code", call -> {
            store.loggedIn(call);
            String mobile = call.text("mobile");
            if (store.userByMobile(mobile) != null) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "该手机号已被绑定");
            }
            store.sendCode("new", mobile);
            return result(true);
        });

        server.on("/user/set_mobile_and_password", call -> {
            JsonObject user = store.loggedIn(call);
            String mobile = call.text("mobile");
            if (!store.checkCode("new", mobile, call.text("mobile_code"))) {
                throw new PlatformServer.Refusal(ERROR_SMS_CODE, "短信验证码错误");
            }
            synchronized (store) {
                user.addProperty("mobile", mobile);
                user.addProperty("password", call.text("password"));
            }
            return result(true);
        });

        server.on("/user/mobile_send_code_for_auth", call -> {
            JsonObject user = store.loggedIn(call);
            store.sendCode("auth", user.get("mobile").getAsString());
            return result(true);
        });

        server.on("/user/mobile_check_mobile_code", call -> {
            JsonObject user = store.loggedIn(call);
            boolean right = store.checkCode("auth", user.get("mobile").getAsString(), call.text("mobile_code"));
            if (right) {
                call.session.phoneChecked = true;
            }
            return result(right);
        });

        server.on("/user/mobile_bind_new_code", call -> {
            JsonObject user = store.loggedIn(call);
            if (!call.session.phoneChecked) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "请先验证原手机号");
            }
            String mobile = call.text("mobile");
            if (!store.checkCode("new", mobile, call.text("mobile_code"))) {
                return result(false);
            }
            synchronized (store) {
                user.addProperty("mobile", mobile);
                call.session.phoneChecked = false;
            }
            return result(true);
        });

        server.on("/user/change_pwd", call -> {
            JsonObject user = store.loggedIn(call);
            synchronized (store) {
                if (!call.text("passwordOld").equals(user.get("password").getAsString())) {
                    return result(false);
                }
                user.addProperty("password", call.text("passwordNew"));
            }
            return result(true);
        });

        server.on("/user/pwd_check", call -> {
            JsonObject user = store.loggedIn(call);
            if (!call.text("password").equals(user.get("password").getAsString())) {
                throw new PlatformServer.Refusal(ERROR_PASSWORD, "密码错误");
            }
            return new JsonObject();
        });

        server.on("/user/forget_mobile_code_get", call -> {
            String mobile = call.text("mobile");
            if (store.userByMobile(mobile) == null) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "该手机号未注册");
            }
            store.sendCode("forget", mobile);
            return result(true);
        });

        server.on("/user/forget_mobile_check", call -> {
            String mobile = call.text("mobile");
            if (!store.checkCode("forget", mobile, call.text("code"))) {
                throw new PlatformServer.Refusal(ERROR_SMS_CODE, "短信验证码错误");
            }
            call.session.resetMobile = mobile;
            return result(true);
        });

        // A new password for the mobile whose SMS code was checked in this session.
        server.on("/user/forget_reset_pwd", call -> resetPassword(store, call, call.text("mobile"), call.text("password")));
        server.on("/user/reset_pwd", call -> resetPassword(store, call, call.text("PhonrNumber"), call.text("passwordNew")));
    }

    private static JsonObject resetPassword(Store store, PlatformServer.Call call, String mobile, String password)
            throws PlatformServer.Refusal {
        synchronized (store) {
            JsonObject user = store.userByMobile(mobile);
            if (user == null || !mobile.equals(call.session.resetMobile)) {
                throw new PlatformServer.Refusal(ERROR_SMS_CODE, "请先验证手机号");
            }
            user.addProperty("password", password);
            call.session.resetMobile = null;
            store.loginFailures.remove(user.get("uid").getAsString());
        }
        return result(true);
    }

    private static JsonObject logIn(PlatformServer.Call call, JsonObject user) {
        call.session.uid = user.get("uid").getAsLong();
        JsonObject answer = new JsonObject();
        answer.addProperty("uid", call.session.uid);
        answer.addProperty("encryptedKey", UUID.randomUUID().toString().replace("-", ""));
        return answer;
    }

    private static JsonArray signed(JsonObject user) {
        if (!user.has("signed")) {
            user.add("signed", new JsonArray());
        }
        return user.getAsJsonArray("signed");
    }

    /** What the app's TextDigest makes of a password: MD5 in lower-case hex. */
    static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private static Object[] cpbPage(Store store, PlatformServer.Call call, boolean register)
            throws PlatformServer.Refusal {
        String username = call.text("username", null);
        if (username == null) {
            String title = register ? "注册CPB账户" : "CPB账户登录";
            String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><form method=\"post\"><input name=\"username\"><input name=\"password\" type=\"password\">"
                    + "<button>" + title + "</button></form></body></html>";
            return new Object[] {page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"};
        }
        String password = digest(call.text("password"));
        synchronized (store) {
            JsonObject user = null;
            for (JsonElement element : store.users) {
                if (username.equals(element.getAsJsonObject().get("prod_username").getAsString())) {
                    user = element.getAsJsonObject();
                }
            }
            if (register) {
                if (user != null) {
                    throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "账户已存在");
                }
                user = new JsonObject();
                user.addProperty("uid", store.nextUid());
                user.addProperty("prod_username", username);
                user.addProperty("password", password);
                user.addProperty("pic", "");
                user.addProperty("star", 1);
                user.addProperty("nicknm_status", 0);
                user.addProperty("bind_cpb_tblid", 1);
                user.addProperty("balance", 0.0);
                user.addProperty("frozen", 0.0);
                user.addProperty("quota_t1", 0);
                user.addProperty("quota_t5", 0);
                JsonObject qual = new JsonObject();
                qual.addProperty("c", 2);
                qual.addProperty("m", 0);
                user.add("qual", qual);
                store.users.add(user);
            } else if (user == null || !password.equals(user.get("password").getAsString())) {
                throw new PlatformServer.Refusal(ERROR_PASSWORD, "账户或密码错误");
            }
            String token = UUID.randomUUID().toString();
            store.tokens.put(token, user.get("uid").getAsLong());
            return new Object[] {"renvevan://login?token=" + token};
        }
    }
}
