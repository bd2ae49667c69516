/*
 * Robolectric tests that call MainActivity's Flutter method channel directly through the engine's
 * binary messenger, with an Answer recording what Dart would get back. Each test gets its
 * IdentityServer from VnptOcrActivityTest.startServer and calls VnptIdentityActivityTest.addLenses
 * in setUp, then stops the server in tearDown. Robolectric only records the intents an activity
 * starts and does not launch them. The main test therefore builds each started activity from its
 * recorded intent, clicks through its screens, and uses deliver to hand each finished activity's
 * result back to the activity that started it. The other tests cover the preference move at engine
 * setup, a missing token, an unhandled method and a cancelled check.
 */
package vn.zenlatia.vgaia.app.psi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telviren.idg.sdk.activity.VnptIdentityActivityTest.click;
import static com.telviren.idg.sdk.activity.VnptIdentityActivityTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;
import com.telviren.idg.sdk.activity.VnptIdentityActivityTest;
import com.telviren.idg.sdk.activity.VnptOcrActivity;
import com.telviren.idg.sdk.activity.VnptOcrActivityTest;

import ekyc.common.EkycConfig;
import ekyc.server.IdentityServer;
import ekyccore.R;
import identity.sdk.config.model.enums.CameraSide;
import identity.sdk.config.model.enums.SdkVersion;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Name of the channel that call and StartApp send method calls on; it has to match the channel
     * MainActivity handles, or none of these calls reaches its handler.
     */
    private static final String CHANNEL = "com.flutter.ekyc_vnpt_zenlatia";
    /**
     * Set again in each setUp and stopped in tearDown, so no test sees requests or uploads from
     * another.
     */
    private IdentityServer server;

    /** What the Dart side got back. */
    static class Answer implements MethodChannel.Result {
        /**
         * Holds "success", the error code passed to error, or "notImplemented", so one
         * assertEquals on kind shows which callback fired and, for errors, which code; the error's
         * message and details are dropped.
         */
        String kind;
        /**
         * Set only by success, so it stays null after an error or notImplemented.
         */
        Object value;

        public void success(Object result) {
            kind = "success";
            value = result;
        }

        public void error(String code, String message, Object details) {
            kind = code;
        }

        public void notImplemented() {
            kind = "notImplemented";
        }
    }

    @Before
    public void setUp() throws Exception {
        server = VnptOcrActivityTest.startServer();
        VnptIdentityActivityTest.addLenses();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the Answer as soon as the call is sent; an error answer is already filled in at that
     * point, while a getInformationCard answer is filled only after deliver hands the finished
     * identity check back to main.
     */
    private static Answer call(MainActivity main, String method, Map<String, String> args) {
        Answer answer = new Answer();
        // The arguments travel as the MethodCall's map, so the handler reads them by the keys used
        // in tokens.
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .invokeMethod(CHANNEL, new MethodCall(method, args), answer);
        return answer;
    }

    /**
     * Builds a fresh mutable HashMap on each call, so a test can remove one entry (as the
     * missing-token test does) without affecting other tests; the values come back as the
     * TOKEN_KEY, TOKEN_ID and ACCESS_TOKEN extras checked below.
     */
    private static Map<String, String> tokens() {
        Map<String, String> args = new HashMap<>();
        args.put("tokenKey", "key-1");
        args.put("tokenId", "id-1");
        args.put("authorization", "Bearer t");
        return args;
    }

    /** Hands the finished activity's result back to the one that started it for a result. */
    private static void deliver(Activity from, Activity to, Intent request) {
        ShadowActivity finished = shadowOf(from);
        // receiveResult finds the request code by the request intent, so request must be the exact
        // intent recorded when `to` started `from`. The finished activity's result code and data
        // then reach `to`'s onActivityResult.
        shadowOf(to).receiveResult(request, finished.getResultCode(), finished.getResultIntent());
        // Runs tasks posted to the main looper, so work queued by onActivityResult is done before
        // the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void getInformationCardRunsTheWholeCheckAndAnswersDart() throws Exception {
        // setup() takes the activity through create, start and resume, so the Flutter engine and
        // its channel handler exist before call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing has answered yet; this Answer is read only at the end, after both results have
        // been delivered.
        Answer answer = call(main, "getInformationCard", tokens());

        // Takes the recorded startActivityForResult intent; the same intent is later passed to
        // deliver, so receiveResult can match it to request code 1.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(VnptIdentityActivity.class.getName(), started.intent.getComponent().getClassName());
        Bundle x = started.intent.getExtras();
        assertEquals("Bearer t", x.getString("ACCESS_TOKEN"));
        assertEquals("id-1", x.getString("TOKEN_ID"));
        assertEquals("key-1", x.getString("TOKEN_KEY"));
        assertEquals(SdkVersion.STANDARD.getValue(), x.getInt("VERSION_SDK"));
        assertEquals(CameraSide.FRONT.getValue(), x.getInt("CAMERA_FOR_PORTRAIT"));
        // Each flag is read with the opposite default, false here and true in the next loop, so an
        // extra that was never set fails the check instead of passing by default.
        for (String on : new String[]{"SHOW_DIALOG_SUPPORT", "LIVENESS_ADVANCED", "CHECK_MASKED_FACE", "CHECK_LIVENESS_CARD"}) {
            assertTrue(on, x.getBoolean(on, false));
        }
        for (String off : new String[]{"SHOW_RESULT", "SELECT_DOCUMENT", "SHOW_SWITCH", "CALL_ADD_FACE"}) {
            assertFalse(off, x.getBoolean(off, true));
        }

        // The identity check starts the card part with the same extras.
        VnptIdentityActivity identity = Robolectric.buildActivity(VnptIdentityActivity.class, started.intent).setup().get();
        // The identity activity starts the card activity for a result as soon as it is set up;
        // this intent is both the one that builds card and the request key for delivering card's
        // result.
        Intent cardIntent = shadowOf(identity).getNextStartedActivityForResult().intent;
        assertEquals(VnptOcrActivity.class.getName(), cardIntent.getComponent().getClassName());
        assertEquals("key-1", cardIntent.getStringExtra("TOKEN_KEY"));

        // Card part: help, front capture, Next, rear capture, Next.
        VnptOcrActivity card = Robolectric.buildActivity(VnptOcrActivity.class, cardIntent).setup().get();
        // Steps must run in this order, because each fragment's view is read only after the
        // previous click has brought it up.
        click(card.helpFragment.getView(), R.id.btnUnderstand);
        click(card.frontFragment.getView(), R.id.btnCapture);
        click(card.frontFragment.getView(), R.id.btnNext);
        click(card.rearFragment.getView(), R.id.btnCapture);
        click(card.rearFragment.getView(), R.id.btnNext);
        // deliver reads the result that is set before finish, so the test waits until the card
        // activity is finishing.
        waitUntil(card::isFinishing);
        // cardIntent is the intent identity started, so the card result reaches identity's
        // onActivityResult.
        deliver(card, identity, cardIntent);

        // Portrait: help, scan screen, Continue opens the front lens, Confirm takes the portrait.
        View help = identity.getSupportFragmentManager().findFragmentByTag("UIFragment").getView();
        click(help, R.id.btnUnderstand);
        // Looked up again because after the click the fragment under the "UIFragment" tag shows
        // the scan screen; the earlier view would still be the help screen.
        View scan = identity.getSupportFragmentManager().findFragmentByTag("UIFragment").getView();
        click(scan, R.id.btnScanContinue);
        assertTrue(identity.getCameraFragment().isFront());
        // ShadowCamera records the id passed to the last camera open; together with isFront, this
        // checks that Continue opened the front lens.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(scan, R.id.btnScanConfirm);
        waitUntil(identity::isFinishing);
        // started.intent is main's request with code 1; delivering it is what makes main answer
        // the pending Dart call.
        deliver(identity, main, started.intent);

        assertEquals("success", answer.kind);
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) answer.value;
        // Both sides are TreeSets, so order does not matter but any extra or missing key fails.
        // The keys holding null values below still have to be present for this equality to hold.
        assertEquals(new TreeSet<>(Arrays.asList("jsonInfo", "imageFront", "imageBack", "imageFace", "imageNear",
                "imageFar", "netWorkProblem", "jsonCompareFace", "jsonLivenessFace", "jsonCheckMask", "verifyFace",
                "jsonLivenessFontCard", "jsonLivenessRearCard")), new TreeSet<>(map.keySet()));
        for (String key : new String[]{"jsonInfo", "jsonCompareFace", "jsonLivenessFace", "jsonCheckMask",
                "jsonLivenessFontCard", "jsonLivenessRearCard"}) {
            // Each JSON text keeps the server reply's message field, which must be
            // IdentityServer.OK for every one of these six keys.
            assertEquals(key, IdentityServer.OK, new JSONObject(map.get(key)).getString("message"));
        }
        for (String key : new String[]{"imageFront", "imageBack", "imageFace"}) {
            // Only these three paths are checked as existing files; imageNear and imageFar just
            // have to be present as keys.
            assertTrue(key, new File(map.get(key)).isFile());
        }
        // IdentityServer.ocr builds the id from 12 bytes of the front image's SHA-256, one decimal
        // digit per byte, so the length is 12 whatever the captured image is.
        assertEquals(12, new JSONObject(map.get("jsonInfo")).getJSONObject("object").getString("id").length());
        // The mask endpoint answers masked "no" for every image.
        assertEquals("no", new JSONObject(map.get("jsonCheckMask")).getJSONObject("object").getString("masked"));
        assertNull(map.get("netWorkProblem"));
        assertNull(map.get("verifyFace"));
    }

    /**
     * Checks the move from the "MainActivity" preferences file into the file that Flutter's
     * shared_preferences plugin reads, with the plugin's "flutter." key prefix.
     */
    @Test
    public void engineSetupMovesTheListedKeysIntoTheFlutterStore() {
        Context app = RuntimeEnvironment.getApplication();
        // Two moved keys plus one unlisted key; commit writes synchronously, so the values are
        // there before the activity is built.
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("LastUserName", "lan").putString("IsLoggedIn", "true").putString("Other", "x").commit();
        // Only building and setting up the activity happens between seeding and checking, so setup
        // itself must do the move.
        Robolectric.buildActivity(MainActivity.class).setup();

        SharedPreferences flutter = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences old = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        assertEquals("lan", flutter.getString("flutter.LastUserName", null));
        assertEquals("true", flutter.getString("flutter.IsLoggedIn", null));
        assertFalse(flutter.contains("flutter.Other"));
        assertFalse(old.contains("LastUserName"));
        assertFalse(old.contains("IsLoggedIn"));
        // An unlisted key stays in the old file untouched.
        assertEquals("x", old.getString("Other", null));
    }

    /**
     * Only IsLoggedIn is seeded: without LastUserName even a listed key stays where it was.
     */
    @Test
    public void withoutLastUserNameNothingMoves() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("IsLoggedIn", "true").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).contains("IsLoggedIn"));
    }

    @Test
    public void aMissingTokenAnswersMissingParameterAndOpensNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, String> args = tokens();
        args.remove("tokenId");
        // The error answer arrives synchronously during call, so it can be checked right away.
        assertEquals("MISSING_PARAMETER", call(main, "getInformationCard", args).kind);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anotherMethodAnswersNotImplemented() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getBatteryLevel stands for any method name the handler does not handle; it is answered
        // at once and starts no activity.
        assertEquals("notImplemented", call(main, "getBatteryLevel", tokens()).kind);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aCancelledCheckAnswersUnavailable() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Answer answer = call(main, "getInformationCard", tokens());
        // Only the request intent is needed: the identity activity is never built, and its
        // cancellation is simulated directly on main.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled VnptIdentityActivity finishes without a result: RESULT_CANCELED, no data.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        // UNAVAILABLE is the error code main gives when the check returns RESULT_CANCELED with no
        // data.
        assertEquals("UNAVAILABLE", answer.kind);
    }
}
