// Stand-in for the eKYC server that IdentityApi calls: a local JDK HttpServer that checks the token
// headers, stores uploads under a hash of their bytes and answers OCR, liveness, compare, mask,
// verify and add with rules computed from the request. No AI and no fixed sample person.
package ekyc.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.SneakyThrows;

public class IdentityServer {
    public static final String OK = "IDG-00000000";
    /** Image keys a JSON request may carry; each must name a stored upload. */
    private static final String[] IMAGE_KEYS = {"img_front", "img_back", "img", "img_face", "far_img", "near_img"};
    /** The image keys each endpoint needs (verify and add need none). */
    private static final Map<String, String[]> REQUIRED = new HashMap<>();
    private static final String[] FAMILY = {"NGUYỄN", "TRẦN", "LÊ", "PHẠM", "HOÀNG", "PHAN", "VŨ", "ĐẶNG", "BÙI", "ĐỖ"};
    private static final String[] GIVEN = {"AN", "BÌNH", "CHI", "DŨNG", "GIANG", "HÀ", "HẢI", "KHÁNH", "LAN", "LINH",
            "MINH", "NAM", "NGỌC", "PHONG", "QUANG", "SƠN", "THẢO", "TRANG", "TUẤN", "VY"};
    private static final String[] PLACES = {"Hà Nội", "Hải Phòng", "Đà Nẵng", "TP. Hồ Chí Minh", "Cần Thơ",
            "Nghệ An", "Thanh Hóa", "Thừa Thiên Huế", "Khánh Hòa", "Quảng Ninh", "Nam Định", "An Giang"};

    static {
        REQUIRED.put("/ai/v1/ocr/id/front", new String[]{"img_front"});
        REQUIRED.put("/ai/v1/ocr/id", new String[]{"img_front"});
        REQUIRED.put("/ai/v1/card/liveness", new String[]{"img"});
        REQUIRED.put("/ai/v1/face/liveness", new String[]{"img"});
        REQUIRED.put("/ai/v1/face/liveness-3d", new String[]{"far_img", "near_img"});
        REQUIRED.put("/ai/v1/face/compare", new String[]{"img_front", "img_face"});
        REQUIRED.put("/ai/v1/face/mask", new String[]{"img"});
        REQUIRED.put("/face-service/face/verify", new String[0]);
        REQUIRED.put("/face-service/face/add", new String[0]);
    }

    /** One request as the server received it. */
    public static class Received {
        public final String path;
        /** Raw query string, e.g. "challenge_code=...", or null. */
        public final String query;
        public final Headers headers;
        /** The body decoded as UTF-8. */
        public final String body;

        Received(String path, String query, Headers headers, String body) {
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** Uploaded file bytes by their hash. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final String authorization;
    private final String tokenId;
    private final String tokenKey;
    private HttpServer server;

    public IdentityServer(String authorization, String tokenId, String tokenKey) {
        this.authorization = authorization;
        this.tokenId = tokenId;
        this.tokenKey = tokenKey;
    }

    /** Starts on 127.0.0.1 and a free port; returns the base URL "http://127.0.0.1:PORT". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Headers headers = exchange.getRequestHeaders();
        String path = exchange.getRequestURI().getPath();
        received.add(new Received(path, exchange.getRequestURI().getRawQuery(), headers,
                new String(body, StandardCharsets.UTF_8)));
        int status = 200;
        JsonObject reply;
        try {
            if (!authorization.equals(headers.getFirst("Authorization")) || !tokenId.equals(headers.getFirst("Token-id"))
                    || !tokenKey.equals(headers.getFirst("Token-key"))) {
                status = 401;
                reply = error("IDG-00000401", "Invalid Authorization, Token-id or Token-key");
            } else if (path.equals("/file-service/v1/addFile")) {
                reply = addFile(body, headers.getFirst("Content-Type"));
            } else if (REQUIRED.containsKey(path)) {
                reply = answer(path, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else {
                status = 404;
                reply = error("IDG-00000404", "Unknown path " + path);
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = error("IDG-00000400", "Bad request: " + e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** Stores the multipart part named "file" and answers its hash. */
    private JsonObject addFile(byte[] body, String contentType) {
        String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 maps each byte to one char, so the file bytes survive the round trip.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.substring(0, split).contains("name=\"file\"")) {
                continue;
            }
            byte[] file = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String hash = "idg-" + hex(sha256(file)).substring(0, 32);
            files.put(hash, file);
            JsonObject object = new JsonObject();
            object.addProperty("hash", hash);
            return ok(object);
        }
        return error("IDG-00000400", "No file part");
    }

