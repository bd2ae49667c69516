// Stand-in for the obfuscated OkHttp client name: hands on to okhttp3.OkHttpClient.
package h;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class z {
    final OkHttpClient client;

    public z() {
        client = new OkHttpClient();
    }

    public z(b_2 builder) {
        client = builder.builder.build();
    }

    public b0 a(c0 request) {
        return new b0(client.newCall(request.request));
    }

    /** OkHttpClient.Builder; the four timeouts are connect, read, write and call, in that order. */
    public static class b_2 {
        final OkHttpClient.Builder builder;

        public b_2(z client) {
            builder = client.client.newBuilder();
        }

        public void a(j_2 pinner) {
            builder.certificatePinner(pinner.pinner);
        }

        public void a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
        }

        public void b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
        }

        public void c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
        }

        public void d(long timeout, TimeUnit unit) {
            builder.callTimeout(timeout, unit);
        }
    }
}
