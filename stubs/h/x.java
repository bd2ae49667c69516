// Stand-in for the obfuscated OkHttp media type name: hands on to okhttp3.MediaType.
package h;

import okhttp3.MediaType;

public class x {
    final MediaType type;
    /** The top-level type, e.g. "multipart". */
    public final String b;

    x(MediaType type) {
        this.type = type;
        this.b = type.type();
    }

    public static x b(String value) {
        return new x(MediaType.get(value));
    }

    static MediaType of(x mediaType) {
        return mediaType == null ? null : mediaType.type;
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
