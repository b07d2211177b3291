/*
 * Wraps one Gson instance shared by every converter, which Gson allows across threads.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/** JSON mapping of requests, replies and stored objects. */
public class JsonConverter {
    private static final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /** Returns null when the text is not JSON of that shape. */
    public <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            // The parse error is logged and turned into null, so callers check for null instead of
            // catching.
            Logger.d("JsonConverter", e.toString());
            return null;
        }
    }
}
