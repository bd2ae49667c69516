// Stand-in for the obfuscated OkHttp response name: hands on to okhttp3.Response.
package h;

import okhttp3.Response;

public class a_2 {
    /** The response body, null when there is none. */
    public final e_2 i;

    a_2(Response response) {
        i = response.body() == null ? null : new e_2(response.body());
    }
}
