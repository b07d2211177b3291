/*
 * The stand-in platform server's market data (see PlatformServer): minute bars of a few trading
 * days per code from market.json, the last day being today. Quotes, the handicap, the minute
 * series and every K-line period are computed from them.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Market {
    private final JsonObject codes;
    private final JsonArray days;

    Market(JsonObject data) {
        codes = data.getAsJsonObject("codes");
        days = data.getAsJsonArray("days");
    }

    static Market load() throws IOException {
        String text = new String(PlatformServer.readAll(Market.class.getResourceAsStream("market.json")),
                StandardCharsets.UTF_8);
        return new Market(JsonParser.parseString(text).getAsJsonObject());
    }

    public boolean has(String code) {
        return codes.has(code);
    }

    private JsonObject of(String code) throws PlatformServer.Refusal {
        if (!codes.has(code)) {
            throw new PlatformServer.Refusal(PlatformServer.ERROR_BAD_REQUEST, "没有行情 " + code);
        }
        return codes.getAsJsonObject(code);
    }

    private int dayCount() {
        return days.size();
    }

    private static float yuan(int cents) {
        return cents / 100f;
    }

    private int price(String code, int day, int minute) throws PlatformServer.Refusal {
        return of(code).getAsJsonArray("prices").get(day).getAsJsonArray().get(minute).getAsInt();
    }

    private int minutes(String code, int day) throws PlatformServer.Refusal {
        return of(code).getAsJsonArray("prices").get(day).getAsJsonArray().size();
    }

    private long volume(String code, int day, int minute) throws PlatformServer.Refusal {
        return of(code).getAsJsonArray("volumes").get(day).getAsJsonArray().get(minute).getAsLong() * 100;
    }

    /** The close before the day. */
    private int yclose(String code, int day) throws PlatformServer.Refusal {
        return day == 0 ? of(code).get("yclose").getAsInt() : price(code, day - 1, minutes(code, day - 1) - 1);
    }

    public float last(String code) throws PlatformServer.Refusal {
        int today = dayCount() - 1;
        return yuan(price(code, today, minutes(code, today) - 1));
    }

    public float yclose(String code) throws PlatformServer.Refusal {
        return yuan(yclose(code, dayCount() - 1));
    }

    public String name(String code) throws PlatformServer.Refusal {
        return of(code).get("name").getAsString();
    }

    public JsonObject quote(String code) throws PlatformServer.Refusal {
        JsonObject quote = new JsonObject();
        quote.addProperty("stockcode", code);
        quote.addProperty("New", last(code));
        quote.addProperty("YClose", yclose(code));
        return quote;
    }

    /** The quote with five levels a tick apart around the last price, sized from recent volume. */
    public JsonObject handicap(String code) throws PlatformServer.Refusal {
        JsonObject handicap = quote(code);
        int today = dayCount() - 1;
        int last = price(code, today, minutes(code, today) - 1);
        handicap.addProperty("price_max", yuan(Math.round(yclose(code, today) * 1.1f)));
        for (int i = 1; i <= 5; i++) {
            long recent = volume(code, today, minutes(code, today) - i);
            handicap.addProperty("Buy" + i, yuan(last - i + 1));
            handicap.addProperty("BuyVol" + i, recent / (i + 1));
            handicap.addProperty("Sell" + i, yuan(last + i));
            handicap.addProperty("SellVol" + i, recent / (i + 2));
        }
        return handicap;
    }

    /** Today's minutes as {price, volume}. */
    public JsonObject minute(String code) throws PlatformServer.Refusal {
        int today = dayCount() - 1;
        JsonObject data = new JsonObject();
        JsonArray records = new JsonArray();
        for (int m = 0; m < minutes(code, today); m++) {
            JsonArray record = new JsonArray();
            record.add(yuan(price(code, today, m)));
            record.add(volume(code, today, m));
            records.add(record);
        }
        data.addProperty("Yclose", yuan(yclose(code, today)));
        data.addProperty("Open", yuan(price(code, today, 0)));
        data.addProperty("New", last(code));
        data.add("records", records);
        return data;
    }

    /** Bars of period minutes (0: one bar a day) over all days, newest first. */
    public JsonObject kline(String code, int period) throws PlatformServer.Refusal {
        JsonArray records = new JsonArray();
        int prevClose = yclose(code, 0);
        for (int day = 0; day < dayCount(); day++) {
            int count = minutes(code, day);
            // A bar of period minutes ends on the period (10:30, 11:30 ... for 60); the opening
            // minute joins the first bar. Period 0 is one bar for the day.
            int bars = period == 0 ? 1 : (count - 2) / period + 1;
            for (int bar = 0; bar < bars; bar++) {
                int start = period == 0 || bar == 0 ? 0 : bar * period + 1;
                int end = period == 0 || bar == bars - 1 ? count : (bar + 1) * period + 1;
                int high = Integer.MIN_VALUE;
                int low = Integer.MAX_VALUE;
                long volume = 0;
                for (int m = start; m < end; m++) {
                    high = Math.max(high, price(code, day, m));
                    low = Math.min(low, price(code, day, m));
                    volume += volume(code, day, m);
                }
                JsonObject record = new JsonObject();
                record.addProperty("date", days.get(day).getAsString());
                record.addProperty("time", clock(end - 1));
                record.addProperty("Open", yuan(price(code, day, start)));
                record.addProperty("High", yuan(high));
                record.addProperty("Low", yuan(low));
                record.addProperty("New", yuan(price(code, day, end - 1)));
                record.addProperty("YClose", yuan(prevClose));
                record.addProperty("Volume", volume);
                records.add(record);
                prevClose = price(code, day, end - 1);
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            newestFirst.add(records.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("records", newestFirst);
        return data;
    }

    /** The time of a trading minute: 9:30 to 11:30, then 13:00 to 15:00. */
    static String clock(int minute) {
        int of = minute <= 120 ? 9 * 60 + 30 + minute : 13 * 60 + minute - 120;
        return String.format("%02d:%02d", of / 60, of % 60);
    }
}
