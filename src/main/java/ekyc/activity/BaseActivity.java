package ekyc.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ekyc.common.EkycConfig;
import ekyc.sdk.ocr.core.fragment.AltCameraFragment;
import ekyc.sdk.ocr.core.fragment.CameraFragment;
import ekyc.ui.DocumentFragment;
import ekyc.ui.EkycFrontFragment;
import ekyc.ui.EkycValidationFragment;
import ekyc.ui.HelpCardFragment;
import ekyc.ui.QrFragment;
import ekyc.ui.RearCaptureFragment;
import ekyc.ui.SelectDocumentFragment;
import ekyccore.R;

/**
 * Base of the SDK activities: reads the caller's extras into EkycConfig, holds the screens and
 * the camera, and shows a progress view while the server works.
 */
public abstract class BaseActivity extends AppCompatActivity {
    // Crop parameters sent as crop_param when EkycConfig.cropEnabled is on.
    public static String[] BASIC = {"0.05", "0.05"};

    public SelectDocumentFragment selectFragment;
    public HelpCardFragment helpFragment;
    public EkycFrontFragment frontFragment;
    public RearCaptureFragment rearFragment;
    public DocumentFragment documentFragment;
    public QrFragment qrFragment;
    public CameraFragment cameraFragment;
    public AltCameraFragment altCameraFragment;
    public DocumentFragment faceVerifyFragment;
    public EkycValidationFragment validationFragment;
    public CameraController frontController;
    public CameraController backController;

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras that are absent leave the current values.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            EkycConfig.authorization = extras.getString("ACCESS_TOKEN", EkycConfig.authorization);
            EkycConfig.tokenId = extras.getString("TOKEN_ID", EkycConfig.tokenId);
            EkycConfig.tokenKey = extras.getString("TOKEN_KEY", EkycConfig.tokenKey);
            EkycConfig.selectDocument = extras.getBoolean("SELECT_DOCUMENT", EkycConfig.selectDocument);
            EkycConfig.showHelp = extras.getBoolean("SHOW_DIALOG_SUPPORT", EkycConfig.showHelp);
            EkycConfig.showResultScreen = extras.getBoolean("SHOW_RESULT", EkycConfig.showResultScreen);
            EkycConfig.checkLiveness = extras.getBoolean("CHECK_LIVENESS_CARD", EkycConfig.checkLiveness);
            EkycConfig.checkMaskedFace = extras.getBoolean("CHECK_MASKED_FACE", EkycConfig.checkMaskedFace);
            EkycConfig.callAddFace = extras.getBoolean("CALL_ADD_FACE", EkycConfig.callAddFace);
            EkycConfig.cameraForPortrait = extras.getInt("CAMERA_FOR_PORTRAIT", EkycConfig.cameraForPortrait);
        }
        frontController = new CameraController(this, true);
        backController = new CameraController(this, false);
        setContentView(getLayoutId());
        initView();
    }

    // Shows the progress view; callable from any thread.
    public void waitForCamera() {
        setProgressVisibility(View.VISIBLE);
    }

    // Hides the progress view; callable from any thread.
    public void sendFinish() {
        setProgressVisibility(View.GONE);
    }

    private void setProgressVisibility(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progressLayout).setVisibility(visibility);
            }
        });
    }

    // The camera fragment in use: the tablet one when it exists.
    public CameraFragment getCameraFragment() {
        return altCameraFragment != null ? altCameraFragment : cameraFragment;
    }
}
