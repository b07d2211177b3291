/*
 * Shifts each ASCII letter 13 places within its own case and each digit 5 places, wrapping around;
 * all other characters pass through unchanged.
 */
package unnamed;

/**
 * The app's text encoding of ids and digests: letters turn by 13 and digits by 5, so the text
 * keeps its length and encoding twice gives it back.
 */
public class TextCodec {
    public static String encode(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                // Example: 'y' is 24, and (24 + 13) % 26 = 11 gives 'l'; for a digit, '7' gives (7
                // + 5) % 10 = '2'.
                c = (char) ('a' + (c - 'a' + 13) % 26);
            } else if (c >= 'A' && c <= 'Z') {
                c = (char) ('A' + (c - 'A' + 13) % 26);
            } else if (c >= '0' && c <= '9') {
                c = (char) ('0' + (c - '0' + 5) % 10);
            }
            out.append(c);
        }
        return out.toString();
    }
}
