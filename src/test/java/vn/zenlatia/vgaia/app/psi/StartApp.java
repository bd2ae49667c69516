/*
 * Follows the same path as MainActivityTest's full check, but with tokens read from system
 * properties, and it stops at the first screen instead of clicking through. The order of steps
 * matters. The server is started and IdentityApi.baseUrl is set before MainActivity is built, and
 * the camera permission is granted before any activity exists. Each started activity is then built
 * from the intent its parent recorded: MainActivity, then the identity activity, then the card
 * activity. The card window is laid out at a fixed 1080x1920, its visible texts are printed by
 * printTexts, and it is drawn into a PNG.
 */
package vn.zenlatia.vgaia.app.psi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;
import com.telviren.idg.sdk.activity.VnptOcrActivity;

import app.identity.IdentityApi;
import ekyc.server.IdentityServer;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The README start command, not a test: starts the server stand-in, launches MainActivity, lets
 * the Flutter stand-in call getInformationCard with the tokens given as -Dtoken.key, -Dtoken.id
 * and -Dauthorization, then prints the texts of the screen that opens and saves it as a PNG.
 * Its name keeps it out of the normal test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String key = System.getProperty("token.key");
        String id = System.getProperty("token.id");
        String authorization = System.getProperty("authorization");
        IdentityServer server = new IdentityServer(authorization, id, key);
        // baseUrl is a static field, so from here on every IdentityApi request in this process
        // goes to the local server on its free port.
        IdentityApi.baseUrl = server.start();
        System.out.println("Server stand-in: " + IdentityApi.baseUrl);
        // Granted before any activity is built, so a camera permission check made during setup
        // sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, String> args = new HashMap<>();
        args.put("tokenKey", key);
        args.put("tokenId", id);
        args.put("authorization", authorization);
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod("com.flutter.ekyc_vnpt_zenlatia",
                new MethodCall("getInformationCard", args), new MethodChannel.Result() {
                    public void success(Object result) {
                        System.out.println("Dart got: " + result);
                    }

                    public void error(String code, String message, Object details) {
                        System.out.println("Dart got error: " + code + " " + message);
                    }

                    public void notImplemented() {
                        System.out.println("Dart got: notImplemented");
                    }
                });
        // If MainActivity started nothing, for example after answering the call with an error, the
        // run ends here with the server stopped and no screen to show.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) {
            server.stop();
            return;
        }
        // VnptIdentityActivity opens the card part first: that is the screen the user sees.
        VnptIdentityActivity identity = Robolectric.buildActivity(VnptIdentityActivity.class, next).setup().get();
        VnptOcrActivity card = Robolectric.buildActivity(VnptOcrActivity.class,
                shadowOf(identity).getNextStartedActivity()).setup().get();
        // Runs posted main-looper tasks so the card activity's fragments are attached before the
        // window is measured.
        shadowOf(getMainLooper()).idle();

        View window = card.getWindow().getDecorView();
        // No display sizes this window, so it is measured and laid out by hand at 1080x1920;
        // without this it would have zero size and draw nothing.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        System.out.println("MainActivity opened VnptIdentityActivity, which opened the card part.");
        System.out.println("Screen: " + card.getClass().getSimpleName() + " / "
                + card.getSupportFragmentManager().findFragmentByTag("UIFragment").getClass().getSimpleName());
        printTexts(window);

        // Same 1080x1920 as the layout, so the drawn window fills the bitmap exactly.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // A relative path resolved against the working directory; FileOutputStream fails if the
        // target folder does not exist.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A PNG of any size passes; this only checks that compress wrote something.
        assertTrue(png.length() > 0);
        System.out.println("Saved " + png.getPath() + " (" + png.length() + " bytes)");
        server.stop();
    }

    /**
     * Walks the view tree depth-first, printing each shown TextView (buttons and edit fields
     * included, as TextView subclasses) before its children. isShown is false when the view or any
     * ancestor is not visible, so a hidden subtree is skipped whole, and empty texts are not
     * printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
