// Stand-in for the obfuscated Okio byte string name: hands on to okio.ByteString.
package k;

import okio.ByteString;

public class h_2 {
    public final ByteString bytes;

    h_2(ByteString bytes) {
        this.bytes = bytes;
    }

    /** Encodes the text as UTF-8. */
    public static h_2 c(String text) {
        return new h_2(ByteString.encodeUtf8(text));
    }
}
