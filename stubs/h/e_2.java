// Stand-in for the obfuscated OkHttp response body name: hands on to okhttp3.ResponseBody.
package h;

import lombok.SneakyThrows;
import okhttp3.ResponseBody;

public class e_2 {
    final ResponseBody body;

    e_2(ResponseBody body) {
        this.body = body;
    }

    /** The whole body as a string (reads and closes it). */
    @SneakyThrows
    public String n() {
        return body.string();
    }
}
