// Stand-in for the obfuscated OkHttp call name: hands on to okhttp3.Call.
package h;

import lombok.SneakyThrows;
import okhttp3.Call;

public class b0 {
    final Call call;

    b0(Call call) {
        this.call = call;
    }

    /** Executes the call; an IOException (or InterruptedIOException on timeout) passes through undeclared. */
    @SneakyThrows
    public a_2 a() {
        return new a_2(call.execute());
    }
}
