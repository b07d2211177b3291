/*
 * Adapts JsonObjectParser to replies whose top level is a JSON array: parse builds a JSONArray and
 * hands it to the subclass's parseArray.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonArrayParser<T extends BaseRes> extends JsonObjectParser<T>
{

    protected abstract T parseArray(JSONArray array);

    @Override
    protected T parseObject(JSONObject object)
    {
        return null;
    }

    @Override
    public T parse(String jsonString)
    {

        T res = null;
        try {

            JSONArray array = new JSONArray(jsonString);
            res = parseArray(array);
        } catch (JSONException e) {

            // Malformed text or a top-level object lands here, and the method then returns null,
            // so callers must check the result.
            e.printStackTrace();
        }

        return res;
    }

}
