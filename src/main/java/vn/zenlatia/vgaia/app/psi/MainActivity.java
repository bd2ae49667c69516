/*
 * Connects a Flutter method channel to a native identity-capture activity. When Dart calls
 * getInformationCard, the handler keeps the call's Result. It checks three token arguments and
 * launches the activity for a result. onActivityResult then turns the returned extras into a map
 * and completes that stored Result with either the map or an error. Engine setup also moves a
 * fixed set of preference keys from this activity's own preferences into the Flutter preferences
 * file.
 */
package vn.zenlatia.vgaia.app.psi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;

import identity.sdk.config.model.enums.CameraSide;
import identity.sdk.config.model.enums.SdkVersion;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class MainActivity extends FlutterActivity {

    /**
     * The Dart side must open a channel with exactly this string, or its calls never reach the
     * handler below.
     */
    private final String channelName = "com.flutter.ekyc_vnpt_zenlatia";
    /**
     * Holds the Result of the most recent channel call and is overwritten on every call. If a
     * second call arrives before the identity activity returns, only the second caller gets the
     * reply.
     */
    private MethodChannel.Result pendingResult;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Runs on every engine configuration, before the channel exists. Once LastUserName has
        // been moved out, later runs find nothing to do.
        migratePreferences();

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), channelName)
                .setMethodCallHandler((call, result) -> {
                    // Stored before dispatch because the reply is sent later, from
                    // startIdentityActivity or onActivityResult, not from this lambda.
                    pendingResult = result;
                    if ("getInformationCard".equals(call.method)) {
                        startIdentityActivity(call);
                    } else {
                        result.notImplemented();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the one used in startIdentityActivity.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                // getStringExtra returns null for any extra the activity did not set. Those nulls
                // go into the map unchanged, since HashMap accepts null values.
                String jsonInfo = data.getStringExtra("INFO_RESULT"); // Reponse dạng json
                String imageFront = data.getStringExtra("FRONT_IMAGE"); // Ảnh mặt trước của giấy tờ
                String imageBack = data.getStringExtra("REAR_IMAGE"); // Ảnh mặt sau của giấy tờ
                String imgFace = data.getStringExtra("PORTRAIT_IMAGE"); // Ảnh mặt chụp cận mặt
                String imageNear = data.getStringExtra("PORTRAIT_NEAR_IMAGE");
                String imageFar = data.getStringExtra("PORTRAIT_FAR_IMAGE");
                String networkProblem = data.getStringExtra("NETWORK_PROBLEM"); // Network problems
                String jsonCompareFace = data.getStringExtra("COMPARE_RESULT"); // Kết quả so sánh khuôn mặt
                String jsonLivenessFace = data.getStringExtra("LIVENESS_RESULT"); // Kết quả xác thực khuôn mặt
                String jsonCheckMask = data.getStringExtra("MASKED_FACE_RESULT"); // Kết quả kiểm tra che mặt
                String verifyFace = data.getStringExtra("ENCODE_RESULT"); // Encode Compare Face
                String jsonLivenessFontCard = data.getStringExtra("LIVENESS_CARD_FRONT_RESULT"); // Kết quả xác thực giấy tờ mặt trước
                String jsonLivenessRearCard = data.getStringExtra("LIVENESS_CARD_REAR_RESULT"); // Kết quả xác thực giấy tờ mặt sau

                // This map is the channel reply, so renaming a key changes the name the caller
                // receives that value under.
                Map<String, String> result = new HashMap<>();
                result.put("jsonInfo", jsonInfo);
                result.put("imageFront", imageFront);
                result.put("imageBack", imageBack);
                result.put("imageFace", imgFace);
                result.put("imageNear", imageNear);
                result.put("imageFar", imageFar);
                result.put("netWorkProblem", networkProblem);
                result.put("jsonCompareFace", jsonCompareFace);
                result.put("jsonLivenessFace", jsonLivenessFace);
                result.put("jsonCheckMask", jsonCheckMask);
                result.put("verifyFace", verifyFace);
                result.put("jsonLivenessFontCard", jsonLivenessFontCard);
                result.put("jsonLivenessRearCard", jsonLivenessRearCard);
                // The field is null until the first channel call, so the reply is skipped if no
                // call is waiting.
                if (pendingResult != null) {
                    pendingResult.success(result);
                }
            } else {
                // Any non-OK result code, including a cancel without data, is reported to Flutter
                // as the same UNAVAILABLE error.
                if (pendingResult != null) {
                    pendingResult.error("UNAVAILABLE", "Can't get value!", null);
                }
            }
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Only delegates to the superclass, so view inflation behaves as in FlutterActivity.
        return super.onCreateView(parent, name, context, attrs);
    }

    private void startIdentityActivity(MethodCall call) {
        Intent intent = new Intent(this, VnptIdentityActivity.class);
        // call.argument returns null when a key is absent, and all three values must be non-null
        // before anything is launched.
        String tokenKey = call.argument("tokenKey");
        String tokenId = call.argument("tokenId");
        String authorization = call.argument("authorization");

        if (tokenKey != null && tokenId != null && authorization != null) {
            // The Dart names are mapped to different extra names: authorization goes to
            // ACCESS_TOKEN, tokenId to TOKEN_ID, and tokenKey to TOKEN_KEY.
            intent.putExtra("ACCESS_TOKEN", authorization);
            intent.putExtra("TOKEN_ID", tokenId);
            intent.putExtra("TOKEN_KEY", tokenKey);
            intent.putExtra("VERSION_SDK", SdkVersion.STANDARD.getValue());

            // The options from here on are constants, so only the three tokens vary from call to
            // call.
            intent.putExtra("SHOW_RESULT", false);
            intent.putExtra("SELECT_DOCUMENT", false); // Có hiển thị dialog chon hộ chiếu, chứng minh nhân dân, thẻ căn cước
            intent.putExtra("SHOW_DIALOG_SUPPORT", true); // Bật tắt hiển thị hướng dẫn
            intent.putExtra("CAMERA_FOR_PORTRAIT", CameraSide.FRONT.getValue());
            intent.putExtra("SHOW_SWITCH", false);
            intent.putExtra("CALL_ADD_FACE", false);
            intent.putExtra("LIVENESS_ADVANCED", true);
            intent.putExtra("CHECK_MASKED_FACE", true); // Bật kiểm tra che mặt
            intent.putExtra("CHECK_LIVENESS_CARD", true);
            // Request code 1 is what onActivityResult tests for, so changing it here means
            // changing it there too.
            startActivityForResult(intent, 1);
        } else {
            if (pendingResult != null) {
                // Nothing was launched, so the caller is answered immediately with an error
                // instead of waiting for onActivityResult.
                pendingResult.error("MISSING_PARAMETER", "Missing input parameters!", null);
            }
        }
    }

    public final void migratePreferences() {
        // Move the listed keys from this activity's preferences into the Flutter shared preferences
        SharedPreferences prefsV1 = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE);
        // getPreferences opens the private preferences file named after this activity class. The
        // keys are copied with a flutter. prefix, so the shared_preferences plugin can read them
        // from FlutterSharedPreferences.
        SharedPreferences prefsV2 = getPreferences(MODE_PRIVATE);
        String[] reservedKeys = new String[]{"LastUserName", "NotificationToken", "DefaultLanguage", "LastEquitySubAccoNo", "LastDerCustNo", "IsLoggedIn", "SmartOtpAccoList", "UserAuthenList"};

        // LastUserName acts as the trigger. If it is absent, no key moves, even when the other
        // listed keys are still present.
        if (prefsV2.contains("LastUserName")) {
            for (String rKey : reservedKeys) {
                if (prefsV2.contains(rKey)) {
                    // Every listed key must hold a String, because getString throws
                    // ClassCastException on other types. The empty default is never used, because
                    // contains was checked first.
                    prefsV1.edit().putString("flutter." + rKey, prefsV2.getString(rKey, "")).apply();
                    // Each key is written and removed through separate editors with apply(), so
                    // the disk writes are asynchronous and not atomic across the two files.
                    SharedPreferences.Editor editor = prefsV2.edit();
                    editor.remove(rKey);
                    editor.apply();
                }
            }
        }
    }
}
