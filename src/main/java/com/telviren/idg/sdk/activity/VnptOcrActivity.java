/*
 * Runs an identity-document capture flow: it shows a help, QR, document-picker or capture screen
 * in uiContainer, adds a camera fragment to cameraContainer, and receives captured bitmaps through
 * the fragment callbacks this class implements. Each capture is sent to IdentityApi on one
 * HandlerThread, whose looper runs posted runnables in the order they were posted. That order
 * makes front upload and liveness, rear upload and liveness, extraction and the finish step run
 * one after another, passing results through shared fields such as frontHash, rearHash, idInfo,
 * networkTimeout and extractionDone. finishWithResult packs those fields into the result intent,
 * either straight from the background thread or after the document screen hands control back.
 */
package com.telviren.idg.sdk.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cardreader.sdk.resources.R;

import app.ocr.model.ApiResponse;
import app.ocr.model.IdCardOcrResult;
import app.ocr.model.IdCheckResult;
import app.ocr.model.LivenessResult;
import app.ocr.model.PassportOcrResult;

import app.ocr.enums.CaptureSide;
import app.ocr.enums.CardSubtype;
import app.ocr.enums.DocumentType;
import com.cardreader.sdk.resources.type.Language;
import app.ocr.enums.YesNo;

import com.google.gson.Gson;

import ekyc.activity.BaseActivity;
import ekyc.identity.sdk.core.base.ResponseType;

import ekyc.sdk.ocr.core.fragment.AltCameraFragment;
import ekyc.ui.BaseFragment;
import ekyc.sdk.ocr.core.fragment.CameraFragment;
import ekyc.ui.DocumentFragment;
import ekyc.ui.EkycFrontFragment;
import ekyc.ui.HelpCardFragment;
import ekyc.ui.QrFragment;
import ekyc.ui.RearCaptureFragment;
import ekyc.ui.SelectDocumentFragment;

import app.identity.IdentityApi;

import ekyc.sdk.ocr.core.util.DialogHelper;
import ekyc.common.EkycConfig;
import ekyc.common.EkycUtils;

