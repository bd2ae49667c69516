// Stand-in for the obfuscated OkHttp request name: hands on to okhttp3.Request.
package h;

import java.net.URL;

import okhttp3.Request;

public class c0 {
    final Request request;

    c0(Request request) {
        this.request = request;
    }

    /** Request.Builder */
    public static class a_2 {
        final Request.Builder builder = new Request.Builder();

        public void a(String name, String value) {
            builder.addHeader(name, value);
        }

        public void a(URL url) {
            builder.url(url);
        }

        public void a(String method, e0 body) {
            builder.method(method, body.body);
        }

        public c0 a() {
            return new c0(builder.build());
        }
    }
}
