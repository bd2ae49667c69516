/*
 * Runs the two-sided card activity as a user would under Robolectric, against a local
 * IdentityServer whose URL is put in IdentityApi.baseUrl. The static helpers here are shared with
 * the front-only and identity tests, and the static server field holds the running server for
 * them. They cover server start and config reset, starting with extras, clicks past the
 * double-click window, capture-and-next and bounded waits for background work. Tests cover the
 * help, select and QR screens, capture preview, result extras, replies of unexpected shape, back
 * and exit, camera permission and the guide image choice.
 */
package com.telviren.idg.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import app.config.ApiUrls;
import app.identity.IdentityApi;
import app.ocr.enums.CaptureSide;
import app.ocr.enums.CardSubtype;
import app.ocr.enums.DocumentType;
import app.ocr.enums.YesNo;
import ekyc.common.EkycConfig;
import ekyc.server.IdentityServer;
import ekyc.ui.BaseFragment;
import ekyccore.R;

/** The card screens as a user runs them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VnptOcrActivityTest {
    /**
     * Static so the front-only tests, which run setUp through an instance, can read server.files
     * from here; each setUp replaces it.
     */
    static IdentityServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    /** Starts the server stand-in, resets the settings that tests change and grants the camera. */
    public static IdentityServer startServer() throws IOException {
        // Uses the same token values that the extras here and in the identity tests send.
        IdentityServer started = new IdentityServer("Bearer t", "id-1", "key-1");
        IdentityApi.baseUrl = started.start();
        // EkycConfig and BaseFragment.initialStatus are static and outlive an activity. Every
        // value a test may change is put back here, with the capture side returned to INIT, before
        // the next test starts.
        EkycConfig.documentType = DocumentType.IDENTITY_CARD.getValue();
        EkycConfig.cardType = 0;
        EkycConfig.scanQr = YesNo.NO.getValue();
        EkycConfig.language = "vi";
        EkycConfig.useFullImage = false;
        EkycConfig.qrCodeResult = "";
        EkycConfig.validationCount = 0;
        EkycConfig.presetFrontImage = "";
        EkycConfig.useCustomUrls = false;
        EkycConfig.cropEnabled = false;
        EkycConfig.unit = "";
        BaseFragment.initialStatus = CaptureSide.INIT.getValue();
        // Granting the camera up front lets the capture screens open a camera without going
        // through the permission flow, which deniedCameraAsksAgainOrSendsToSettings drives by
        // hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return started;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A success whose payload is not an object, and a success with no payload. */
    static final String OTHER_SHAPE = "{\"message\":\"IDG-00000000\",\"object\":\"busy\"}";
    static final String NO_PAYLOAD = "{\"message\":\"IDG-00000000\"}";

    /**
     * Points the OCR and card liveness URLs at a second local server that answers them with these
     * bodies, for replies the stand-in never gives. The caller stops it and clears the URLs.
     */
    static HttpServer replying(String ocr, String liveness) throws IOException {
        // Port 0 picks a free port on the loopback address. The handler answers every path with
        // status 200, giving the ocr body for /ocr and the liveness body for any other path.
        HttpServer replies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        replies.createContext("/", exchange -> {
            byte[] out = (exchange.getRequestURI().getPath().equals("/ocr") ? ocr : liveness).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        replies.start();
        String base = "http://127.0.0.1:" + replies.getAddress().getPort();
        // With useCustomUrls on, the OCR and card liveness calls go to these URLs, as the tests
        // using this server show. Both OCR URLs are set, so either the front-only or the two-sided
        // flow gets the ocr body.
        EkycConfig.useCustomUrls = true;
        ApiUrls.ocrFrontUrl = ApiUrls.ocrIdUrl = base + "/ocr";
        ApiUrls.cardLivenessUrl = base + "/liveness";
        return replies;
    }

    static void stop(HttpServer replies) {
        replies.stop(0);
        // Clears all three URLs; useCustomUrls is turned off again by the next startServer.
        ApiUrls.ocrFrontUrl = ApiUrls.ocrIdUrl = ApiUrls.cardLivenessUrl = "";
    }

    /**
     * help, select and result set SHOW_DIALOG_SUPPORT, SELECT_DOCUMENT and SHOW_RESULT, while card
     * liveness checking is always requested.
     */
    static Intent extras(boolean help, boolean select, boolean result) {
        return new Intent().putExtra("ACCESS_TOKEN", "Bearer t").putExtra("TOKEN_ID", "id-1")
                .putExtra("TOKEN_KEY", "key-1").putExtra("SHOW_DIALOG_SUPPORT", help)
                .putExtra("SELECT_DOCUMENT", select).putExtra("SHOW_RESULT", result)
                .putExtra("CHECK_LIVENESS_CARD", true);
    }

    static <T extends Activity> T start(Class<T> type, Intent extras) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked right away.
        return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Taps a view after the double-click window has passed. */
    static void click(Activity activity, int id) {
        // Moves the system clock two seconds on so the tap is not taken as a double click. Idling
        // afterwards runs whatever the tap posted before the caller checks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Waits (bounded) for the background thread's work to finish the activity. */
    static void waitForFinish(Activity activity) throws InterruptedException {
        // At most 500 rounds of a 20 ms real sleep, about ten seconds, each also running 100 ms of
        // looper time so posted results are delivered.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("activity did not finish", activity.isFinishing());
    }

    static void captureAndNext(Activity activity) {
        click(activity, R.id.btnCapture);
        // The captured-image preview must be visible before the next button can be tapped.
        assertTrue(shown(activity, R.id.imgCaptured));
        click(activity, R.id.btnNext);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void identityCardRunsHelpFrontAndRearAndReturnsEveryResult() throws Exception {
        VnptOcrActivity activity = start(VnptOcrActivity.class, extras(true, false, false));
        // startServer resets the document type to identity card, which shows the identity card
        // guide.
        assertEquals(R.drawable.guide_cmt, activity.helpFragment.helpImageRes);
        click(activity, R.id.btnUnderstand);
        assertNotNull(activity.cameraFragment.camera);

        // Capture, look at the preview, repeat, capture again and go on to the rear side.
        click(activity, R.id.btnCapture);
        assertTrue(shown(activity, R.id.imgCaptured));
        assertFalse(shown(activity, R.id.btnCapture));
        click(activity, R.id.btnRepeat);
        assertTrue(shown(activity, R.id.btnCapture));
        captureAndNext(activity);
        // The extra idle lets the front-to-rear switch finish before the status and guide text are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CaptureSide.REAR.getValue(), BaseFragment.initialStatus);
        assertEquals(activity.getString(R.string.str_mat_sau_cmt), text(activity, R.id.tvGuideTop));

        // Tapping the preview focuses the camera.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // A touch at (10, 10) once the clock is past the double-click window; action 0 is
        // ACTION_DOWN.
        activity.findViewById(R.id.viewCameraFocus).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 10, 10, 0));
        assertTrue(shadowOf(activity.cameraFragment.camera).hasRequestedAutoFocus());

        captureAndNext(activity);
        waitForFinish(activity);

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject info = new JSONObject(data.getStringExtra("INFO_RESULT"));
        assertEquals(IdentityServer.OK, info.getString("message"));
        assertTrue(new File(data.getStringExtra("FRONT_IMAGE")).exists());
        assertTrue(new File(data.getStringExtra("REAR_IMAGE")).exists());
        assertTrue(server.files.containsKey(data.getStringExtra("HASH_FRONT")));
        assertTrue(server.files.containsKey(data.getStringExtra("HASH_REAR")));
        // The rear liveness answer is parsed as JSON, while the front one is only searched for the
        // word success.
        assertEquals("success", new JSONObject(data.getStringExtra("LIVENESS_CARD_REAR_RESULT"))
                .getJSONObject("object").getString("liveness"));
        assertTrue(data.getStringExtra("LIVENESS_CARD_FRONT_RESULT").contains("success"));
        assertEquals(1, data.getIntExtra("DOCUMENT_TYPE", 0));
        assertNull(data.getStringExtra("NETWORK_PROBLEM"));
        // No QR scan was asked for, so there is no QR extra.
        assertNull(data.getStringExtra("QR_CODE_RESULT"));
    }

    @Test
    public void anOcrReplyOfAnotherShapeAndLivenessRepliesWithoutPayloadAreReturnedAsReceived() throws Exception {
        HttpServer replies = replying(OTHER_SHAPE, NO_PAYLOAD);
        try {
            VnptOcrActivity activity = start(VnptOcrActivity.class, extras(false, false, false));
            captureAndNext(activity);
            // Lets the switch to the rear side run before the second capture.
            shadowOf(Looper.getMainLooper()).idle();
            captureAndNext(activity);
            waitForFinish(activity);
            Intent data = shadowOf(activity).getResultIntent();
            // Replies whose object is a string, or missing, are passed through unchanged rather
            // than rejected.
            assertEquals(OTHER_SHAPE, data.getStringExtra("INFO_RESULT"));
            assertEquals(NO_PAYLOAD, data.getStringExtra("LIVENESS_CARD_FRONT_RESULT"));
            assertEquals(NO_PAYLOAD, data.getStringExtra("LIVENESS_CARD_REAR_RESULT"));
        } finally {
            stop(replies);
        }
    }

    @Test
    public void passportGoesStraightToExtractionAndTheResultScreenFinishReturnsIt() throws Exception {
        EkycConfig.documentType = DocumentType.PASSPORT.getValue();
        VnptOcrActivity activity = start(VnptOcrActivity.class, extras(false, false, true));
        captureAndNext(activity);
        // The passport flow skips the rear side. With SHOW_RESULT on, it waits on the result
        // screen's finish button instead of finishing, so this loop polls for that button.
        for (int i = 0; i < 500 && !shown(activity, R.id.btnDocumentFinish); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // idInfo holds the raw OCR answer, whose object reports type_id 5 for this passport run.
        JSONObject ocr = new JSONObject(activity.idInfo).getJSONObject("object");
        assertEquals(5, ocr.getInt("type_id"));
        assertTrue(text(activity, R.id.tvDocumentName).contains(ocr.getString("name")));
        assertFalse(activity.isFinishing());

        click(activity, R.id.btnDocumentFinish);
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(activity.idInfo, data.getStringExtra("INFO_RESULT"));
        assertEquals(2, data.getIntExtra("DOCUMENT_TYPE", 0));
        // There is no rear capture in the passport flow, so there is no rear image.
        assertNull(data.getStringExtra("REAR_IMAGE"));
    }

    @Test
    public void selectScreenShowsTheGuideOfEachChoiceAndCloseFinishes() {
        VnptOcrActivity activity = start(VnptOcrActivity.class, extras(false, true, false));
        // Each row holds the select view to tap, the documentType it must set and the help image
        // it must then show.
        int[][] choices = {{R.id.llSelectIdentityCard, 1, R.drawable.guide_cmt},
                {R.id.llSelectPassport, 2, R.drawable.guide_hochieu},
                {R.id.llSelectMilitaryCard, 3, R.drawable.guide_military},
                {R.id.llSelectDriverLicense, 4, R.drawable.guide_bang_lai_xe}};
        for (int[] choice : choices) {
            // After the first choice the help screen is up, so the select screen is shown again
            // before the next tap.
            if (choice != choices[0]) {
                activity.showFragment(activity.selectFragment);
                shadowOf(Looper.getMainLooper()).idle();
            }
            click(activity, choice[0]);
            assertEquals(choice[1], (int) EkycConfig.documentType);
            assertEquals(choice[2], activity.helpFragment.helpImageRes);
            assertTrue(shown(activity, R.id.btnUnderstand));
        }
        activity.showFragment(activity.selectFragment);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.btnExitSelectDocument);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ccgcCardScansTheQrCodeBeforeTheFrontAndReturnsIt() throws Exception {
        EkycConfig.cardType = CardSubtype.CCGC.getValue();
        EkycConfig.scanQr = YesNo.YES.getValue();
        VnptOcrActivity activity = start(VnptOcrActivity.class, extras(false, false, false));
        // For this subtype with QR scanning on, the QR screen comes first, so its camera is the
        // one fed a frame.
        Camera camera = activity.qrFragment.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A frame the size of the camera's preview, holding the QR code, is pushed through the
        // preview callback as the camera would deliver it.
        shadowOf(camera).invokePreviewCallback(qrFrame("001099000123|Nguyen Van A", size.width, size.height));
        shadowOf(Looper.getMainLooper()).idle();
        // The decoded text is stored in EkycConfig.qrCodeResult, and the front capture screen
        // follows.
        assertEquals("001099000123|Nguyen Van A", EkycConfig.qrCodeResult);
        assertTrue(shown(activity, R.id.btnCapture));

        captureAndNext(activity);
        shadowOf(Looper.getMainLooper()).idle();
        captureAndNext(activity);
        waitForFinish(activity);
        assertEquals("001099000123|Nguyen Van A", shadowOf(activity).getResultIntent().getStringExtra("QR_CODE_RESULT"));
    }

    /** An NV21 frame whose grey plane holds the QR code of text, black on white. */
    static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code is 20 pixels smaller than the shorter side, leaving a white margin of about 10
        // on each side; for a 640x480 preview, side is 460.
        int side = Math.min(width, height) - 20;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size grey plane followed by interleaved chroma at half resolution in each
        // direction, so width*height*3/2 bytes in all. Only the first width*height bytes form the
        // grey image.
        byte[] frame = new byte[width * height * 3 / 2];
        // Filling with 0xff makes the grey plane white.
        java.util.Arrays.fill(frame, (byte) 0xff);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    // Dark modules become 0, black, at their place in the row-major grey plane:
                    // row (top+y) times width plus column (left+x).
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void forceExitAndBackDialogYesFinishWithoutResultWhileNoStays() {
        VnptOcrActivity activity = start(VnptOcrActivity.class, extras(false, false, false));
        backDialogNoStaysAndYesFinishesWithoutResult(activity);

        VnptOcrActivity second = start(VnptOcrActivity.class, extras(false, false, false));
        // A second activity is needed because the first has already finished; the force-exit
        // button finishes it directly.
        click(second, R.id.btnForceExit);
        assertTrue(second.isFinishing());
    }

    static void backDialogNoStaysAndYesFinishesWithoutResult(Activity activity) {
        // Shared with the front-only tests, so both activities must show the same
        // back_pressed_guide_msg dialog.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.back_pressed_guide_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Leaving by the positive button sets RESULT_CANCELED with no result data.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void deniedCameraAsksAgainOrSendsToSettings() {
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        VnptOcrActivity activity = start(VnptOcrActivity.class, extras(false, false, false));

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
        // The test passes 20190 in and expects the same code to be requested again, so it has to
        // match the code the activity uses.
        activity.onRequestPermissionsResult(20190, camera, denied);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.request_permission),
                ((TextView) again.findViewById(android.R.id.message)).getText().toString());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20190, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Without a rationale the activity shows request_permission_denied. Its button opens the
        // app details settings page and finishes the activity.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], false);
        activity.onRequestPermissionsResult(20190, camera, denied);
        AlertDialog never = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.request_permission_denied),
                ((TextView) never.findViewById(android.R.id.message)).getText().toString());
        never.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideImageFollowsDocumentTypeSubtypeQrAndLanguage() {
        VnptOcrActivity activity = start(VnptOcrActivity.class, extras(false, false, false));
        // Each row is documentType, cardType, scanQr, language and the expected help image.
        // Language fr for a driver license falls back to the identity card guide, and cardType 3
        // with en picks the English CCGC image.
        Object[][] cases = {{1, 0, 0, "vi", R.drawable.guide_cmt}, {1, 3, 0, "vi", R.drawable.guide_ccgc},
                {1, 0, 1, "vi", R.drawable.guide_ccgc_qr}, {1, 3, 0, "en", R.drawable.guide_ccgc_en},
                {2, 0, 0, "en", R.drawable.guide_hochieu_en}, {3, 0, 0, "en", R.drawable.guide_military_en},
                {4, 0, 0, "vi", R.drawable.guide_bang_lai_xe}, {4, 0, 0, "fr", R.drawable.guide_cmt}};
        for (Object[] c : cases) {
            EkycConfig.documentType = (Integer) c[0];
            EkycConfig.cardType = (Integer) c[1];
            EkycConfig.scanQr = (Integer) c[2];
            EkycConfig.language = (String) c[3];
            activity.updateGuide();
            // The row is printed on failure so the failing case is named. The image is read from
            // the help fragment's arguments after updateGuide runs.
            assertEquals(java.util.Arrays.toString(c), (int) (Integer) c[4], activity.helpFragment.getArguments().getInt("helpImageRes"));
        }
    }

    @Test
    public void captureKeepsACopyOfTheChosenBitmapRecyclesTheInputsAndIgnoresAnEmptyPair() {
        VnptOcrActivity activity = start(VnptOcrActivity.class, extras(false, false, false));
        // A null first bitmap is treated as nothing captured, so no front image is kept.
        activity.onCapture(null, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertNull(activity.frontImage);

        EkycConfig.useFullImage = true;
        Bitmap full = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Bitmap border = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // With useFullImage on, the full frame is kept, as its width of 40 shows. Both inputs are
        // recycled, and the stored copy is immutable.
        activity.onCapture(full, border);
        assertTrue(full.isRecycled() && border.isRecycled());
        assertEquals(40, activity.frontImage.getWidth());
        assertFalse(activity.frontImage.isMutable());
    }
}
