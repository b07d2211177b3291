/*
 * Builds a StockRecord from the stock list JSON. Parser.parseObject reads the version, then walks
 * the stocks array in order and adds a Stock for each entry that is an object with a non-empty
 * code.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stock list file the server serves: {"version": "...", "stocks": [{"code", "name",
 * "market"}, ...]}.
 */
public class StockRecord extends BaseRes {
    public String version;
    public List<Stock> stocks = new ArrayList<Stock>();

    public static class Parser extends JsonObjectParser<StockRecord> {
        @Override
        protected StockRecord parseObject(JSONObject object) {
            StockRecord record = new StockRecord();
            record.version = getStringField(object, "version");
            JSONArray stocks = object.optJSONArray("stocks");
            // A missing stocks array leaves the list empty instead of failing, because the null
            // check sits in the loop condition.
            for (int i = 0; stocks != null && i < stocks.length(); i++) {
                JSONObject stock = stocks.optJSONObject(i);
                if (stock != null && !getStringField(stock, "code").isEmpty()) {
                    record.stocks.add(new Stock(getStringField(stock, "code"), getStringField(stock, "name"),
                            getStringField(stock, "market")));
                }
            }
            return record;
        }
    }
}
