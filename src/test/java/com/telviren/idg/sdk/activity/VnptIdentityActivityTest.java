/*
 * Drives the identity activity the way a caller would: on create it starts the card part for a
 * result. The tests answer that request with extras built from real IdentityApi calls against the
 * local IdentityServer. They then tap through the portrait screens, found under the UIFragment
 * tag, and check which server paths were hit, what the result tabs show and which extras come
 * back. Options travel as boolean extras, and the shared startServer resets EkycConfig statics
 * before each test.
 */
package com.telviren.idg.sdk.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import app.identity.IdentityApi;
import app.ocr.enums.CardSubtype;
import app.ocr.enums.YesNo;
import ekyc.common.EkycConfig;
import ekyc.server.IdentityServer;
import ekyc.ui.HelpPortraitFragment;
import ekyc.ui.ResultFragment;
import ekyc.ui.ScanFragment;
import ekyccore.R;
import identity.sdk.config.model.enums.CameraSide;

@RunWith(RobolectricTestRunner.class)
public class VnptIdentityActivityTest {
    private IdentityServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Reuses the card tests' server start, which also resets EkycConfig and grants the camera
        // permission.
        server = VnptOcrActivityTest.startServer();
        context = RuntimeEnvironment.getApplication();
        // Registers both lenses so the portrait camera can open either side.
        addLenses();
    }

    /** Lens 0 faces back, lens 1 faces front. */
    public static void addLenses() {
        // The facing constant is also used as the camera id, so the back lens is id 0 and the
        // front lens id 1. The back-lens test reads this through getLastOpenedCameraId.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The identity check as a caller opens it; options not given are off. */
    private static VnptIdentityActivity start(int cameraSide, String... on) {
        // The token extras match the values the server was built with in startServer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VnptIdentityActivity.class)
                .putExtra("ACCESS_TOKEN", "Bearer t").putExtra("TOKEN_ID", "id-1").putExtra("TOKEN_KEY", "key-1")
                .putExtra("CAMERA_FOR_PORTRAIT", cameraSide);
        // All four options are written, true only when named in on, so an option left out is sent
        // as false rather than missing.
        for (String option : new String[]{"SHOW_RESULT", "SHOW_DIALOG_SUPPORT", "CHECK_MASKED_FACE", "CALL_ADD_FACE"}) {
            intent.putExtra(option, Arrays.asList(on).contains(option));
        }
        return Robolectric.buildActivity(VnptIdentityActivity.class, intent).setup().get();
    }

    /** Ends the card part as VnptOcrActivity does: both sides uploaded, OCR done, its extras returned. */
    private Intent finishCardPart(VnptIdentityActivity identity) throws Exception {
        // The card step is launched on create, so the first started-for-result intent is that
        // request; replying to it is what moves the check on.
        Intent request = shadowOf(identity).getNextStartedActivityForResult().intent;
        String front = IdentityApi.processFrontImage(context, image(Color.RED));
        String rear = IdentityApi.processRearImage(context, image(Color.BLUE));
        // Two plain bitmaps of different colours are uploaded for two hashes. extractIdInfo and
        // checkCardLiveness then return the server's answers, packed as the card screens would
        // return them, with DOCUMENT_TYPE copied from EkycConfig.
        Intent card = new Intent().putExtra("INFO_RESULT", IdentityApi.extractIdInfo())
                .putExtra("HASH_FRONT", front).putExtra("HASH_REAR", rear)
                .putExtra("LIVENESS_CARD_FRONT_RESULT", IdentityApi.checkCardLiveness(front))
                .putExtra("DOCUMENT_TYPE", EkycConfig.documentType);
        shadowOf(identity).receiveResult(request, Activity.RESULT_OK, card);
        // Idling the main looper lets the activity handle the result and show its next fragment
        // before the test looks for it.
        shadowOf(getMainLooper()).idle();
        return card;
    }

    private static Bitmap image(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Fragment ui(VnptIdentityActivity identity) {
        return identity.getSupportFragmentManager().findFragmentByTag("UIFragment");
    }

    public static void click(View root, int id) {
        // Runs two seconds of looper time first, so a tap soon after the previous one is not
        // dropped as a double click. performClick returning true shows the view had a click
        // listener.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(root.findViewById(id).performClick());
        shadowOf(getMainLooper()).idle();
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds of real time. Each round sleeps 20 ms and runs 100 ms of
        // main-looper time, so results posted by background threads are delivered.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean requested(String path) {
        // True when any request the server received had exactly this path.
        return server.received.stream().anyMatch(r -> r.path.equals(path));
    }

    @Test
    public void resultScreenShowsEveryCheckAndExitReturnsTheResult() throws Exception {
        EkycConfig.cardType = CardSubtype.CCGC.getValue();
        EkycConfig.scanQr = YesNo.YES.getValue();
        // The CCGC subtype with QR scanning on adds the QR tab, and the three named options turn
        // on the result screen, the mask check and the add-face call.
        VnptIdentityActivity identity = start(CameraSide.FRONT.getValue(), "SHOW_RESULT", "CHECK_MASKED_FACE", "CALL_ADD_FACE");
        Intent card = finishCardPart(identity);
        String id = new JSONObject(card.getStringExtra("INFO_RESULT")).getJSONObject("object").getString("id");
        // The QR text begins with the OCR card id. The info tab later shows result_ocr_qrcode, and
        // the QR tab shows this text.
        EkycConfig.qrCodeResult = id + "||NGUYEN VAN A";

        // Without the help screen the scan screen comes first.
        assertTrue(ui(identity) instanceof ScanFragment);
        click(ui(identity).getView(), R.id.btnScanContinue);
        click(ui(identity).getView(), R.id.btnScanConfirm);
        // The validation tab title gets its "count/max" last.
        waitUntil(() -> ui(identity) instanceof ResultFragment
                && ((ResultFragment) ui(identity)).tabLayout.getTabAt(1).getText().toString().contains("/"));
        ResultFragment result = (ResultFragment) ui(identity);

        // Add face got the customer built from the OCR answer and the card hashes.
        IdentityServer.Received add = server.received.stream()
                .filter(r -> r.path.equals("/face-service/face/add")).findFirst().get();
        // The add-face body nests the customer under customer_information, where the OCR id
        // becomes card_id, the OCR name becomes fullname and the rear card hash sits under
        // extra_info.
        JSONObject customer = new JSONObject(add.body).getJSONObject("customer_information");
        assertEquals(id, customer.getString("card_id"));
        assertEquals(new JSONObject(card.getStringExtra("INFO_RESULT")).getJSONObject("object").getString("name"),
                customer.getString("fullname"));
        assertEquals(card.getStringExtra("HASH_REAR"), customer.getJSONObject("extra_info").getString("hash_rear"));

        // Tabs: info, validation with "count/max", QR.
        assertEquals(3, result.tabLayout.getTabCount());
        // The tab title is compared in full, so both the count of 4 and the maximum of 10 for this
        // set of options are fixed here.
        assertEquals("Kiểm tra: 4/10", result.tabLayout.getTabAt(1).getText().toString());
        View info = identity.faceVerifyFragment.getView();
        assertTrue(text(info, R.id.tvDocumentId).contains(id));
        assertEquals(context.getString(R.string.ekyc_add_face_success), text(info, R.id.tvAddFaceResult));
        assertEquals(context.getString(R.string.result_ocr_qrcode), text(info, R.id.tvOcrQrResult));
        assertTrue(text(info, R.id.tvServerVersion).contains("1.0.0-local"));
        assertTrue(text(info, R.id.tvSdkVersion).contains("3.0.6.1"));
        View checks = identity.validationFragment.getView();
        assertEquals(context.getString(R.string.str_hop_le), text(checks, R.id.tv_liveness_face));
        assertEquals(context.getString(R.string.text_eye_open), text(checks, R.id.tv_eye_open));
        assertEquals(context.getString(R.string.ekyc_rs_no), text(checks, R.id.tv_blur_face));
        assertEquals(context.getString(R.string.ekyc_rs_no), text(checks, R.id.tv_masked_face));
        assertEquals(context.getString(R.string.rs_con_han), text(checks, R.id.tv_expire_card));
        assertTrue(text(identity.qrFragment.getView(), R.id.tvQrText).contains(EkycConfig.qrCodeResult));
        // A successful liveness answer for a real face passes.
        identity.validationFragment.showValidationResult(identity.livenessResult, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(context.getString(R.string.str_hop_le), text(checks, R.id.tv_liveness_face));

        click(result.getView(), R.id.btnExit);
        assertTrue(identity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(identity).getResultCode());
        Intent back = shadowOf(identity).getResultIntent();
        assertEquals(card.getStringExtra("INFO_RESULT"), back.getStringExtra("INFO_RESULT"));
        assertTrue(new File(back.getStringExtra("PORTRAIT_IMAGE")).isFile());
        // Each check's answer is passed back as the server's JSON with its success message; the
        // key is named in the failure text.
        for (String key : new String[]{"COMPARE_RESULT", "LIVENESS_RESULT", "MASKED_FACE_RESULT"}) {
            assertEquals(key, IdentityServer.OK, new JSONObject(back.getStringExtra(key)).getString("message"));
        }
    }

    @Test
    public void aCancelledCardPartEndsTheCheckWithoutResult() {
        // Help is turned on only to show that a cancelled card part ends before any portrait
        // screen is added.
        VnptIdentityActivity identity = start(CameraSide.FRONT.getValue(), "SHOW_DIALOG_SUPPORT");
        Intent request = shadowOf(identity).getNextStartedActivityForResult().intent;
        shadowOf(identity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(identity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(identity).getResultCode());
        assertNull(shadowOf(identity).getResultIntent());
        assertNull(ui(identity));
    }

    @Test
    public void portraitHelpKeepsItsImageAndOfflineShowsTheNoConnectionToast() throws Exception {
        VnptIdentityActivity identity = start(CameraSide.FRONT.getValue(), "SHOW_DIALOG_SUPPORT");
        finishCardPart(identity);
        // Going offline after the card part makes the portrait help's continue button show the
        // no-connection toast. Help stays on screen and no camera fragment is opened.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(ui(identity).getView(), R.id.btnUnderstand);
        assertEquals(context.getString(R.string.no_connect_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(ui(identity) instanceof HelpPortraitFragment);
        assertNull(identity.getCameraFragment());

        // A help screen made later does not change this one's image when its view is made again.
        HelpPortraitFragment help = (HelpPortraitFragment) ui(identity);
        // commitNow applies each transaction at once, so this help's view is destroyed and made
        // again before the image is checked.
        HelpPortraitFragment.newInstance(R.drawable.guide_cmt);
        identity.getSupportFragmentManager().beginTransaction().detach(help).commitNow();
        identity.getSupportFragmentManager().beginTransaction().attach(help).commitNow();
        assertEquals(R.drawable.guide_portrait, shadowOf(help.helpImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void continueOpensTheBackLensWhenThePortraitAsksForIt() throws Exception {
        // BACK is the portrait side and no options are on, so no help is asked for and the scan
        // screen follows the card part directly.
        VnptIdentityActivity identity = start(CameraSide.BACK.getValue());
        finishCardPart(identity);
        // The camera open before continue is kept to prove a new one is opened afterwards. Id 0 is
        // the back lens registered in addLenses.
        Camera before = identity.getCameraFragment().camera;
        click(ui(identity).getView(), R.id.btnScanContinue);
        assertNotSame(before, identity.getCameraFragment().camera);
        assertFalse(identity.getCameraFragment().isFront());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void withoutTheOptionsNoMaskOrAddFaceRequestAndStraightBack() throws Exception {
        VnptIdentityActivity identity = start(CameraSide.FRONT.getValue());
        finishCardPart(identity);
        // With every option off, confirm runs compare and liveness and the activity then finishes
        // by itself, since no result screen is asked for.
        click(ui(identity).getView(), R.id.btnScanConfirm);
        waitUntil(identity::isFinishing);
        assertTrue(requested("/ai/v1/face/compare"));
        assertFalse(requested("/ai/v1/face/mask"));
        assertFalse(requested("/face-service/face/add"));
        Intent back = shadowOf(identity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(identity).getResultCode());
        // No masked-face extra is returned when the mask check is off.
        assertNull(back.getStringExtra("MASKED_FACE_RESULT"));
        assertEquals(IdentityServer.OK, new JSONObject(back.getStringExtra("LIVENESS_RESULT")).getString("message"));
    }
}
