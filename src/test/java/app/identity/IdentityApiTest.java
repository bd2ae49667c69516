/*
 * Robolectric tests run IdentityApi against a local IdentityServer that is started for each test,
 * with its URL put into IdentityApi.baseUrl. setUp resets the shared static EkycConfig fields and
 * IdentityApi's stored hashes, so each test starts as an ID-card session with crop and custom URLs
 * off. Each test calls IdentityApi and then checks the server's received list (path, headers and
 * JSON body of the last request), its stored files and the parsed answer. Because all this state
 * is static, a test that changes custom URLs restores them in a finally block.
 */
package app.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.ApiUrls;
import app.ocr.enums.CardSubtype;
import app.ocr.enums.DocumentType;
import app.ocr.model.IdentityRecord;
import ekyc.activity.BaseActivity;
import ekyc.common.EkycConfig;
import ekyc.server.IdentityServer;
import storage.ImageStorage;

@RunWith(RobolectricTestRunner.class)
public class IdentityApiTest {
    private IdentityServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The server is built with the same three credentials that setUp writes into EkycConfig;
        // changing only one side gets requests refused, as the wrong-token test shows.
        server = new IdentityServer("Bearer t", "id-1", "key-1");
        IdentityApi.baseUrl = server.start();
        EkycConfig.authorization = "Bearer t";
        EkycConfig.tokenId = "id-1";
        EkycConfig.tokenKey = "key-1";
        EkycConfig.documentType = DocumentType.IDENTITY_CARD.getValue();
        EkycConfig.cardType = 0;
        EkycConfig.cropEnabled = false;
        EkycConfig.useCustomUrls = false;
        EkycConfig.presetFrontImage = "";
        context = RuntimeEnvironment.getApplication();
        // clearData also starts a new client session, as the session test checks.
        IdentityApi.clearData();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A 64x40 solid-colour bitmap; different colours give different JPEG bytes, so the front and
     * rear uploads get different hashes.
     */
    private static Bitmap image(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * The most recent request; it throws when the server has received nothing yet.
     */
    private IdentityServer.Received last() {
        return server.received.get(server.received.size() - 1);
    }

    private JSONObject lastBody() throws Exception {
        return new JSONObject(last().body);
    }

    @Test
    public void uploadsSaveTheImageSendTheTokensAndKeepEachHash() throws Exception {
        // The returned value is the hash the server stored the uploaded file under.
        String front = IdentityApi.processFrontImage(context, image(Color.RED));
        assertTrue(server.files.containsKey(front));
        assertEquals("key-1", last().header("Token-key"));
        // The multipart part is named after the image name plus ".jpg", the same name ImageStorage
        // saves it under.
        assertTrue(last().body.contains("filename=\"front.jpg\""));
        String rear = IdentityApi.processRearImage(context, image(Color.BLUE));
        String portrait = IdentityApi.processPortraitImage(context, image(Color.GREEN));
        assertEquals(rear, IdentityApi.backImage);
        assertEquals(portrait, IdentityApi.portraitImage);
        assertNotEquals(front, rear);

        // The same saved file uploaded again gives the same hash.
        String path = ImageStorage.read(context, "front");
        // Re-uploading the saved file under a different name returns front's hash, so the hash
        // follows content, not the name.
        assertTrue(new File(path).exists());
        assertEquals(front, IdentityApi.uploadFileForHash(path, "again"));

        // A new front capture starts a new session and drops the rear hash; no bitmap, no upload.
        IdentityApi.processFrontImage(context, image(Color.RED));
        // Recapturing the front clears the stored rear hash to "".
        assertEquals("", IdentityApi.backImage);
        int count = server.received.size();
        // With a null bitmap the call returns "" and sends nothing, which the unchanged request
        // count confirms.
        assertEquals("", IdentityApi.uploadImage(context, null, "front"));
        assertEquals(count, server.received.size());
    }

    @Test
    public void extractFrontInfoSendsTypeHashSessionAndAnswersTheOcr() throws Exception {
        String front = IdentityApi.processFrontImage(context, image(Color.RED));
        EkycConfig.cropEnabled = true;
        // cropEnabled is switched on before the call, so crop_param becomes BASIC[0] and BASIC[1]
        // joined by a comma; the 5 passed in is sent as type.
        JSONObject answer = new JSONObject(IdentityApi.extractFrontInfo(5));
        JSONObject sent = lastBody();
        assertEquals("/ai/v1/ocr/id/front", last().path);
        assertEquals(5, sent.getInt("type"));
        assertEquals(front, sent.getString("img_front"));
        // The body carries the same value that getClientSession returns.
        assertEquals(IdentityApi.getClientSession(), sent.getString("client_session"));
        assertEquals(BaseActivity.BASIC[0] + "," + BaseActivity.BASIC[1], sent.getString("crop_param"));
        assertEquals(IdentityServer.OK, answer.getString("message"));
        // The fake server answers with a 12-character OCR id.
        assertEquals(12, answer.getJSONObject("object").getString("id").length());
    }

    @Test
    public void extractIdInfoSendsTheTypeCodePerDocumentAndTheRearOnlyWhenCaptured() throws Exception {
        IdentityApi.processFrontImage(context, image(Color.RED));
        IdentityApi.extractIdInfo();
        JSONObject sent = lastBody();
        // A plain ID card with cardType 0 sends no type field, sends no img_back because no rear
        // was captured, and sends an empty crop_param because crop is off.
        assertFalse(sent.has("type"));
        assertFalse(sent.has("img_back"));
        assertEquals("", sent.getString("crop_param"));

        // Each row pairs a document type with the type code sent for it: passport 5, driver
        // licence 6, military card 7.
        int[][] codes = {{DocumentType.PASSPORT.getValue(), 5}, {DocumentType.DRIVER_LICENSE.getValue(), 6},
                {DocumentType.MILITARY_CARD.getValue(), 7}};
        for (int[] code : codes) {
            EkycConfig.documentType = code[0];
            IdentityApi.extractIdInfo();
            assertEquals(code[1], lastBody().getInt("type"));
        }
        EkycConfig.documentType = DocumentType.IDENTITY_CARD.getValue();
        // An ID card of the CCGC subtype sends type 9, and the rear hash is added once a rear
        // image exists.
        EkycConfig.cardType = CardSubtype.CCGC.getValue();
        String rear = IdentityApi.processRearImage(context, image(Color.BLUE));
        JSONObject answer = new JSONObject(IdentityApi.extractIdInfo());
        assertEquals(9, lastBody().getInt("type"));
        assertEquals(rear, lastBody().getString("img_back"));
        assertEquals(IdentityServer.OK, answer.getString("message"));
    }

    @Test
    public void cardLivenessSendsTheImageAndTypeButNoCcgcType() throws Exception {
        String front = IdentityApi.processFrontImage(context, image(Color.RED));
        EkycConfig.cardType = CardSubtype.CCGC.getValue();
        // Unlike extractIdInfo, card liveness sends no type for the CCGC subtype, but it does send
        // 5 for a passport.
        JSONObject answer = new JSONObject(IdentityApi.checkCardLiveness(front));
        assertEquals(front, lastBody().getString("img"));
        assertFalse(lastBody().has("type"));
        assertEquals("success", answer.getJSONObject("object").getString("liveness"));
        EkycConfig.documentType = DocumentType.PASSPORT.getValue();
        IdentityApi.checkCardLiveness(front);
        assertEquals(5, lastBody().getInt("type"));
    }

    @Test
    public void faceChecksSendThePortraitAndCompareUsesThePresetFront() throws Exception {
        String front = IdentityApi.processFrontImage(context, image(Color.RED));
        String portrait = IdentityApi.processPortraitImage(context, image(Color.GREEN));

        JSONObject liveness = new JSONObject(IdentityApi.checkLiveness());
        assertEquals(portrait, lastBody().getString("img"));
        assertEquals("yes", liveness.getJSONObject("object").getString("is_eye_open"));

        JSONObject masked = new JSONObject(IdentityApi.checkMaskedFace());
        assertEquals(portrait, lastBody().getString("img"));
        assertFalse(lastBody().has("face_bbox"));
        assertEquals("no", masked.getJSONObject("object").getString("masked"));

        JSONObject compare = new JSONObject(IdentityApi.compareFaces());
        assertEquals(front, lastBody().getString("img_front"));
        assertEquals(portrait, lastBody().getString("img_face"));
        // In these cases the fake server answers NOMATCH for the different front and portrait
        // hashes, and MATCH once both sides carry the portrait hash.
        assertEquals("NOMATCH", compare.getJSONObject("object").getString("msg"));

        // A preset front image wins over this session's front hash.
        EkycConfig.presetFrontImage = portrait;
        compare = new JSONObject(IdentityApi.compareFaces());
        assertEquals(portrait, lastBody().getString("img_front"));
        assertEquals("MATCH", compare.getJSONObject("object").getString("msg"));

        // Without a portrait, compare and mask fall back to the face image.
        IdentityApi.portraitImage = "";
        // faceImage is set to the front hash so the fallback shows up as img_face equal to front.
        IdentityApi.faceImage = front;
        IdentityApi.compareFaces();
        assertEquals(front, lastBody().getString("img_face"));

        // With nearImage set to the portrait, the 3D check sends faceImage as far_img and goes to
        // its own path.
        IdentityApi.nearImage = portrait;
        JSONObject liveness3d = new JSONObject(IdentityApi.checkLiveness3d());
        assertEquals("/ai/v1/face/liveness-3d", last().path);
        assertEquals(front, lastBody().getString("far_img"));
        assertEquals(IdentityServer.OK, liveness3d.getString("message"));
    }

    @Test
    public void verifyAndAddFaceSendConfigAndCustomerInformation() throws Exception {
        String portrait = IdentityApi.processPortraitImage(context, image(Color.GREEN));
        // The id card and unit come from EkycConfig and are copied into the request bodies.
        EkycConfig.idCard = "001099000123";
        EkycConfig.unit = "unit-a";
        JSONObject verify = new JSONObject(IdentityApi.verifyFace());
        assertEquals(portrait, lastBody().getString("img"));
        assertEquals("001099000123", lastBody().getString("id_card"));
        assertEquals("MATCH", verify.getJSONObject("object").getString("msg"));

        // The record carries only a card id, so customer_information sends fullname as JSON null,
        // and no bbox is sent.
        IdentityRecord record = new IdentityRecord();
        record.setCardId("001099000123");
        JSONObject added = new JSONObject(IdentityApi.addFace(record));
        JSONObject sent = lastBody();
        assertEquals("unit-a", sent.getString("unit"));
        assertFalse(sent.has("bbox"));
        assertTrue(sent.getJSONObject("customer_information").isNull("fullname"));
        assertEquals("001099000123", added.getJSONObject("object").getString("card_id"));
    }

    @Test
    public void customUrlsReplaceTheBaseUrl() throws Exception {
        // The real server address is kept before baseUrl is pointed at port 9 on localhost, so
        // requests reach the server only through the custom URLs.
        String base = IdentityApi.baseUrl;
        // The chained assignment gives faceImage and nearImage the same front hash for the 3D
        // check.
        IdentityApi.faceImage = IdentityApi.nearImage = IdentityApi.processFrontImage(context, image(Color.RED));
        IdentityApi.baseUrl = "http://127.0.0.1:9";
        EkycConfig.useCustomUrls = true;
        ApiUrls.ocrIdUrl = base + "/ai/v1/ocr/id";
        ApiUrls.addFileUrl = base + "/file-service/v1/addFile";
        ApiUrls.faceLivenessUrl = base + "/ai/v1/face/liveness";
        ApiUrls.faceLiveness3dUrl = base + "/ai/v1/face/liveness-3d";
        try {
            assertFalse(IdentityApi.processRearImage(context, image(Color.BLUE)).isEmpty());
            assertEquals(IdentityServer.OK, new JSONObject(IdentityApi.extractIdInfo()).getString("message"));
            // The 3D check goes to its own URL, not to the 2D liveness one.
            IdentityApi.checkLiveness3d();
            assertEquals("/ai/v1/face/liveness-3d", last().path);
        } finally {
            // The static URLs are reset to empty so later tests go through baseUrl again.
            ApiUrls.ocrIdUrl = "";
            ApiUrls.addFileUrl = "";
            ApiUrls.faceLivenessUrl = "";
            ApiUrls.faceLiveness3dUrl = "";
        }
    }

    @Test
    public void oneClientSessionUntilClearData() throws Exception {
        // The expected pattern fixes the prefix and the mac address inside the session string,
        // which ends in a number.
        EkycConfig.clientSessionPrefix = "ANDROID";
        EkycConfig.macAddress = "mac";
        String session = IdentityApi.getClientSession();
        assertTrue(session, session.matches("ANDROID_[^_]+_35_Device_3\\.0\\.6\\.1_mac_\\d+"));
        // The sleep gives any clock-based part time to change; an equal value afterwards shows the
        // session is cached until clearData.
        Thread.sleep(2);
        assertEquals(session, IdentityApi.getClientSession());
        IdentityApi.clearData();
        assertNotEquals(session, IdentityApi.getClientSession());
    }

    @Test
    public void wrongTokensAreRefusedAndErrorCodesGiveTheirTexts() throws Exception {
        // With a token key the server does not accept, the upload returns "" instead of a hash.
        EkycConfig.tokenKey = "wrong";
        assertEquals("", IdentityApi.processFrontImage(context, image(Color.RED)));
        String connect = context.getString(app.ocr.R.string.cannot_connect_server);
        // The full and basic lookups map the same code to different texts: the full one gives the
        // connection text, and the basic one gives the generic error.
        assertEquals(connect, IdentityApi.getErrorMessage(context, "IDG-00000500"));
        assertEquals(context.getString(app.ocr.R.string.other_errors_compare), IdentityApi.getErrorMessage(context, "IDG-00000401"));
        assertEquals(connect, IdentityApi.getErrorMessageBasic(context, "IDG-00010004"));
        assertEquals(context.getString(app.ocr.R.string.other_errors), IdentityApi.getErrorMessageBasic(context, "IDG-00000500"));
    }
}
