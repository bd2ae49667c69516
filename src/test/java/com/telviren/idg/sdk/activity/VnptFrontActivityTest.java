/*
 * Runs the front-only card activity through the static helpers of VnptOcrActivityTest, against the
 * local IdentityServer. Setup and teardown go through a shared instance, which starts the server,
 * resets EkycConfig and grants the camera before each test. The capture tests open the activity
 * with chosen extras, may pick a document or tap through help, capture one image and wait until
 * background work finishes the activity. They then read the extras in its result intent, and the
 * last test reuses the shared back-dialog checks.
 */
package com.telviren.idg.sdk.activity;

import static com.telviren.idg.sdk.activity.VnptOcrActivityTest.NO_PAYLOAD;
import static com.telviren.idg.sdk.activity.VnptOcrActivityTest.OTHER_SHAPE;
import static com.telviren.idg.sdk.activity.VnptOcrActivityTest.captureAndNext;
import static com.telviren.idg.sdk.activity.VnptOcrActivityTest.click;
import static com.telviren.idg.sdk.activity.VnptOcrActivityTest.extras;
import static com.telviren.idg.sdk.activity.VnptOcrActivityTest.start;
import static com.telviren.idg.sdk.activity.VnptOcrActivityTest.waitForFinish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ekyc.common.EkycConfig;
import ekyccore.R;
import storage.ImageStorage;

/** The front-only card screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VnptFrontActivityTest {
    /**
     * A plain instance used only for its setUp and tearDown, so this class gets the same server
     * start and config reset. The server it starts is kept in the static
     * VnptOcrActivityTest.server, which the asserts below read.
     */
    private final VnptOcrActivityTest shared = new VnptOcrActivityTest();

    @Before
    public void setUp() throws Exception {
        shared.setUp();
    }

    @After
    public void tearDown() {
        shared.tearDown();
    }

    @Test
    public void helpThenFrontCaptureReturnsOcrLivenessImageAndHash() throws Exception {
        Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        EkycConfig.trademarkLogo = ImageStorage.saveBitmap(RuntimeEnvironment.getApplication(), logo, "logo");
        EkycConfig.customUi = true;
        VnptFrontActivity activity;
        // The saved logo and customUi are in force only while the activity is created. The finally
        // block turns customUi off again, so a failing start does not leave it set for later
        // tests.
        try {
            activity = start(VnptFrontActivity.class, extras(true, false, false));
            click(activity, R.id.btnUnderstand);
        } finally {
            EkycConfig.customUi = false;
        }
        // The custom trade mark logo is shown.
        assertTrue(activity.frontFragment.tradeMarkLayout.getBackground() instanceof BitmapDrawable);
        captureAndNext(activity);
        waitForFinish(activity);

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject info = new JSONObject(data.getStringExtra("INFO_RESULT"));
        // With no document selection, the OCR answer in INFO_RESULT carries type_id -1 and
        // DOCUMENT_TYPE is 1, while the passport test below gets 5 and 2.
        assertEquals(-1, info.getJSONObject("object").getInt("type_id"));
        assertTrue(new File(data.getStringExtra("FRONT_IMAGE")).exists());
        // The returned front hash must name a file the server actually received.
        assertTrue(VnptOcrActivityTest.server.files.containsKey(data.getStringExtra("HASH_FRONT")));
        assertTrue(data.getStringExtra("LIVENESS_CARD_FRONT_RESULT").contains("success"));
        assertEquals(1, data.getIntExtra("DOCUMENT_TYPE", 0));
        assertNull(data.getStringExtra("NETWORK_PROBLEM"));
    }

    @Test
    public void pickedPassportSendsItsCodeAndAnOfflineDeviceIsReported() throws Exception {
        VnptFrontActivity activity = start(VnptFrontActivity.class, extras(false, true, false));
        click(activity, R.id.llSelectPassport);
        assertEquals(R.drawable.guide_hochieu, activity.helpFragment.helpImageRes);
        click(activity, R.id.btnUnderstand);
        // Clearing the active network just before capture makes the result carry NETWORK_PROBLEM
        // no_connected, yet an OCR answer still comes back from the local server.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        captureAndNext(activity);
        waitForFinish(activity);

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(5, new JSONObject(data.getStringExtra("INFO_RESULT")).getJSONObject("object").getInt("type_id"));
        assertEquals("no_connected", data.getStringExtra("NETWORK_PROBLEM"));
        assertEquals(2, data.getIntExtra("DOCUMENT_TYPE", 0));
    }

    @Test
    public void anOcrReplyOfAnotherShapeAndALivenessReplyWithoutPayloadAreReturnedAsReceived() throws Exception {
        // A second local server answers OCR and card liveness with these exact bodies. stop in
        // finally closes it and clears the URLs it set, so later tests reach the IdentityServer
        // again.
        HttpServer replies = VnptOcrActivityTest.replying(OTHER_SHAPE, NO_PAYLOAD);
        try {
            VnptFrontActivity activity = start(VnptFrontActivity.class, extras(false, false, false));
            captureAndNext(activity);
            waitForFinish(activity);
            Intent data = shadowOf(activity).getResultIntent();
            assertEquals(OTHER_SHAPE, data.getStringExtra("INFO_RESULT"));
            assertEquals(NO_PAYLOAD, data.getStringExtra("LIVENESS_CARD_FRONT_RESULT"));
        } finally {
            VnptOcrActivityTest.stop(replies);
        }
    }

    @Test
    public void backDialogNoStaysAndYesFinishesWithoutResult() {
        // The same No-stays, Yes-cancels dialog checks as the two-sided card activity.
        VnptOcrActivityTest.backDialogNoStaysAndYesFinishesWithoutResult(
                start(VnptFrontActivity.class, extras(false, false, false)));
    }
}
