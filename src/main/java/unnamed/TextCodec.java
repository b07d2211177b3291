package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Text kept or sent as Base64 of its UTF-8 bytes. */
public class TextCodec {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
