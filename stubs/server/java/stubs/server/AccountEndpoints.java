/*
 * The account operations of the stand-in platform server (see PlatformServer): users with their
 * digested passwords, and the sessions handed out at login.
 */
package stubs.server;

import com.google.gson.JsonObject;

class AccountEndpoints {
    static final int ERROR_PASSWORD = 79001;

    static void register(PlatformServer server) {
        final Store store = server.store;

        // logInType 2 logs in by mobile, 6 by uid; the password comes as its digest.
        server.on("/user/login", call -> {
            String id = call.text("logInID");
            String password = call.text("password");
            synchronized (store) {
                JsonObject user = "6".equals(call.text("logInType", "2")) ? store.user(call.number("logInID"))
                        : store.userByMobile(id);
                if (user == null || !password.equals(user.get("password").getAsString())) {
                    throw new PlatformServer.Refusal(ERROR_PASSWORD, "手机号或密码错误");
                }
                call.session.uid = user.get("uid").getAsLong();
                JsonObject answer = new JsonObject();
                answer.addProperty("uid", call.session.uid);
                answer.addProperty("encryptedKey", call.session.id.substring(0, 8));
                return answer;
            }
        });
    }
}
