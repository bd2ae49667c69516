// Stand-in for the obfuscated OkHttp certificate pinner name: hands on to okhttp3.CertificatePinner.
package h;

import java.util.Set;

import okhttp3.CertificatePinner;

public class j_2 {
    final CertificatePinner pinner;

    public j_2(Set<b_2> pins, Object chainCleaner) {
        CertificatePinner.Builder builder = new CertificatePinner.Builder();
        for (b_2 pin : pins) {
            builder.add(pin.host, pin.pin);
        }
        pinner = builder.build();
    }

    /** One pin: a host name and its "sha256/..." hash. */
    public static class b_2 {
        final String host;
        final String pin;

        public b_2(String host, String pin) {
            this.host = host;
            this.pin = pin;
        }
    }
}