import storage.ImageStorage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class VnptOcrActivity extends BaseActivity implements
        EkycFrontFragment.CaptureCallback,
        SelectDocumentFragment.SelectListener,
        RearCaptureFragment.CaptureListener,
        DocumentFragment.DocumentListener,
        HelpCardFragment.UnderstandListener,
        QrFragment.QrListener {

    /**
     * Request code passed to every requestPermissions call here; onRequestPermissionsResult acts
     * only on results that carry this code.
     */
    private static final int PERMISSION_CONSTANT = 20190;

    /**
     * initView and requestCameraPermission check only permissions[0], while the request itself
     * passes the whole array.
     */
    public String[] permissions = new String[]{Manifest.permission.CAMERA};

    /**
     * Raw JSON text from IdentityApi.extractIdInfo, returned as INFO_RESULT and shown by the
     * document screen; it stays "" when extraction is skipped or throws before assigning.
     */
    public String idInfo = "";
    /**
     * Set by the front upload runnable; livenessFront sends this hash, so it depends on the upload
     * having been queued first on the same thread.
     */
    public String frontHash = "";
    /**
     * Set by processRear and read by livenessRear, which runs after it on the same thread;
     * finishWithResult adds it only when it is non-empty.
     */
    public String rearHash = "";
    /**
     * Raw liveness JSON for each side; each stays "" when liveness checking is off or the call
     * fails before returning.
     */
    public String frontCardResult = "";
    public String rearCardResult = "";

    /**
     * Set by any background step that catches InterruptedIOException (which includes socket
     * timeouts). Every later network step skips its call while it is true. finishWithResult
     * reports "timeout" and clears it, but only when a network is available.
     */
    public boolean networkTimeout = false;

    /**
     * Set by extractInfo on its normal path and in each of its catch blocks; the finish runnables
     * show the document screen only when it is true.
     */
    public boolean extractionDone = false;

    /**
     * Immutable ARGB_8888 copies owned by the activity; the bitmaps handed to the callbacks are
     * recycled right after copying, so only these copies may be used later.
     */
    public Bitmap frontImage, rearImage;

    /**
     * Created in initView and stopped in onDestroy; every IdentityApi call in this class runs on
     * this one thread, which is what keeps the steps in order.
     */
    public Handler backgroundHandler;
    public HandlerThread backgroundThread;

    /**
     * When true, the next showFragment also adds the camera fragment and clears the flag.
     * onUnderstand and onCameraRequested set it because setupFragments adds no camera when the
     * flow starts on the help, QR or picker screen.
     */
    public boolean cameraPending = false;
    /**
     * Set on the background thread in place of the liveness check when EkycConfig.checkLiveness is
     * false.
     */
    public boolean frontPending, rearPending;

    /**
     * transaction is used only by setupFragments; showFragment starts its own local transaction
     * each time.
     */
    public FragmentManager fragmentManager;
    public FragmentTransaction transaction;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vnpt_identity;
    }

    /**
     * The permission request is asynchronous, so fragment setup and thread start go ahead whether
     * or not the camera permission is granted yet.
     */
    @Override
    public void initView() {
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }

        setupFragments();
        // Runs before any capture runnable can be posted, so it precedes every IdentityApi call
        // this activity makes.
        IdentityApi.clearData();

        EkycConfig.uploadAtEnd = false;

        if (EkycConfig.documentType == DocumentType.PASSPORT.getValue()){
        } else if (EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()){

        }

        // Every capture callback posts to backgroundHandler, so the thread must be running before
        // any screen can deliver a capture.
        backgroundThread = new HandlerThread("OkHttpBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

    }

    /**
     * Picks the help image from EkycConfig.documentType and language for the flow that skips the
     * picker. guide_cmt stays when selectDocument is true, when the type matches no case, or when
     * the language is neither Vietnamese nor English. The QR check runs after the card-subtype
     * check, so it wins: for case 1, Vietnamese, CCGC and scanQr YES, guide goes guide_cmt, then
     * guide_ccgc, then guide_ccgc_qr.
     */
    public final void updateGuide() {
        int guide = R.drawable.guide_cmt;
        if (!EkycConfig.selectDocument){
            switch (EkycConfig.documentType) {
                case 1:
                    if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                        guide = R.drawable.guide_cmt;
                        if (EkycConfig.cardType == CardSubtype.CCGC.getValue()) {
                            guide = R.drawable.guide_ccgc;
                        }
                        if (EkycConfig.scanQr == YesNo.YES.getValue()) {
                            guide = R.drawable.guide_ccgc_qr;
                        }
                    } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                        guide = R.drawable.guide_cmt_en;
                        if (EkycConfig.cardType == CardSubtype.CCGC.getValue()) {
                            guide = R.drawable.guide_ccgc_en;
                        }
                        if (EkycConfig.scanQr == YesNo.YES.getValue()) {
                            guide = R.drawable.guide_ccgc_qr_en;
                        }
                    }
                    break;
                case 2:
                    if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                        guide = R.drawable.guide_hochieu;
                    } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                        guide = R.drawable.guide_hochieu_en;
                    }
                    break;

                case 3:
                    if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                        guide = R.drawable.guide_military;
                    } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                        guide = R.drawable.guide_military_en;
                    }
                    break;
                case 4:
                    if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                        guide = R.drawable.guide_bang_lai_xe;
                    } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                        guide = R.drawable.guide_bang_lai_xe_en;
                    }
                    break;
            }

        }

        // helpFragment is rebuilt on every call, and its listener is wired so that leaving the
        // help screen reaches onUnderstand.
        helpFragment = HelpCardFragment.newInstance(guide);
        helpFragment.understandListener = this;
    }

    /**
     * Creates every screen fragment, points each listener at this activity, and chooses the first
     * screen. Its transaction holds both the camera and the UI fragment, so they attach together
     * on commit.
     */
    public final void setupFragments() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();

        selectFragment = SelectDocumentFragment.newInstance();
        selectFragment.listener = this;

        frontFragment = EkycFrontFragment.newInstance();
        frontFragment.callback = this;

        rearFragment = RearCaptureFragment.newInstance();
        rearFragment.captureListener = this;

        documentFragment = DocumentFragment.newInstance();
        documentFragment.documentListener = this;

        qrFragment = QrFragment.newInstance();
        qrFragment.qrListener = this;

        // Must run before the branches below, which add the helpFragment it creates.
        updateGuide();

        // Only one of the two camera fragments is ever created, chosen by isTablet. Every
        // later add must use the same check, or it would add a null fragment.
        if (EkycUtils.isTablet()){
            altCameraFragment = new AltCameraFragment();
        } else {
            cameraFragment = new CameraFragment();
        }

        // The picker is added without the "UIFragment" tag, so showFragment's tag lookup does not
        // find it, and the next screen is added to uiContainer instead of replacing it.
        if (!EkycConfig.selectDocument){
            if(EkycConfig.showHelp){
                transaction.add(R.id.uiContainer, helpFragment, "UIFragment");
            } else {
                // An identity card with QR scanning on and the CCGC subtype starts on the QR
                // screen with no camera attached; onCameraRequested later adds it. Every other
                // case starts with the camera and the front screen.
                if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                    if (EkycConfig.scanQr == YesNo.YES.getValue()
                            && EkycConfig.cardType == CardSubtype.CCGC.getValue()) {
                        transaction.add(R.id.uiContainer, qrFragment, "UIFragment");
                    } else {
                        if (!EkycUtils.isTablet()){
                            transaction.add(R.id.cameraContainer, cameraFragment, "CameraFragment");
                        } else {
                            transaction.add(R.id.cameraContainer, altCameraFragment, "CameraFragment");
                        }
                        transaction.add(R.id.uiContainer, frontFragment, "UIFragment");
                    }
                } else {
                    if (!EkycUtils.isTablet()){
                        transaction.add(R.id.cameraContainer, cameraFragment, "CameraFragment");
                    } else {
                        transaction.add(R.id.cameraContainer, altCameraFragment, "CameraFragment");
                    }
                    transaction.add(R.id.uiContainer, frontFragment, "UIFragment");
                }
            }
        } else {
            transaction.add(R.id.uiContainer, selectFragment);
        }
        // commit is asynchronous; the fragments attach on a later main-thread pass.
        transaction.commit();
    }


    /**
     * Shows an explanation dialog first when Android reports that a rationale should be shown.
     * Declining it finishes the activity with no result intent.
     */
    public final void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            DialogHelper.showDialog(this, getResources().getString(R.string.title_request_permission),
                    getResources().getString(R.string.request_permission),
                    new DialogHelper.DialogListener() {
                        @Override
                        public void onPositive() {
                            ActivityCompat.requestPermissions(VnptOcrActivity.this, permissions, PERMISSION_CONSTANT);
                        }

                        @Override
                        public void onNegative() {
                            finish();
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_CONSTANT);
        }
    }

    /**
     * Builds the result intent from the shared fields. It runs on the background thread when
     * showResultScreen is false and on the main thread from onFinishRequested or the back key. No
     * connection takes precedence over timeout, so networkTimeout is cleared only when a network
     * is present.
     */
    public final void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("INFO_RESULT", idInfo);
        if (!EkycUtils.isNetworkAvailable(this)) {
            returnIntent.putExtra("NETWORK_PROBLEM", "no_connected");
        } else if (networkTimeout) {
            returnIntent.putExtra("NETWORK_PROBLEM", "timeout");
            networkTimeout = false;
        }

        returnIntent.putExtra("LIVENESS_CARD_FRONT_RESULT", frontCardResult);
        returnIntent.putExtra("LIVENESS_CARD_REAR_RESULT", rearCardResult);

        // frontImage only confirms that a front capture happened; the image put in the intent is
        // read from ImageStorage under "front_preview", not taken from the bitmap.
        if (!EkycUtils.isBitmapInvalid(frontImage)) {
            returnIntent.putExtra("FRONT_IMAGE", ImageStorage.read(getApplicationContext(), "front_preview"));
            returnIntent.putExtra("HASH_FRONT", frontHash);
        }

        // Rear image and hash belong only to the two-sided types, so passport and driver-license
        // results never carry REAR_IMAGE or HASH_REAR.
        if ((EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue()
                || EkycConfig.documentType == DocumentType.MILITARY_CARD.getValue()) && !EkycUtils.isBitmapInvalid(rearImage)) {
            returnIntent.putExtra("REAR_IMAGE", ImageStorage.read(getApplicationContext(), "rear_preview"));
        }

        if ((EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue() ||
                EkycConfig.documentType == DocumentType.MILITARY_CARD.getValue())
                && !EkycUtils.isEmpty(rearHash)) {
            returnIntent.putExtra("HASH_REAR", rearHash);
        }

        // Always present, as the int held in EkycConfig.documentType at finish time.
        returnIntent.putExtra("DOCUMENT_TYPE", EkycConfig.documentType);
        if (!EkycUtils.isEmpty(EkycConfig.qrCodeResult)) {
            returnIntent.putExtra("QR_CODE_RESULT", EkycConfig.qrCodeResult);
        }

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Rear-capture callback. An invalid bitmap returns with nothing queued. Otherwise it queues
     * upload, liveness, extraction and finish. The front runnables posted by onCapture run first
     * because they were posted earlier. Example: front upload, front liveness, rear upload, rear
     * liveness, extractInfo, finish.
     */
    @Override
    public void onCaptured(Bitmap fullBitmap, Bitmap borderBitmap) {
        if (EkycUtils.isAnyBitmapInvalid(fullBitmap, borderBitmap)) {
            return;
        }

        // The copy is taken before the originals are recycled below, so the kept image stays
        // valid.
        rearImage = EkycConfig.useFullImage ?
                fullBitmap.copy(Bitmap.Config.ARGB_8888, false) :
                borderBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The callback's bitmaps are recycled here, so the capturing fragment must not reuse them
        // after this call returns.
        fullBitmap.recycle();
        borderBitmap.recycle();

        waitForCamera();

        // The requests below run one after another on the background thread
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                processRear();
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (EkycConfig.checkLiveness) {
                    livenessRear();
                } else {
                    rearPending = true;
                }
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                extractInfo();
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs only after extractInfo has finished, since both run on the same looper, so
                // extractionDone and idInfo are final here.
                sendFinish();

                // With the result screen turned off, the activity finishes straight from the
                // background thread. With it on, the document screen appears only when
                // extractionDone is true.
                if (!EkycConfig.showResultScreen) {
                    finishWithResult();
                } else if (extractionDone) {
                    // Fragment transactions must run on the main thread, so the screen change is
                    // posted there from the background runnable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFragment(documentFragment);

                            // new Handler() is created inside the main-thread runnable, so it
                            // binds to the main looper. Since commit is asynchronous, the document
                            // fragment's views are touched only after a 500 ms delay.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    documentFragment.prepareResultView();
                                    documentFragment.loadingView.setVisibility(View.GONE);
                                    documentFragment.showResult(idInfo);
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uploads the rear image and keeps the returned hash. After a timeout it makes no call, so
     * rearHash keeps its previous value. A timeout sets networkTimeout for the steps queued after
     * it; any other failure is only logged.
     */
    private void processRear() {
        try {
            if (!networkTimeout) {
                rearHash = IdentityApi.processRearImage(getApplicationContext(), rearImage);
            }
        } catch (InterruptedIOException e) {
            networkTimeout = true;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends rearHash for a liveness check. The finally block parses whatever rearCardResult holds,
     * even after an exception, when it is non-empty. A parse failure is caught and logged, so it
     * never escapes to the looper and stops later runnables.
     */
    private void livenessRear() {
        try {
            if (!networkTimeout) {
                // If processRear failed or was skipped, rearHash is still its earlier value, and
                // that is what is sent here.
                rearCardResult = IdentityApi.checkCardLiveness(rearHash);

            }
        } catch (InterruptedIOException e) {
            networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (!EkycUtils.isEmpty(rearCardResult)) {
                try {
                    Gson gson = new Gson();
                    // ResponseType supplies the Gson type for the liveness response, so the
                    // payload can be cast to LivenessResult below.
                    ApiResponse card = gson.fromJson(rearCardResult, new ResponseType(this).getTypeLiveness());
                    if (card != null && card.getMessage() != null && card.getMessage().equals("IDG-00000000")) {
                        if (((LivenessResult) card.getPayload()).getLiveness() != null) {
                            String receiveText = ((LivenessResult) card.getPayload()).getLiveness();
                            if (receiveText.equals("success")) {
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Fetches the extracted fields as JSON, then parses them with the response type for the
     * current document type. With networkTimeout already set, idInfo keeps its previous value, but
     * it is still parsed and extractionDone is still set.
     */
    private void extractInfo() {
        try {
            if (!networkTimeout) {
                idInfo = IdentityApi.extractIdInfo();
            }

            // Each document type parses idInfo with its own response type, each in a nested try.
            if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue() || EkycConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                try {
                    Gson gson = new Gson();

                    // An empty warning list makes get(0) throw; the inner catch logs it, so
                    // extractionDone is still set below.
                    ApiResponse card = gson.fromJson(idInfo, new ResponseType(this).getTypeIdCard());
                    if (card != null && card.getMessage() != null && card.getPayload() != null && card.getMessage().equals("IDG-00000000")) {
                        String receiveText = "";
                        if (((IdCardOcrResult) card.getPayload()).getWarningMsg() != null) {
                            receiveText = ((IdCardOcrResult) card.getPayload()).getWarningMsg().get(0);
                        }

                        if (receiveText != null && !receiveText.isEmpty()) {
                        }

                        ((IdCardOcrResult) card.getPayload()).getIssuePlace();
                        ((IdCardOcrResult) card.getPayload()).getOriginLocation();
                        ((IdCardOcrResult) card.getPayload()).getRecentLocation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (EkycConfig.documentType == DocumentType.PASSPORT.getValue()){
                try {
                    Gson gson = new Gson();
                    ApiResponse passport = gson.fromJson(idInfo, new ResponseType(this).getTypePassport());
                    if (passport != null && passport.getMessage() != null && passport.getPayload() != null && passport.getMessage().equals("IDG-00000000")) {
                        String receiveText = "";
                        if (((PassportOcrResult) passport.getPayload()).getWarningMsg() != null) {
                            receiveText = ((PassportOcrResult) passport.getPayload()).getWarningMsg().get(0);
                        }
                        if (receiveText != null && !receiveText.isEmpty()) {
                        }

                        ((PassportOcrResult) passport.getPayload()).getBirthPlace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()){
                try {
                    Gson gson = new Gson();

                    ApiResponse idCheck = gson.fromJson(idInfo, new ResponseType(this).getTypeIdCheck());
                    if (idCheck != null && idCheck.getMessage() != null && idCheck.getPayload() != null && idCheck.getMessage().equals("IDG-00000000")) {
                        String receiveText = "";
                        if (((IdCheckResult) idCheck.getPayload()).getWarningMsg() != null) {
                            receiveText = ((IdCheckResult) idCheck.getPayload()).getWarningMsg().get(0);
                        }
                        if (receiveText != null && !receiveText.isEmpty()) {
                        }

                        ((IdCheckResult) idCheck.getPayload()).getRecentLocation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached after any parse outcome, because each inner try catches every Exception.
            extractionDone = true;
        } catch (InterruptedIOException e) {
            networkTimeout = true;
            extractionDone = true;
            e.printStackTrace();
        } catch (IOException e) {
            extractionDone = true;
            e.printStackTrace();
        } catch (JSONException e) {
            extractionDone = true;
            e.printStackTrace();
        }
    }

    /**
     * Swaps the screen shown in uiContainer. It replaces the fragment tagged "UIFragment" if one
     * exists and adds one otherwise. When cameraPending is set, it first adds the camera fragment.
     * Example: onUnderstand on the help screen sets cameraPending, and one commit then adds the
     * camera and replaces help with the front screen.
     */
    public final void showFragment(BaseFragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment currentFragment = fragmentManager.findFragmentByTag("UIFragment");
        if (cameraPending) {
            // Uses the same isTablet check as setupFragments, so it adds whichever camera fragment
            // that method created.
            if (EkycUtils.isTablet()){
                transaction.add(R.id.cameraContainer, altCameraFragment, "CameraFragment");
            } else {
                transaction.add(R.id.cameraContainer, cameraFragment, "CameraFragment");
            }
            cameraPending = false;
        }

        if (currentFragment != null) {
            transaction.replace(R.id.uiContainer, fragment, "UIFragment");
        } else {
            transaction.add(R.id.uiContainer, fragment, "UIFragment");
        }
        transaction.commit();
    }

    /**
     * Picker callback. It stores the chosen type in EkycConfig.documentType and then shows the
     * matching help image. It matches on DocumentType values rather than updateGuide's numeric
     * cases, and does not look at selectDocument. The language and subtype precedence is the same
     * as in updateGuide.
     */
    @Override
    public void onDocumentSelected(int documentType) {
        // An unmatched documentType value leaves EkycConfig.documentType unchanged and shows the
        // guide_cmt help screen.
        int guide = R.drawable.guide_cmt;
        if (documentType == DocumentType.IDENTITY_CARD.getValue()) {
            EkycConfig.documentType = DocumentType.IDENTITY_CARD.getValue();
            if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                guide = R.drawable.guide_cmt;
                if(EkycConfig.cardType == CardSubtype.CCGC.getValue()){
                    guide = R.drawable.guide_ccgc;
                }
                if (EkycConfig.scanQr == YesNo.YES.getValue()) {
                    guide = R.drawable.guide_ccgc_qr;
                }
            } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                guide = R.drawable.guide_cmt_en;
                if (EkycConfig.cardType == CardSubtype.CCGC.getValue()) {
                    guide = R.drawable.guide_ccgc_en;
                }
                if (EkycConfig.scanQr == YesNo.YES.getValue()) {
                    guide = R.drawable.guide_ccgc_qr_en;
                }
            }

        } else if (documentType == DocumentType.PASSPORT.getValue()){
            EkycConfig.documentType = DocumentType.PASSPORT.getValue();
            if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                guide = R.drawable.guide_hochieu;
            } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                guide = R.drawable.guide_hochieu_en;
            }
        } else if (documentType == DocumentType.MILITARY_CARD.getValue()){
            EkycConfig.documentType = DocumentType.MILITARY_CARD.getValue();
            if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                guide = R.drawable.guide_military;
            } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                guide = R.drawable.guide_military_en;
            }
        } else if (documentType == DocumentType.DRIVER_LICENSE.getValue()){
            EkycConfig.documentType = DocumentType.DRIVER_LICENSE.getValue();
            if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                guide = R.drawable.guide_bang_lai_xe;
            } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                guide = R.drawable.guide_bang_lai_xe_en;
            }
        }
        // A fresh help fragment carries the chosen guide; its listener leads on to onUnderstand
        // and the capture screens.
        helpFragment = HelpCardFragment.newInstance(guide);
        helpFragment.understandListener = this;
        showFragment(helpFragment);

        if (EkycConfig.documentType == DocumentType.PASSPORT.getValue()){
        } else if (EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()){
        }

    }

    /**
     * Front-capture callback; invalid bitmaps are ignored. It queues the front upload and then
     * liveness. Two-sided types move to the rear screen, whose callback continues the queue.
     * Passport and driver license queue extraction and finish here. Any other type queues only the
     * upload and liveness.
     */
    @Override
    public void onCapture(Bitmap fullBitmap, Bitmap borderBitmap) {
        if (!EkycUtils.isAnyBitmapInvalid(fullBitmap, borderBitmap)) {
            frontImage = EkycConfig.useFullImage ?
                    fullBitmap.copy(Bitmap.Config.ARGB_8888, false) :
                    borderBitmap.copy(Bitmap.Config.ARGB_8888, false);
            fullBitmap.recycle();
            borderBitmap.recycle();
            // Posted before the liveness runnable, so frontHash is set or left unchanged before
            // livenessFront reads it.
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        frontHash = IdentityApi.processFrontImage(getApplicationContext(), frontImage);
                    } catch (InterruptedIOException e) {
                        networkTimeout = true;
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (EkycConfig.checkLiveness) {
                        livenessFront();
                    } else {
                        frontPending = true;
                    }
                }
            });

            if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue() || EkycConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                // The rear screen's callback, onCaptured, queues the rest of the pipeline after
                // these front runnables.
                showFragment(rearFragment);
            } else if (EkycConfig.documentType == DocumentType.PASSPORT.getValue() || EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()){
                waitForCamera();
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        extractInfo();
                    }
                });
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same finish logic as the rear path. This one does not hide
                        // documentFragment.loadingView before showing the result.
                        sendFinish();

                        if (!EkycConfig.showResultScreen) {
                            finishWithResult();
                        } else if (extractionDone) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showFragment(documentFragment);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            documentFragment.prepareResultView();
                                            documentFragment.showResult(idInfo);
                                        }
                                    }, 500);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends frontHash for a liveness check and keeps the raw JSON. On a timeout it sets
     * networkTimeout; other failures are logged. The finally block parses the result, when
     * non-empty, inside its own catch so that no exception reaches the looper.
     */
    private void livenessFront() {
        try {
            if (!networkTimeout) {
                frontCardResult = IdentityApi.checkCardLiveness(frontHash);
            }
        } catch (InterruptedIOException e) {
            networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (!EkycUtils.isEmpty(frontCardResult)) {
                try {
                    Gson gson = new Gson();
                    ApiResponse card = gson.fromJson(frontCardResult, new ResponseType(this).getTypeLiveness());
                    if (card != null && card.getMessage() != null && card.getMessage().equals("IDG-00000000")) {
                        if (((LivenessResult) card.getPayload()).getLiveness() != null) {
                            String receiveText = ((LivenessResult) card.getPayload()).getLiveness();
                            if (receiveText.equals("success")) {
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called when the user leaves the help screen. It uses the same QR condition as
     * setupFragments. Otherwise it requests the camera, because a flow that starts on help has no
     * camera fragment yet.
     */
    @Override
    public void onUnderstand() {
        if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue()
                && EkycConfig.scanQr == YesNo.YES.getValue()
                && EkycConfig.cardType == CardSubtype.CCGC.getValue()) {
            showFragment(qrFragment);
        } else {
            cameraPending = true;
            showFragment(frontFragment);
        }
    }

    /**
     * Leaves the QR-free path the same way onUnderstand does: the camera fragment is added
     * together with the front screen.
     */
    @Override
    public void onCameraRequested() {
        cameraPending = true;
        showFragment(frontFragment);
    }

    /**
     * Finishes with whatever the shared fields hold at this moment.
     */
    @Override
    public void onFinishRequested() {
        finishWithResult();
    }

    /**
     * On the result status the back key returns the result intent. Otherwise it asks for
     * confirmation, and confirming calls finish without setResult, so the caller gets
     * RESULT_CANCELED with no data.
     */
    @Override
    public void onBackPressed() {
        if (BaseFragment.initialStatus == CaptureSide.RESULT.getValue()) {
            finishWithResult();
        } else {
            AlertDialog.Builder alertDialogBuilder;
            // Tablets get an explicit Material alert theme.
            if (EkycUtils.isTablet()){
                alertDialogBuilder = new AlertDialog.Builder(
                        this, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                alertDialogBuilder = new AlertDialog.Builder(this);
            }

            alertDialogBuilder.setTitle(R.string.str_thongBao);

             alertDialogBuilder
                    .setMessage(R.string.back_pressed_guide_msg)
                    .setPositiveButton(R.string.back_pressed_guide_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.back_pressed_guide_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling only closes the dialog; the capture screen stays as it
                            // was.
                            dialog.cancel();
                        }
                    })
                     .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }
    }

    @Override
    public void onDestroy() {
        if (backgroundThread != null) {
            // quitSafely lets messages already due finish before the looper stops; older versions
            // quit. join then blocks until the thread ends. The fields are nulled only after a
            // clean join.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                backgroundThread.quitSafely();
            else
                backgroundThread.quit();
            try {
                // Runs on the main thread, so a network call still running on the worker delays
                // destruction until it returns.
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Collects the denied permissions and shows a dialog for the first one only. If Android still
     * allows asking, the dialog asks again. If not, it offers the app's settings page, and either
     * choice finishes the activity. Example: grantResults {DENIED} gives notGranted = 1 and one
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_CONSTANT: {
                // HashMap iteration order is unspecified, so with more than one denied permission,
                // which one gets the dialog is not fixed.
                HashMap<String, Integer> perm = new HashMap<>();
                int notGranted = 0;

                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        perm.put(permissions[i], grantResults[i]);
                        notGranted++;
                    }
                }

                if (notGranted != 0) {
                    for (Map.Entry<String, Integer> e : perm.entrySet()) {
                        String permName = e.getKey();

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName)) {
                            DialogHelper.showDialog(this, getResources().getString(R.string.title_request_permission),
                                    getResources().getString(R.string.request_permission),
                                    new DialogHelper.DialogListener() {
                                        @Override
                                        public void onPositive() {
                                            // permissions here is the callback parameter, which
                                            // shadows the field; the final modifier lets the
                                            // anonymous listener use it.
                                            ActivityCompat.requestPermissions(VnptOcrActivity.this,
                                                    permissions, PERMISSION_CONSTANT);
                                        }

                                        @Override
                                        public void onNegative() {
                                            finish();
                                        }
                                    });
                        } else {
                            DialogHelper.showDialog(this, getResources().getString(R.string.title_request_permission),
                                    getResources().getString(R.string.request_permission_denied),
                                    new DialogHelper.DialogListener() {
                                        @Override
                                        public void onPositive() {
                                            Intent intent = new Intent();
                                            // Opens this app's details page in system settings,
                                            // identified by its package name.
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);

                                            // The activity finishes right after launching
                                            // settings, so when the user comes back they land in
                                            // the calling screen, not here.
                                            finish();
                                        }

                                        @Override
                                        public void onNegative() {
                                            finish();
                                        }
                                    });
                        }
                        // Only the first denied permission gets a dialog
                        break;
                    }
                }
                break;
            }
        }
    }

}
