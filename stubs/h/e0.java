// Stand-in for the obfuscated OkHttp request body name: hands on to okhttp3.RequestBody.
package h;

import java.io.File;

import okhttp3.RequestBody;

public class e0 {
    final RequestBody body;

    e0(RequestBody body) {
        this.body = body;
    }

    public static e0 a(x type, File file) {
        return new e0(RequestBody.create(file, x.of(type)));
    }

    public static e0 a(x type, String content) {
        return new e0(RequestBody.create(content, x.of(type)));
    }
}
