/*
 * Base for hand-written reply parsers: parse turns a JSON string into a JSONObject and passes it
 * to the subclass's parseObject. The get…Field helpers let that method read fields without
 * handling JSONException itself.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonObjectParser<T extends BaseRes>
{

    protected abstract T parseObject(JSONObject object);

    public T parse(String jsonString)
    {

        T res = null;
        try {

            JSONObject json = new JSONObject(jsonString);
            res = parseObject(json);
        } catch (JSONException e) {

            // Bad JSON or a top-level array is only logged; the method then returns null.
            e.printStackTrace();
        }

        return res;
    }

    protected String getStringField(JSONObject json, String field)
    {

        // A missing field or one of the wrong type yields the default set before the try: "" here,
        // 0 or 0D in the number helpers. Callers cannot tell an absent field from a real empty or
        // zero value.
        String value = "";
        try {

            value = json.getString(field);
        } catch (JSONException e) {
        }

        return value;
    }

    protected int getIntField(JSONObject json, String field)
    {

        int value = 0;
        try {

            value = json.getInt(field);
        } catch (JSONException e) {
        }

        return value;
    }

    protected long getLongField(JSONObject json, String field)
    {

        long value = 0;
        try {

            value = json.getLong(field);
        } catch (JSONException e) {
        }

        return value;
    }

    protected double getDoubleField(JSONObject json, String field)
    {

        double value = 0D;
        try {

            value = json.getDouble(field);
        } catch (JSONException e) {
        }

        return value;
    }

    protected JSONObject getJSONObjectField(JSONObject json, String field)
    {

        // Unlike the other helpers this one can return null, so check it before reading nested
        // fields.
        JSONObject value = null;
        try {

            value = json.getJSONObject(field);
        } catch (JSONException e) {
        }

        return value;
    }

}
