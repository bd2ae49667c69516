// Stand-in for the obfuscated OkHttp multipart body name: hands on to okhttp3.MultipartBody.
package h;

import java.util.List;

import k.h_2;
import okhttp3.MultipartBody;

public class y extends e0 {
    public static final x e = new x(MultipartBody.MIXED);
    public static final x f = new x(MultipartBody.FORM);

    public y(h_2 boundary, x type, List<a_2> parts) {
        super(build(boundary, type, parts));
    }

    private static MultipartBody build(h_2 boundary, x type, List<a_2> parts) {
        MultipartBody.Builder builder = new MultipartBody.Builder(boundary.bytes.utf8()).setType(type.type);
        for (a_2 part : parts) {
            builder.addPart(part.part);
        }
        return builder.build();
    }

    /** MultipartBody.Part */
    public static class a_2 {
        final MultipartBody.Part part;

        a_2(MultipartBody.Part part) {
            this.part = part;
        }

        public static a_2 a(String name, String filename, e0 body) {
            return new a_2(MultipartBody.Part.createFormData(name, filename, body.body));
        }
    }
}
