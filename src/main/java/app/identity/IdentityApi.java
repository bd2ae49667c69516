/*
 * Uploads captured document and face images to get server-side hashes, then sends those hashes in
 * JSON POSTs to OCR, card liveness, face liveness, face compare, mask, verify, add-face and 3D
 * liveness endpoints, returning the raw response text. Shared state is the static hash fields plus
 * a cached client session string. processFrontImage wipes all of them through clearData, so it
 * must run before the rear and portrait uploads of the same session or it erases them. Each
 * request method builds its own pinned OkHttp client, picks a configured override URL or baseUrl
 * plus a fixed path, adds the same four EkycConfig headers and blocks on execute(); two helpers
 * map error codes to localized strings.
 */
package app.identity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import app.config.ApiUrls;
import ekyc.common.EkycConfig;
import ekyc.common.EkycUtils;
import storage.ImageStorage;
import app.ocr.R;
import app.ocr.model.IdentityRecord;
import app.ocr.enums.CardSubtype;
import app.ocr.enums.DocumentType;
import ekyc.activity.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityApi {

    /**
     * Prefix for every default endpoint path; used whenever useCustomUrls is false or the matching
     * ApiUrls entry is empty. It is a mutable static, so reassigning it changes the target of all
     * later calls.
     */
    public static String baseUrl = "https://api.identity.example";
    /**
     * Media type for all JSON request bodies; the multipart uploads use image/jpg for their file
     * part instead.
     */
    public static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");
    // Chứng chỉ để xác thực certificate pin
    public static String certificatePin = "sha256/AxKqc1KojuWgLiQX2SMep8hASsxhL/2mrMBcEtvbk1Q=";
    /**
     * Cache filled lazily by getClientSession and reset to "" by clearData; while it is non-empty,
     * the same string goes out with every request of the session.
     */
    public static String clientSession = "";
    /**
     * Server hash of the front side, set by processFrontImage (or its mock) and read by
     * extractFrontInfo, extractIdInfo and, unless a preset front image is configured,
     * compareFaces.
     */
    public static String frontImage = "";
    /**
     * Hash of the rear side; extractIdInfo sends img_back only while this is not "".
     */
    public static String backImage = "";
    /**
     * Hash of the portrait, read directly by checkLiveness and verifyFace and preferred over
     * faceImage by compareFaces and checkMaskedFace.
     */
    public static String portraitImage = "";
    /**
     * Sent as near_img by checkLiveness3d; within this class it is only ever reset, so other code
     * has to assign it before that call.
     */
    public static String nearImage = "";
    /**
     * The only session field without an initializer, so it is null until clearData first runs;
     * used as far_img in checkLiveness3d and as the fallback face when portraitImage is empty.
     */
    public static String faceImage;
    /**
     * Sent as scan3d by checkLiveness3d; like nearImage, it is only reset here.
     */
    public static String scan3dData = "";

    /**
     * Xóa hết dữ liệu của mỗi phiên giao dịch
     */
    public static void clearData() {
        // Resets all seven per-session fields, including clientSession, so the next
        // getClientSession call builds a new session string with a fresh timestamp; baseUrl and
        // certificatePin are left untouched.
        frontImage = "";
        backImage = "";
        portraitImage = "";
        clientSession = "";
        nearImage = "";
        faceImage = "";
        scan3dData = "";
    }

    /**
     * Upload ảnh mặt trước CMND/CCCD/Hộ chiếu
     *
     * @param context Activity context
     * @param bitmap  Ảnh mặt trước
     * @return Hash ảnh mặt trước
     */
    public static String processFrontImage(Context context, Bitmap bitmap) throws IOException {
        // Starting a front capture opens a new session: any rear or portrait hash uploaded earlier
        // is erased here, so callers upload the front first.
        clearData();
        // Gets "" back for a null or recycled bitmap or an unparsable response; network failures
        // surface as IOException.
        frontImage = uploadImage(context, bitmap, "front");
        // The mock replaces the hash only after the real upload has already run, so a network call
        // still happens; with useMockImages true but mockFrontImage empty, the uploaded hash is
        // kept.
        if (EkycConfig.useMockImages && !EkycUtils.isEmpty(EkycConfig.mockFrontImage)) {
            frontImage = EkycConfig.mockFrontImage;
        }
        return frontImage;
    }

    /**
     * Upload ảnh mặt sau CMND/CCCD/Hộ chiếu
     *
     * @param context Activity context
     * @param bitmap  Ảnh mặt sau
     * @return Hash ảnh mặt sau trả ra từ JSON
     */
    public static String processRearImage(Context context, Bitmap bitmap) throws IOException {
        // Does not call clearData, so the rear hash joins the session opened by the last
        // processFrontImage call.
        backImage = uploadImage(context, bitmap, "rear");
        if (EkycConfig.useMockImages && !EkycUtils.isEmpty(EkycConfig.mockRearImage)) {
            backImage = EkycConfig.mockRearImage;
        }
        return backImage;
    }

    /**
     * Xử lí ảnh chân dung
     *
     * @param context Activity context
     * @param bitmap  Ảnh chân dung
     * @return Hash ảnh chân dung trả ra từ JSON
     */
    public static String processPortraitImage(Context context, Bitmap bitmap) {
        // Declares no checked exception, yet uploadImage is @SneakyThrows, so an IOException from
        // the upload still propagates to the caller unchanged.
        portraitImage = uploadImage(context, bitmap, "portrait");
        if (EkycConfig.useMockImages && !EkycUtils.isEmpty(EkycConfig.mockPortraitImage)) {
            portraitImage = EkycConfig.mockPortraitImage;
        }
        return portraitImage;
    }

    /**
     * Upload Image -> Get Hash
     *
     * @param context Activity context
     * @param bitmap  Ảnh cần upload
     * @param front   Tên ảnh
     * @return Hash
     */
    @SneakyThrows
    public static String uploadImage(Context context, Bitmap bitmap, String front) {
        // Stays "" on every path that yields no hash: null or recycled bitmap, null body, or a
        // body that fails JSON parsing or lacks object.hash.
        String hash = "";
        // A recycled bitmap can no longer be drawn or compressed, so it is skipped along with null
        // and treated as "nothing to upload".
        if (bitmap != null && !bitmap.isRecycled()) {
            // The path returned by ImageStorage is read back from disk as the multipart file body,
            // and the name argument is passed through to it.
            String filePath = ImageStorage.saveBitmap(context, bitmap, front);
            File file = new File(filePath);
            // ------------------ Check certificate pin ------------------
            CertificatePinner.Builder pins = new CertificatePinner.Builder();
            // Only one pin is configured, but it goes through a loop, so adding a second pin to the
            // array needs no other change.
            for (String pin : new String[]{certificatePin}) {
                // Host Name
                pins.add("api.identity.example", pin);
            }
            // OkHttp matches pins by hostname; a TLS handshake with that host fails unless its
            // certificate chain contains a key with the configured SHA-256 hash, and the call then
            // throws.
            CertificatePinner certificatePinner = pins.build();

            // newBuilder copies the settings of a fresh default client, so every call gets its own
            // client and connection pool and no connections are reused across methods.
            OkHttpClient secirityTLS = new OkHttpClient();
            OkHttpClient.Builder secirityTLSBuilder = secirityTLS.newBuilder();
            secirityTLSBuilder.certificatePinner(certificatePinner);
            // 40 * 1000 = 40000 ms to open the connection, 30000 ms each for read and write of a
            // single I/O step.
            secirityTLSBuilder.connectTimeout(40 * 1000, TimeUnit.MILLISECONDS);
            secirityTLSBuilder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
            secirityTLSBuilder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
            // The call timeout bounds the whole exchange, from DNS lookup through reading the
            // response, at 30000 ms; exceeding any timeout throws an IOException.
            secirityTLSBuilder.callTimeout(30 * 1000, TimeUnit.MILLISECONDS);
            OkHttpClient client = secirityTLSBuilder.build();

            // ------------------ Handle upload image ---------------
            String uuid = UUID.randomUUID().toString();

            // The random UUID becomes the multipart boundary string, so it is unlikely to occur
            // inside the image bytes.
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder(uuid);
            // set the type to multipart data
            multipartBuilder.setType(MultipartBody.FORM);
            // The part filename is the name argument plus ".jpg", e.g. "rear" gives "rear.jpg";
            // the declared content type is always image/jpg.
            multipartBuilder.addFormDataPart("file", front + ".jpg",
                    RequestBody.create(file, MediaType.get("image/jpg")));
            // Title and description are the same fixed strings for every upload, whether front,
            // rear or portrait.
            multipartBuilder.addFormDataPart("title", "ocr front");
            multipartBuilder.addFormDataPart("description", "ocr front old type");

            MultipartBody mRequestBody = multipartBuilder.build();

            // An override wins only when useCustomUrls is true and addFileUrl is non-empty; it is
            // used as-is with no challenge code, unlike the AI endpoints. A malformed string
            // throws MalformedURLException, passed through by @SneakyThrows.
            URL url = EkycConfig.useCustomUrls && !EkycUtils.isEmpty(ApiUrls.addFileUrl) ?
                    new URL(ApiUrls.addFileUrl) :
                    new URL(baseUrl + "/file-service/v1/addFile");
            Request.Builder requestBuilder = new Request.Builder();
            // OkHttp rejects a null header name or value, so authorization, tokenId, tokenKey and
            // macAddress in EkycConfig must all be set before any request is built.
            requestBuilder.addHeader("Authorization", EkycConfig.authorization);
            requestBuilder.addHeader("Token-id", EkycConfig.tokenId);
            requestBuilder.addHeader("Token-key", EkycConfig.tokenKey);
            requestBuilder.addHeader("mac-address", EkycConfig.macAddress);
            requestBuilder.url(url);
            requestBuilder.method("POST", mRequestBody);

            Request request = requestBuilder.build();
            // execute() blocks until the response or a timeout; Android throws
            // NetworkOnMainThreadException on the UI thread, so every method here must be called
            // from a background thread.
            Response response = client.newCall(request).execute();
            try {
                if (response.body() != null) {
                    // string() reads the whole body into memory and can be consumed only once,
                    // which is why the text is kept in result before parsing.
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    // Expects {"object":{"hash":"..."}}. getJSONObject and getString throw
                    // JSONException when a key is missing or has the wrong type rather than
                    // returning null, so such responses reach the catch below.
                    if (jsonObject.getJSONObject("object") != null
                            && jsonObject.getJSONObject("object").getString("hash") != null) {
                        hash = jsonObject.getJSONObject("object").getString("hash");
                    }
                }
            } catch (JSONException e) {
                // The parse error is only logged, and the method returns the empty hash instead of
                // failing.
                e.printStackTrace();
            }
            return hash;
        }
        return hash;
    }

    /**
     * | ================================================================== |
     * | ==================== FUNCTION USING API HERE ===================== |
     * | ================================================================== |
     */

    /**
     * OCR mặt trước CMND/CCCD/Hộ chiếu
     *
     * @param type Mã loại GTTT
     */
    public static String extractFrontInfo(final int type) throws IOException, JSONException {
        // ------------------ Check certificate pin ------------------
        CertificatePinner.Builder pins = new CertificatePinner.Builder();
        // Same pin setup as uploadImage; only one pin is configured, and the loop lets more pins
        // be added without other changes.
        for (String pin : new String[]{certificatePin}) {
            // Host Name
            pins.add("api.identity.example", pin);
        }
        CertificatePinner certificatePinner = pins.build();

        // Same client settings as uploadImage: pinned host, 40000 ms connect, 30000 ms read, write
        // and whole-call limits.
        OkHttpClient secirityTLS = new OkHttpClient();
        OkHttpClient.Builder secirityTLSBuilder = secirityTLS.newBuilder();
        secirityTLSBuilder.certificatePinner(certificatePinner);
        secirityTLSBuilder.connectTimeout(40 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.callTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = secirityTLSBuilder.build();

        // ------------------ Call API extract info ------------------
        URL url = EkycConfig.useCustomUrls && !EkycUtils.isEmpty(ApiUrls.ocrFrontUrl) ?
                new URL(ApiUrls.ocrFrontUrl + "?challenge_code=" + EkycConfig.challengeCode) :
                new URL(baseUrl + "/ai/v1/ocr/id/front?challenge_code=" + EkycConfig.challengeCode);
        // The challenge code is concatenated onto both URL forms without encoding, e.g. a code of
        // 1111 yields .../ai/v1/ocr/id/front?challenge_code=1111, so it must already be URL-safe.
        JSONObject requestParams = new JSONObject();
        // Here the document type code comes from the caller, whereas extractIdInfo and
        // checkCardLiveness derive it from EkycConfig.
        requestParams.put("type", type);
        // Holds whatever processFrontImage stored; if it has not run in this session, "" is sent.
        requestParams.put("img_front", frontImage);
        // Builds and caches the session string on first use, so every later request of the session
        // reuses it.
        requestParams.put("client_session", getClientSession());
        requestParams.put("token", "YOUR_API_TOKEN");
        if (EkycConfig.cropEnabled) {
            // Sends the first two entries of BaseActivity.BASIC joined by a comma, e.g. 0.1 and
            // 0.9 give "0.1,0.9"; with cropping disabled, an empty string is sent instead of
            // omitting the key.
            requestParams.put("crop_param", BaseActivity.BASIC[0] + "," + BaseActivity.BASIC[1]);
        } else {
            requestParams.put("crop_param", "");
        }
        // Passed straight from EkycConfig.validatePostcode in its existing type.
        requestParams.put("validate_postcode", EkycConfig.validatePostcode);

        // The JSON text is encoded as UTF-8 under the media type declared at the top of the class.
        RequestBody mRequestBody = RequestBody.create(requestParams.toString(), jsonMediaType);

        Request.Builder requestBuilder = new Request.Builder();
        // Duplicates the Content-Type that the JSON body already carries.
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Authorization", EkycConfig.authorization);
        requestBuilder.addHeader("Token-id", EkycConfig.tokenId);
        requestBuilder.addHeader("Token-key", EkycConfig.tokenKey);
        requestBuilder.addHeader("mac-address", EkycConfig.macAddress);
        requestBuilder.url(url);
        requestBuilder.method("POST", mRequestBody);

        Request request = requestBuilder.build();
        // The HTTP status is not inspected: an error body is returned exactly like a success body,
        // so callers must parse the JSON to tell them apart. Transport failures throw IOException.
        ResponseBody responseBody = client.newCall(request).execute().body();
        String result = "";
        if (responseBody != null) {
            // string() reads the body fully and closes it.
            result = responseBody.string();
        }
        // Empty only when the response has no body; otherwise the raw server text, unparsed.
        return result;
    }

    /**
     * OCR thông tin giấy tờ (mặt trước và mặt sau)
     */
    @SneakyThrows
    public static String extractIdInfo() throws IOException, JSONException {
        // ------------------ Check certificate pin ------------------
        CertificatePinner.Builder pins = new CertificatePinner.Builder();
        // Pin setup repeated for this endpoint.
        for (String pin : new String[]{certificatePin}) {
            // Host Name
            pins.add("api.identity.example", pin);
        }
        CertificatePinner certificatePinner = pins.build();

        // Fresh pinned client with the same timeouts as the other calls.
        OkHttpClient secirityTLS = new OkHttpClient();
        OkHttpClient.Builder secirityTLSBuilder = secirityTLS.newBuilder();
        secirityTLSBuilder.certificatePinner(certificatePinner);
        secirityTLSBuilder.connectTimeout(40 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.callTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = secirityTLSBuilder.build();

        // ------------------ Call API extract info ------------------
        URL url = EkycConfig.useCustomUrls && !EkycUtils.isEmpty(ApiUrls.ocrIdUrl) ?
                new URL(ApiUrls.ocrIdUrl + "?challenge_code=" + EkycConfig.challengeCode) :
                new URL(baseUrl + "/ai/v1/ocr/id?challenge_code=" + EkycConfig.challengeCode);
        // The type code is derived from EkycConfig rather than passed in, as in extractFrontInfo.
        JSONObject requestParams = new JSONObject();

        // Maps the configured document to a server type: PASSPORT gives 5, DRIVER_LICENSE 6,
        // MILITARY_CARD 7, and IDENTITY_CARD with the CCGC subtype 9. Any other combination, such
        // as IDENTITY_CARD with another subtype, sends no type key.
        if (EkycConfig.documentType == DocumentType.PASSPORT.getValue()) {
            // Hộ chiếu
            requestParams.put("type", 5);
        } else if (EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            // Bằng lái xe
            requestParams.put("type", 6);
        } else if (EkycConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            // Thẻ Quân đội
            requestParams.put("type", 7);
        } else if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue()
                && EkycConfig.cardType == CardSubtype.CCGC.getValue()){
            // Thẻ Công chức
            requestParams.put("type", 9);
        }
        // The front hash is always sent, even if it is still "".
        requestParams.put("img_front", frontImage);
        // The back side is optional, so a flow that uploaded only the front sends just img_front.
        if (!backImage.equals("")) {
            requestParams.put("img_back", backImage);
        }
        // Same crop rule as extractFrontInfo: "BASIC[0],BASIC[1]" when enabled, otherwise "".
        if (EkycConfig.cropEnabled) {
            requestParams.put("crop_param", BaseActivity.BASIC[0] + "," + BaseActivity.BASIC[1]);
        } else {
            requestParams.put("crop_param", "");
        }
        requestParams.put("validate_postcode", EkycConfig.validatePostcode);
        // Uses the cached session string, so the front and back OCR calls of one capture share the
        // same value.
        requestParams.put("client_session", getClientSession());
        requestParams.put("token", "YOUR_API_TOKEN");

        RequestBody mRequestBody = RequestBody.create(requestParams.toString(), jsonMediaType);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Authorization", EkycConfig.authorization);
        requestBuilder.addHeader("Token-id", EkycConfig.tokenId);
        requestBuilder.addHeader("Token-key", EkycConfig.tokenKey);
        requestBuilder.addHeader("mac-address", EkycConfig.macAddress);
        requestBuilder.url(url);
        requestBuilder.method("POST", mRequestBody);

        Request request = requestBuilder.build();
        // Blocks like the other calls; the raw body text is returned whatever the HTTP status.
        ResponseBody responseBody = client.newCall(request).execute().body();
        String result = "";
        if (responseBody != null) {
            result = responseBody.string();
        }
        return result;
    }
    /**
     * Api Liveness Card
     *
     * @param image Hình ảnh front or back
     * @return JSON result
     */
    @SneakyThrows
    public static String checkCardLiveness(final String image) throws IOException, JSONException {
        // ------------------ Check certificate pin ------------------
        CertificatePinner.Builder pins = new CertificatePinner.Builder();
        // Pin setup repeated for the card liveness endpoint.
        for (String pin : new String[]{certificatePin}) {
            // Host Name
            pins.add("api.identity.example", pin);
        }
        CertificatePinner certificatePinner = pins.build();

        // Fresh pinned client, same timeouts as elsewhere.
        OkHttpClient secirityTLS = new OkHttpClient();
        OkHttpClient.Builder secirityTLSBuilder = secirityTLS.newBuilder();
        secirityTLSBuilder.certificatePinner(certificatePinner);
        secirityTLSBuilder.connectTimeout(40 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.callTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = secirityTLSBuilder.build();

        // ------------------ Call API check liveness card ------------------
        URL url = EkycConfig.useCustomUrls && !EkycUtils.isEmpty(ApiUrls.cardLivenessUrl) ?
                new URL(ApiUrls.cardLivenessUrl + "?challenge_code=" + EkycConfig.challengeCode) :
                new URL(baseUrl + "/ai/v1/card/liveness?challenge_code=" + EkycConfig.challengeCode);
        // JSON request
        JSONObject requestParams = new JSONObject();
        // The caller chooses which stored hash to check, typically frontImage or backImage, so one
        // method serves both sides.
        requestParams.put("img", image);
        // Same mapping as extractIdInfo but without the CCGC case: an IDENTITY_CARD of any subtype
        // sends no type here.
        if (EkycConfig.documentType == DocumentType.PASSPORT.getValue()) {
            // Hộ chiếu
            requestParams.put("type", 5);
        } else if (EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            // Bằng lái xe
            requestParams.put("type", 6);
        } else if (EkycConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            // Thẻ QUÂN ĐỘI
            requestParams.put("type", 7);
        }
        // This body also carries crop_param, but unlike the OCR calls it has no token or
        // validate_postcode field.
        requestParams.put("client_session", getClientSession());
        // Cropping is encoded as "BASIC[0],BASIC[1]" when enabled, otherwise as "".
        if (EkycConfig.cropEnabled) {
            requestParams.put("crop_param", BaseActivity.BASIC[0] + "," + BaseActivity.BASIC[1]);
        } else {
            requestParams.put("crop_param", "");
        }
        RequestBody mRequestBody = RequestBody.create(requestParams.toString(), jsonMediaType);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Authorization", EkycConfig.authorization);
        requestBuilder.addHeader("Token-id", EkycConfig.tokenId);
        requestBuilder.addHeader("Token-key", EkycConfig.tokenKey);
        requestBuilder.addHeader("mac-address", EkycConfig.macAddress);
        requestBuilder.url(url);
        requestBuilder.method("POST", mRequestBody);

        Request request = requestBuilder.build();
        // Returns the raw JSON text without checking the status code.
        ResponseBody responseBody = client.newCall(request).execute().body();
        String result = "";
        if (responseBody != null) {
            result = responseBody.string();
        }
        return result;

    }

    /**
     * Api Liveness
     *
     * @return JSON result
     */
    @SneakyThrows
    public static String checkLiveness() {
        // ------------------ Check certificate pin ------------------
        CertificatePinner.Builder pins = new CertificatePinner.Builder();
        // Pin setup repeated for the face liveness endpoint.
        for (String pin : new String[]{certificatePin}) {
            // Host Name
            pins.add("api.identity.example", pin);
        }
        CertificatePinner certificatePinner = pins.build();

        // Fresh pinned client, same timeouts as elsewhere.
        OkHttpClient secirityTLS = new OkHttpClient();
        OkHttpClient.Builder secirityTLSBuilder = secirityTLS.newBuilder();
        secirityTLSBuilder.certificatePinner(certificatePinner);
        secirityTLSBuilder.connectTimeout(40 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.callTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = secirityTLSBuilder.build();

        // URL
        URL url = EkycConfig.useCustomUrls && !EkycUtils.isEmpty(ApiUrls.faceLivenessUrl) ?
                new URL(ApiUrls.faceLivenessUrl + "?challenge_code=" + EkycConfig.challengeCode) :
                new URL(baseUrl + "/ai/v1/face/liveness?challenge_code=" + EkycConfig.challengeCode);
        // JSON request
        JSONObject requestParams = new JSONObject();
        // Only portraitImage is checked here, with no faceImage fallback, so a flow that only sets
        // faceImage sends an empty img.
        requestParams.put("img", portraitImage);
        requestParams.put("token", "YOUR_API_TOKEN");
        // Keeps the liveness result tied to the same session as the document calls.
        requestParams.put("client_session", getClientSession());


        RequestBody mRequestBody = RequestBody.create(requestParams.toString(), jsonMediaType);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Authorization", EkycConfig.authorization);
        requestBuilder.addHeader("Token-id", EkycConfig.tokenId);
        requestBuilder.addHeader("Token-key", EkycConfig.tokenKey);
        requestBuilder.addHeader("mac-address", EkycConfig.macAddress);
        requestBuilder.url(url);
        requestBuilder.method("POST", mRequestBody);

        Request request = requestBuilder.build();
        // Blocks and returns the raw body text, or "" when there is no body.
        ResponseBody responseBody = client.newCall(request).execute().body();
        String result = "";
        if (responseBody != null) {
            result = responseBody.string();
        }
        return result;

    }

    /**
     * Compare Faces
     *
     * @return JSON result
     */
    @SneakyThrows
    public static String compareFaces() {
        // ------------------ Check certificate pin ------------------
        CertificatePinner.Builder pins = new CertificatePinner.Builder();
        // Pin setup repeated for the face compare endpoint.
        for (String pin : new String[]{certificatePin}) {
            // Host Name
            pins.add("api.identity.example", pin);
        }
        CertificatePinner certificatePinner = pins.build();

        // Fresh pinned client, same timeouts as elsewhere.
        OkHttpClient secirityTLS = new OkHttpClient();
        OkHttpClient.Builder secirityTLSBuilder = secirityTLS.newBuilder();
        secirityTLSBuilder.certificatePinner(certificatePinner);
        secirityTLSBuilder.connectTimeout(40 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.callTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = secirityTLSBuilder.build();

        // URL
        URL url = EkycConfig.useCustomUrls && !EkycUtils.isEmpty(ApiUrls.faceCompareUrl) ?
                new URL(ApiUrls.faceCompareUrl + "?challenge_code=" + EkycConfig.challengeCode) :
                new URL(baseUrl + "/ai/v1/face/compare?challenge_code=" + EkycConfig.challengeCode);

        // JSON request
        JSONObject requestParams = new JSONObject();
        // A non-empty EkycConfig.presetFrontImage takes precedence over the hash uploaded in this
        // session, e.g. a preset hash is compared even after processFrontImage has stored a new
        // one.
        requestParams.put("img_front", !EkycUtils.isEmpty(EkycConfig.presetFrontImage) ?
                EkycConfig.presetFrontImage : frontImage); // TẠO MẶC ĐỊNH FRONTIMAGE LÀ CONFIG
        // Falls back to faceImage when portraitImage is empty; org.json drops a key put with a
        // null value, so if faceImage is still null the request carries no img_face at all.
        requestParams.put("img_face", !EkycUtils.isEmpty(portraitImage) ? portraitImage : faceImage);
        requestParams.put("client_session", getClientSession());
        requestParams.put("token", "YOUR_API_TOKEN");

        RequestBody mRequestBody = RequestBody.create(requestParams.toString(), jsonMediaType);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Authorization", EkycConfig.authorization);
        requestBuilder.addHeader("Token-id", EkycConfig.tokenId);
        requestBuilder.addHeader("Token-key", EkycConfig.tokenKey);
        requestBuilder.addHeader("mac-address", EkycConfig.macAddress);
        requestBuilder.url(url);
        requestBuilder.method("POST", mRequestBody);

        Request request = requestBuilder.build();
        // Blocks and returns the raw body text, or "" when there is no body.
        ResponseBody responseBody = client.newCall(request).execute().body();
        String result = "";
        if (responseBody != null) {
            result = responseBody.string();
        }
        return result;
    }

    /**
     * Gọi API check mặt khẩu trang
     *
     * @return JSON result
     */
    @SneakyThrows
    public static String checkMaskedFace() {
        // ------------------ Check certificate pin ------------------
        CertificatePinner.Builder pins = new CertificatePinner.Builder();
        // Pin setup repeated for the mask endpoint.
        for (String pin : new String[]{certificatePin}) {
            // Host Name
            pins.add("api.identity.example", pin);
        }
        CertificatePinner certificatePinner = pins.build();

        // Fresh pinned client, same timeouts as elsewhere.
        OkHttpClient secirityTLS = new OkHttpClient();
        OkHttpClient.Builder secirityTLSBuilder = secirityTLS.newBuilder();
        secirityTLSBuilder.certificatePinner(certificatePinner);
        secirityTLSBuilder.connectTimeout(40 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.callTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = secirityTLSBuilder.build();

        // URL
        URL url = EkycConfig.useCustomUrls && !EkycUtils.isEmpty(ApiUrls.faceMaskUrl) ?
                new URL(ApiUrls.faceMaskUrl + "?challenge_code=" + EkycConfig.challengeCode) :
                new URL(baseUrl + "/ai/v1/face/mask?challenge_code=" + EkycConfig.challengeCode);

        // JSON Request
        JSONObject requestParams = new JSONObject();
        // org.json removes a key put with a null value, so these two puts leave face_bbox and
        // face_lmark out of the serialized body.
        requestParams.put("face_bbox", null);
        requestParams.put("face_lmark", null);
        // Same portrait-then-faceImage choice as compareFaces.
        requestParams.put("img", !EkycUtils.isEmpty(portraitImage) ? portraitImage : faceImage);
        requestParams.put("client_session", getClientSession());

        RequestBody mRequestBody = RequestBody.create(requestParams.toString(), jsonMediaType);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Authorization", EkycConfig.authorization);
        requestBuilder.addHeader("Token-id", EkycConfig.tokenId);
        requestBuilder.addHeader("Token-key", EkycConfig.tokenKey);
        requestBuilder.addHeader("mac-address", EkycConfig.macAddress);
        requestBuilder.url(url);
        requestBuilder.method("POST", mRequestBody);

        Request request = requestBuilder.build();
        // Blocks and returns the raw body text, or "" when there is no body.
        ResponseBody responseBody = client.newCall(request).execute().body();
        String result = "";
        if (responseBody != null) {
            result = responseBody.string();
        }
        return result;
    }


    /**
     * Verify face (Sử dụng mẫu khuôn mặt do API tạo trước đó để kiểm tra khuôn mặt có trùng nhau không)
     *
     * @return JSON result
     */
    @SneakyThrows
    public static String verifyFace() {
        // ------------------ Check certificate pin ------------------
        CertificatePinner.Builder pins = new CertificatePinner.Builder();
        // Pin setup repeated for the face verify endpoint.
        for (String pin : new String[]{certificatePin}) {
            // Host Name
            pins.add("api.identity.example", pin);
        }
        CertificatePinner certificatePinner = pins.build();

        // Fresh pinned client, same timeouts as elsewhere.
        OkHttpClient secirityTLS = new OkHttpClient();
        OkHttpClient.Builder secirityTLSBuilder = secirityTLS.newBuilder();
        secirityTLSBuilder.certificatePinner(certificatePinner);
        secirityTLSBuilder.connectTimeout(40 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.callTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = secirityTLSBuilder.build();

        // URL
        URL url = EkycConfig.useCustomUrls && !EkycUtils.isEmpty(ApiUrls.faceVerifyUrl) ?
                new URL(ApiUrls.faceVerifyUrl + "?challenge_code=" + EkycConfig.challengeCode) :
                new URL(baseUrl + "/face-service/face/verify?challenge_code=" + EkycConfig.challengeCode);
        // JSON request
        JSONObject requestParams = new JSONObject();
        // Compares the portrait of this session against the face template the server already holds
        // for the identity given below.
        requestParams.put("img", portraitImage);
        // id_card, id_type and unit come from EkycConfig, so they must be configured before this
        // call.
        requestParams.put("id_card", EkycConfig.idCard);
        requestParams.put("client_session", getClientSession());
        requestParams.put("id_type", EkycConfig.idType);
        requestParams.put("unit", EkycConfig.unit);


        RequestBody mRequestBody = RequestBody.create(requestParams.toString(), jsonMediaType);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Authorization", EkycConfig.authorization);
        requestBuilder.addHeader("Token-id", EkycConfig.tokenId);
        requestBuilder.addHeader("Token-key", EkycConfig.tokenKey);
        requestBuilder.addHeader("mac-address", EkycConfig.macAddress);
        requestBuilder.url(url);
        requestBuilder.method("POST", mRequestBody);

        Request request = requestBuilder.build();
        // Blocks and returns the raw body text, or "" when there is no body.
        ResponseBody responseBody = client.newCall(request).execute().body();
        String result = "";
        if (responseBody != null) {
            result = responseBody.string();
        }
        return result;
    }

    /**
     * Add face vào service
     *
     * @param idRecord nhận vào 1 mẫu tin chứa thông tin khách hàng
     * @return JSON result
     */
    @SneakyThrows
    public static String addFace(final IdentityRecord idRecord) {
        // ------------------ Check certificate pin ------------------
        CertificatePinner.Builder pins = new CertificatePinner.Builder();
        // Pin setup repeated for the add-face endpoint.
        for (String pin : new String[]{certificatePin}) {
            // Host Name
            pins.add("api.identity.example", pin);
        }
        CertificatePinner certificatePinner = pins.build();

        // Fresh pinned client, same timeouts as elsewhere.
        OkHttpClient secirityTLS = new OkHttpClient();
        OkHttpClient.Builder secirityTLSBuilder = secirityTLS.newBuilder();
        secirityTLSBuilder.certificatePinner(certificatePinner);
        secirityTLSBuilder.connectTimeout(40 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.callTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = secirityTLSBuilder.build();

        // URL
        URL url = EkycConfig.useCustomUrls && !EkycUtils.isEmpty(ApiUrls.faceAddUrl) ?
                new URL(ApiUrls.faceAddUrl + "?challenge_code=" + EkycConfig.challengeCode) :
                new URL(baseUrl + "/face-service/face/add?challenge_code=" + EkycConfig.challengeCode);
        // JSON Request
        JSONObject requestParams = new JSONObject();
        // Null values remove the key in org.json, so bbox and landmark are absent from the sent
        // JSON.
        requestParams.put("bbox", null);
        requestParams.put("landmark", null);
        // Nests whatever idRecord.toJson() returns; a null idRecord throws NullPointerException
        // here before any network call.
        requestParams.put("customer_information", idRecord.toJson());
        requestParams.put("unit", EkycConfig.unit);
        requestParams.put("client_session", getClientSession());

        RequestBody mRequestBody = RequestBody.create(requestParams.toString(), jsonMediaType);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Authorization", EkycConfig.authorization);
        requestBuilder.addHeader("Token-id", EkycConfig.tokenId);
        requestBuilder.addHeader("Token-key", EkycConfig.tokenKey);
        requestBuilder.addHeader("mac-address", EkycConfig.macAddress);
        requestBuilder.url(url);
        requestBuilder.method("POST", mRequestBody);

        Request request = requestBuilder.build();
        // Blocks and returns the raw body text, or "" when there is no body.
        ResponseBody responseBody = client.newCall(request).execute().body();
        String result = "";
        if (responseBody != null) {
            result = responseBody.string();
        }
        return result;
    }

    /**
     * API check liveness với ảnh 3D
     *
     * @return JSON result
     */
    @SneakyThrows
    public static String checkLiveness3d() {
        // ------------------ Check certificate pin ------------------
        CertificatePinner.Builder pins = new CertificatePinner.Builder();
        // Pin setup repeated for the 3D liveness endpoint.
        for (String pin : new String[]{certificatePin}) {
            // Host Name
            pins.add("api.identity.example", pin);
        }
        CertificatePinner certificatePinner = pins.build();

        // Fresh pinned client, same timeouts as elsewhere.
        OkHttpClient secirityTLS = new OkHttpClient();
        OkHttpClient.Builder secirityTLSBuilder = secirityTLS.newBuilder();
        secirityTLSBuilder.certificatePinner(certificatePinner);
        secirityTLSBuilder.connectTimeout(40 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.callTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = secirityTLSBuilder.build();

        // URL
        URL url = EkycConfig.useCustomUrls && !EkycUtils.isEmpty(ApiUrls.faceLiveness3dUrl) ?
                new URL(ApiUrls.faceLiveness3dUrl + "?challenge_code=" + EkycConfig.challengeCode) :
                new URL(baseUrl + "/ai/v1/face/liveness-3d?challenge_code=" + EkycConfig.challengeCode);
        // JSON request
        JSONObject requestParams = new JSONObject();
        // faceImage is null until clearData first runs, and a null value drops far_img from the
        // body, so this call relies on faceImage, nearImage and scan3dData having been set
        // earlier.
        requestParams.put("far_img", faceImage);
        requestParams.put("near_img", nearImage);
        requestParams.put("scan3d", scan3dData);
        requestParams.put("token", "YOUR_API_TOKEN");
        requestParams.put("client_session", getClientSession());

        RequestBody mRequestBody = RequestBody.create(requestParams.toString(), jsonMediaType);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("Authorization", EkycConfig.authorization);
        requestBuilder.addHeader("Token-id", EkycConfig.tokenId);
        requestBuilder.addHeader("Token-key", EkycConfig.tokenKey);
        requestBuilder.addHeader("mac-address", EkycConfig.macAddress);
        requestBuilder.url(url);
        requestBuilder.method("POST", mRequestBody);

        Request request = requestBuilder.build();
        // Blocks and returns the raw body text, or "" when there is no body.
        ResponseBody responseBody = client.newCall(request).execute().body();
        String result = "";

        if (responseBody != null) {
            result = responseBody.string();
        }

        return result;

    }

    /**
     * API upload file
     */
    @SneakyThrows
    public static String uploadFileForHash(String imageName, String imageFileName) throws MalformedURLException {
        // Prepare your request and file
        File file = new File(imageName);
        // ------------------ Check certificate pin ------------------
        CertificatePinner.Builder pins = new CertificatePinner.Builder();
        // Pin setup repeated for the generic file upload.
        for (String pin : new String[]{certificatePin}) {
            // Host Name
            pins.add("api.identity.example", pin);
        }
        CertificatePinner certificatePinner = pins.build();

        OkHttpClient secirityTLS = new OkHttpClient();
        OkHttpClient.Builder secirityTLSBuilder = secirityTLS.newBuilder();
        secirityTLSBuilder.certificatePinner(certificatePinner);
        secirityTLSBuilder.connectTimeout(40 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        secirityTLSBuilder.callTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = secirityTLSBuilder.build();

        // ------------------ Handle upload image ---------------
        String uuid = UUID.randomUUID().toString();

        // Random boundary, as in uploadImage.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder(uuid);
        // set the type to multipart data
        multipartBuilder.setType(MultipartBody.FORM);
        // imageName is the on-disk path and imageFileName only names the part, e.g. "portrait"
        // becomes "portrait.jpg".
        multipartBuilder.addFormDataPart("file", imageFileName + ".jpg",
                RequestBody.create(file, MediaType.get("image/jpg")));
        multipartBuilder.addFormDataPart("title", "ocr front");
        multipartBuilder.addFormDataPart("description", "ocr front old type");

        MultipartBody mRequestBody = multipartBuilder.build();

        // Same endpoint choice as uploadImage: override without challenge code, or baseUrl plus
        // the file-service path.
        URL url = EkycConfig.useCustomUrls && !EkycUtils.isEmpty(ApiUrls.addFileUrl) ? new URL(ApiUrls.addFileUrl) : new URL(baseUrl + "/file-service/v1/addFile");
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.addHeader("Authorization", EkycConfig.authorization);
        requestBuilder.addHeader("Token-id", EkycConfig.tokenId);
        requestBuilder.addHeader("Token-key", EkycConfig.tokenKey);
        requestBuilder.addHeader("mac-address", EkycConfig.macAddress);
        requestBuilder.url(url);
        requestBuilder.method("POST", mRequestBody);

        Request request = requestBuilder.build();
        // Blocks like every call here; IOException propagates through @SneakyThrows.
        Response response = client.newCall(request).execute();
        String hash = "";
        try {
            if (response.body() != null) {
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                // Checks for the object key first, unlike uploadImage; a missing hash still makes
                // getString throw, which the catch below absorbs, leaving "".
                if (jsonObject.has("object") && jsonObject.getJSONObject("object") != null
                        && jsonObject.getJSONObject("object").getString("hash") != null) {
                    hash = jsonObject.getJSONObject("object").getString("hash");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // "" means no hash was obtained for any reason other than a transport failure, which
        // throws instead.
        return hash;
    }

    /**
     * Returns the cached session string, building it on first use after clearData; all request
     * methods call this rather than reading the field.
     */
    public static String getClientSession() {
        // While non-empty, the cached value is returned unchanged, so its timestamp stays fixed
        // for the whole session.
        if (!EkycUtils.isEmpty(clientSession)) {
            return clientSession;
        }
        try {
            String macAddress = EkycConfig.macAddress;
            // Model names lose spaces and the listed punctuation but keep letters, digits,
            // hyphens, dots and underscores, e.g. "X-1 (a)" becomes "X-1a".
            String osVersion = String.valueOf(Build.VERSION.SDK_INT),
                    deviceInfo = Build.MODEL.replaceAll("[\\[\\]^/,'*:!><~@#$%+=?|\"\\\\() ]+", ""),
                    isSimulator = (EkycConfig.isSimulator) ? ("Simulator") : ("Device"),
                    sdkVersion = "3.0.6.1",
                    timeRequest = String.valueOf(System.currentTimeMillis());

            clientSession = EkycConfig.clientSessionPrefix + "_" + deviceInfo + "_" + osVersion + "_" + isSimulator + "_" + sdkVersion + "_" + macAddress + "_" + timeRequest;
        } catch (Exception e) {
            // On failure the field keeps its earlier value, usually "", and the next call tries to
            // build it again.
            e.printStackTrace();
        }

        // May be "" if building failed, in which case requests send an empty client_session.
        return clientSession;
    }

    /**
     * Trả về thông tin lỗi API
     *
     * @param code
     * @return Thông báo lỗi
     */
    public static String getErrorMessage(Context context, String code) {
        // code must be non-null, since code.equals throws otherwise.
        String errorMessage = "";
        // Three codes map to the cannot-connect message; every other code, including unknown ones,
        // gets the generic compare error text.
        if (code.equals("IDG-00000050") || code.equals("IDG-00010004") || code.equals("IDG-00000500")) {
            errorMessage = context.getResources().getString(R.string.cannot_connect_server);
        } else {
            errorMessage = context.getResources().getString(R.string.other_errors_compare);
        }
        return errorMessage;
    }

    /**
     * Trả về thông tin lỗi API BASIC
     *
     * @param code
     * @return Thông báo lỗi
     */
    public static String getErrorMessageBasic(Context context, String code) {
        // Same null precondition on code as getErrorMessage.
        String errorMessage = "";
        // Only two codes count as connection errors here; IDG-00000500, which getErrorMessage
        // treats as one, falls through to the basic other_errors text.
        if (code.equals("IDG-00000050") || code.equals("IDG-00010004")) {
            errorMessage = context.getResources().getString(R.string.cannot_connect_server);
        } else {
            errorMessage = context.getResources().getString(R.string.other_errors);
        }
        return errorMessage;
    }
}