    private JsonObject answer(String path, JsonObject request) {
        List<String> required = Arrays.asList(REQUIRED.get(path));
        for (String key : IMAGE_KEYS) {
            // Endpoints that read images also refuse any extra hash they do not know (e.g. img_back).
            if ((required.contains(key) || (!required.isEmpty() && request.has(key))) && image(request, key) == null) {
                return error("IDG-00000500", "Unknown or missing image hash: " + key);
            }
        }
        JsonObject object = new JsonObject();
        switch (path) {
            case "/ai/v1/ocr/id/front":
            case "/ai/v1/ocr/id":
                return ok(ocr(image(request, "img_front"), request));
            // From here down to the mask case, the image content is ignored. Once every hash
            // resolves, the reply always reports a genuine card, a live face with open eyes, or no
            // mask.
            case "/ai/v1/card/liveness":
                object.addProperty("liveness", "success");
                object.addProperty("liveness_msg", "Giấy tờ thật");
                object.addProperty("face_swapping", false);
                object.addProperty("fake_liveness", false);
                return ok(object);
            case "/ai/v1/face/liveness":
            case "/ai/v1/face/liveness-3d":
                object.addProperty("liveness", "success");
                object.addProperty("liveness_msg", "Người thật");
                object.addProperty("is_eye_open", "yes");
                object.addProperty("blur_face", "no");
                object.addProperty("fake_liveness", false);
                object.addProperty("face_swapping", false);
                return ok(object);
            case "/ai/v1/face/compare":
                // Faces are not compared. The reply is MATCH with prob 99.5 only when both hashes
                // name byte-identical uploads, and NOMATCH with 3.2 otherwise, even for two
                // different photos of one face.
                return ok(match(Arrays.equals(image(request, "img_front"), image(request, "img_face"))));
            case "/ai/v1/face/mask":
                object.addProperty("masked", "no");
                return ok(object);
            case "/face-service/face/verify":
                // Verify compares no face. It answers MATCH whenever img names a stored upload and
                // NOMATCH when img is absent or unknown.
                return ok(match(image(request, "img") != null));
            default: // add
                JsonElement info = request.get("customer_information");
                if (info == null || !info.isJsonObject()) {
                    return error("IDG-00000400", "customer_information must be a JSON object");
                }
                object.add("card_id", info.getAsJsonObject().get("card_id"));
                return ok(object);
        }
    }

    /** Card fields derived from the SHA-256 of the front image bytes. */
    private static JsonObject ocr(byte[] front, JsonObject request) {
        // The card fields are not read from the picture. They are derived from the SHA-256 of the
        // front image bytes, so the same upload always yields the same person. Any stored image,
        // card or not, yields a full result with fixed probabilities and an empty warning list.
        byte[] d = sha256(front);
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            id.append((d[i] & 0xff) % 10);
        }
        boolean male = (d[12] & 1) == 0;
        String name = FAMILY[(d[13] & 0xff) % FAMILY.length] + (male ? " VĂN " : " THỊ ") + GIVEN[(d[14] & 0xff) % GIVEN.length];
        String origin = PLACES[(d[15] & 0xff) % PLACES.length];
        JsonObject object = new JsonObject();
        object.addProperty("id", id.toString());
        object.addProperty("name", name);
        object.addProperty("birth_day", String.format("%02d/%02d/%04d",
                1 + (d[16] & 0xff) % 28, 1 + (d[17] & 0xff) % 12, 1950 + (d[18] & 0xff) % 56));
        object.addProperty("gender", male ? "Nam" : "Nữ");
        object.addProperty("nationality", "Việt Nam");
        object.addProperty("origin_location", origin);
        object.addProperty("recent_location", "Số " + (1 + (d[19] & 0xff)) + ", " + PLACES[(d[20] & 0xff) % PLACES.length]);
        object.addProperty("issue_place", "Cục Cảnh sát quản lý hành chính về trật tự xã hội");
        object.addProperty("passport_no", "C" + id.substring(5));
        object.addProperty("birth_place", origin);
        if (request.has("type")) {
            object.addProperty("type_id", request.get("type").getAsInt());
        }
        // No warnings: the list is sent, empty.
        object.add("warning_msg", new JsonArray());
        object.addProperty("expire_warning", "no");
        object.addProperty("back_expire_warning", "no");
        object.addProperty("name_prob", 0.98);
        object.addProperty("birth_day_prob", 0.99);
        object.addProperty("origin_location_prob", 0.97);
        object.addProperty("recent_location_prob", 0.96);
        object.addProperty("id_probs", "[0.99]");
        return object;
    }

    private static JsonObject match(boolean same) {
        JsonObject object = new JsonObject();
        object.addProperty("result", same ? "Khuôn mặt khớp" : "Khuôn mặt không khớp");
        object.addProperty("msg", same ? "MATCH" : "NOMATCH");
        object.addProperty("prob", same ? 99.5 : 3.2);
        return object;
    }

    /** The stored bytes for the hash under key, or null. */
    private byte[] image(JsonObject request, String key) {
        JsonElement hash = request.get(key);
        return hash != null && hash.isJsonPrimitive() ? files.get(hash.getAsString()) : null;
    }

    private static JsonObject ok(JsonObject object) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", OK);
        reply.addProperty("server_version", "1.0.0-local");
        reply.add("object", object);
        return reply;
    }

    private static JsonObject error(String code, String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", code);
        reply.addProperty("server_version", "1.0.0-local");
        JsonArray errors = new JsonArray();
        errors.add(text);
        reply.add("errors", errors);
        return reply;
    }

    @SneakyThrows
    private static byte[] sha256(byte[] bytes) {
        return MessageDigest.getInstance("SHA-256").digest(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }
}
