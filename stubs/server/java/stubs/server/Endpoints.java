/*
 * The operations of the stand-in platform server (see PlatformServer), each working on its Store.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

class Endpoints {
    static void register(final PlatformServer server) {
        final Store store = server.store;
        MarketEndpoints.register(server);
        MessageEndpoints.register(server);
        AccountEndpoints.register(server);
        BuyEndpoints.register(server);
        OrderEndpoints.register(server);
        MineEndpoints.register(server);

        server.on("/platform/get_system_state", call -> {
            synchronized (store) {
                return store.system.deepCopy();
            }
        });

        server.on("/platform/update_path_get", call -> {
            String name = call.text("name");
            JsonObject version = store.version(name);
            if (version == null) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有 " + name);
            }
            JsonObject data = new JsonObject();
            synchronized (store) {
                data.addProperty("flag", version.get("flag").getAsInt());
                data.addProperty("version", version.get("version").getAsString());
                data.addProperty("url", call.root + "/files/" + version.get("file").getAsString());
            }
            JsonObject answer = new JsonObject();
            answer.add("res_data", data);
            return answer;
        });

        server.on("/platform/product_list", call -> {
            JsonObject answer = new JsonObject();
            answer.add("records", store.products.deepCopy());
            return answer;
        });

        server.on("/platform/get_ad", call -> {
            String type = call.text("type");
            JsonArray records = new JsonArray();
            for (int i = 0; i < store.ads.size(); i++) {
                JsonObject ad = store.ads.get(i).getAsJsonObject();
                if (type.equals(ad.get("type").getAsString())) {
                    JsonObject record = new JsonObject();
                    record.addProperty("title", ad.get("title").getAsString());
                    record.addProperty("pic", call.root + "/files/ad/" + i + ".png");
                    record.addProperty("link", call.root + ad.get("link").getAsString());
                    record.addProperty("iscert", 0);
                    records.add(record);
                }
            }
            return records(records);
        });

        server.on("/platform/first_open_app", call -> {
            if (call.session.device.isEmpty()) {
                throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "缺少设备号");
            }
            JsonObject answer = new JsonObject();
            synchronized (store) {
                answer.addProperty("result", store.openedDevices.add(call.session.device) ? "Y" : "N");
            }
            return answer;
        });

        server.files(name -> {
            if (name.equals("stock_list")) {
                JsonObject list = new JsonObject();
                synchronized (store) {
                    list.addProperty("version", store.version("stock_list").get("version").getAsString());
                    list.add("stocks", store.stocks.deepCopy());
                }
                return list.toString().getBytes(StandardCharsets.UTF_8);
            } else if (name.equals("app.apk")) {
                return ("app " + store.version("version_android").get("version").getAsString())
                        .getBytes(StandardCharsets.UTF_8);
            } else if (name.startsWith("ad/") && name.endsWith(".png")) {
                int index = Integer.parseInt(name.substring(3, name.length() - 4));
                if (index < 0 || index >= store.ads.size()) {
                    return null;
                }
                JsonElement color = store.ads.get(index).getAsJsonObject().get("color");
                return solidPng(Integer.parseInt(color.getAsString(), 16));
            }
            return null;
        });
    }

    /** The answer of a list request: its records under "records". */
    static JsonObject records(JsonElement records) {
        JsonObject answer = new JsonObject();
        answer.add("records", records);
        return answer;
    }

    /** A banner-shaped image of one colour. */
    static byte[] solidPng(int rgb) {
        BufferedImage image = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 24);
        g.dispose();
        return png(image);
    }

    static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
