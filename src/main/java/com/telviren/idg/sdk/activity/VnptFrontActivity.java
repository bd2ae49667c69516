/*
 * Runs the front-side capture step of an identity document check and returns the outcome to the
 * calling activity. initView asks for camera access, builds the fragments and starts one
 * background handler thread. The screens then go from document selection (when enabled) to a help
 * card to the front capture fragment. Each capture posts four tasks to that single thread in
 * order: front image processing that yields hashFront, an optional card liveness check, front OCR,
 * and returnResult on the UI thread. The tasks share infoResult, hashFront, livenessResult and
 * isTimeOut, and the shared EkycConfig.documentType decides the guide, the OCR code and how
 * responses are parsed.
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.identity.IdentityApi;
import ekyc.activity.BaseActivity;
import ekyc.identity.sdk.core.base.ResponseType;
import ekyc.ui.BaseFragment;
import ekyc.sdk.ocr.core.fragment.CameraFragment;
import ekyc.ui.EkycFrontFragment;
import ekyc.ui.HelpCardFragment;
import ekyc.ui.SelectDocumentFragment;
import ekyc.sdk.ocr.core.fragment.AltCameraFragment;
import ekyc.sdk.ocr.core.util.DialogHelper;
import ekyc.common.EkycConfig;
import ekyc.common.EkycUtils;

import app.dimen.ErrorStringIds;
import idg.card.scan.sdk.GuideStringIds;
import app.dimen.IdResource;
import app.dimen.LayoutIds;
import app.ocr.enums.DocumentType;
import com.cardreader.sdk.resources.type.Language;
import app.ocr.model.ApiResponse;
import app.ocr.model.IdCardOcrResult;
import app.ocr.model.IdCheckResult;
import app.ocr.model.LivenessResult;
import app.ocr.model.PassportOcrResult;

import storage.ImageStorage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements the three fragment callbacks, so document selection, the help card's understand
 * button and a finished capture all come back to this activity.
 */
public class VnptFrontActivity extends BaseActivity implements EkycFrontFragment.CaptureCallback, SelectDocumentFragment.SelectListener, HelpCardFragment.UnderstandListener {

    /**
     * Created in setupFragments and reused by showFragment; ft gets a fresh transaction on every
     * fragment change because a committed transaction cannot be reused.
     */
    public FragmentManager fragmentManager;
    public FragmentTransaction ft;

    /**
     * Set only on the worker thread, and only when the liveness check is turned off.
     */
    public boolean resumePending;

    /**
     * Single-entry array: initView checks permission[0], and the whole array is passed to
     * requestPermissions with request code 20190.
     */
    public String[] permission = new String[]{Manifest.permission.CAMERA};

    /**
     * Holds either the raw front OCR response from IdentityApi.extractFrontInfo or a localized
     * error string, and is sent back as INFO_RESULT.
     */
    public String infoResult = "";
    /**
     * Result of IdentityApi.processFrontImage; the liveness task reads it, so it has to be set
     * before verifyFrontResult runs.
     */
    public String hashFront = "";

    /**
     * One worker thread with its own looper; every capture task goes to this single handler, so
     * the tasks run one at a time in posting order.
     */
    public HandlerThread handlerThread;
    public Handler handler;

    /**
     * Raw liveness response text; it stays empty when checkLiveness is off or when the call fails
     * before assigning it.
     */
    public String livenessResult = "";

    /**
     * Private copy of the captured image; returnResult adds FRONT_IMAGE and HASH_FRONT only when
     * this holds a valid bitmap.
     */
    public Bitmap frontBitmap;
    /**
     * Set by any worker step that hits an InterruptedIOException; later steps then skip their
     * network calls, and returnResult reports the timeout and clears the flag.
     */
    public boolean isTimeOut = false;

    /**
     * Code passed to extractFrontInfo; processDocument maps passport to 5, driver license to 6 and
     * military card to 7, and keeps -1 for the identity card.
     */
    public int documentCode = -1;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_vnpt_identity;
    }

    @Override
    public void initView() {
        // The fragments are set up while the permission request is still pending.
        if (ContextCompat.checkSelfPermission(this, permission[0]) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }
        // The fragments are built whatever the permission outcome turns out to be; a denial is
        // handled later in onRequestPermissionsResult.
        setupFragments();

        // Called before the worker thread exists, so no capture task can run ahead of it.
        IdentityApi.clearData();

        // The handler must exist before onCapture posts to it, and start() has to come before
        // getLooper() or the thread has no looper to hand over.
        handlerThread = new HandlerThread("OkHttpBackground");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Builds the help card before setupFragments may add it. The identity card guide is the
     * fallback when selectDocument is set, when the type is not 1 to 4, or when the language is neither
     * Vietnamese nor English.
     */
    public final void selectGuide() {
        int guide = GuideStringIds.guide_cmt;
        // With selectDocument on, the type is not chosen yet; onDocumentSelected builds a new help
        // card once the user picks one.
        if (!EkycConfig.selectDocument) {
            switch (EkycConfig.documentType) {
                case 1:
                    if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                        // Tiếng Việt
                        guide = GuideStringIds.guide_cmt;
                    } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                        guide = GuideStringIds.guide_cmt_en;
                    }
                    break;
                case 2:
                    if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                        // Tiếng Việt
                        guide = GuideStringIds.guide_hochieu;
                    } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                        guide = GuideStringIds.guide_hochieu_en;
                    }
                    break;
                case 3:
                    if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                        // Tiếng Việt
                        guide = GuideStringIds.guide_military;
                    } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                        guide = GuideStringIds.guide_military_en;
                    }
                    break;
                case 4:
                    if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                        // Tiếng Việt
                        guide = GuideStringIds.guide_bang_lai_xe;
                    } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                        guide = GuideStringIds.guide_bang_lai_xe_en;
                    }
                    break;
            }

        }
        // The listener is attached here so that pressing understand on the card reaches
        // onUnderstand, which swaps in the front fragment.
        helpFragment = HelpCardFragment.newInstance(guide);
        helpFragment.understandListener = this;
    }

    public final void setupFragments() {
        fragmentManager = getSupportFragmentManager();
        ft = fragmentManager.beginTransaction();

        // All three UI fragments are created up front although only one is added now; showFragment
        // later swaps the others in with replace.
        selectFragment = SelectDocumentFragment.newInstance();
        selectFragment.listener = this;
        frontFragment = EkycFrontFragment.newInstance();
        frontFragment.callback = this;

        // Must run before the adds below, because helpFragment may be the fragment placed in the
        // UI container.
        selectGuide();

        // Tablets get the alt camera fragment and other devices the still camera one, both in
        // the camera container.
        if (EkycUtils.isTablet()) {
            altCameraFragment = new AltCameraFragment();
            ft.add(IdResource.cameraContainer, altCameraFragment);
        } else {
            cameraFragment = new CameraFragment();
            ft.add(IdResource.cameraContainer, cameraFragment);
        }

        // With selectDocument set, the user picks a document first. Otherwise the current documentType
        // is used, and the help card is shown only when showHelp is set.
        if (!EkycConfig.selectDocument) {
            if (EkycConfig.showHelp) {
                ft.add(IdResource.uiContainer, helpFragment);
            } else {
                ft.add(IdResource.uiContainer, frontFragment);
            }
        } else {
            ft.add(IdResource.uiContainer, selectFragment);
        }
        // A single commit adds the camera fragment and the first UI fragment together.
        ft.commit();
    }

    public final void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission[0])) {
            //permission denied during previous requests
            DialogHelper.showDialog(this, getResources().getString(ErrorStringIds.title_request_permission), getResources().getString(ErrorStringIds.request_permission), new DialogHelper.DialogListener() {
                @Override
                public void onPositive() {
                    // Uses request code 20190 so the answer lands in onRequestPermissionsResult;
                    // the negative button closes the activity instead of asking.
                    ActivityCompat.requestPermissions(VnptFrontActivity.this, permission, 20190);
                }

                @Override
                public void onNegative() {
                    finish();
                }
            });
        } else {
            //permissions never requested before OR user selected "Never Asked Again" on latest dialog
            ActivityCompat.requestPermissions(VnptFrontActivity.this, permission, 20190);
        }
    }

    /**
     * Reached from the last capture task on the UI thread, and from processDocument when the
     * document code check fails.
     */
    public final void returnResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("INFO_RESULT", infoResult);
        // The no-connection check wins over the timeout flag, so with no network isTimeOut stays
        // set; both cases use the same NETWORK_PROBLEM key.
        if (!EkycUtils.isNetworkAvailable(this))
            returnIntent.putExtra("NETWORK_PROBLEM", "no_connected");
        else if (isTimeOut) {
            returnIntent.putExtra("NETWORK_PROBLEM", "timeout");
            isTimeOut = false;
        }
        returnIntent.putExtra("LIVENESS_CARD_FRONT_RESULT", livenessResult);
        if (!EkycUtils.isBitmapInvalid(frontBitmap)) {
            // The image extra is read back from ImageStorage under the front_preview key, not
            // taken from frontBitmap itself.
            returnIntent.putExtra("FRONT_IMAGE", ImageStorage.read(getApplicationContext(), "front_preview"));
            returnIntent.putExtra("HASH_FRONT", hashFront);
        }
        // Reports the shared config value, which onDocumentSelected may have changed during this
        // run.
        returnIntent.putExtra("DOCUMENT_TYPE", EkycConfig.documentType);

        // RESULT_OK is sent on every path through this method, errors and timeouts included;
        // callers tell the outcomes apart by the extras.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Runs on the worker thread, posted after the liveness task and before the result task.
     */
    public final void processDocument() {
        // The identity card resets documentCode to -1 first, and the chain below sets the codes
        // for the other three types; for example, a driver license gives 6.
        if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {//chứng minh nhân dân
            documentCode = -1;
        }

        if (EkycConfig.documentType == DocumentType.PASSPORT.getValue()) {//hộ chiếu
            documentCode = 5;
        } else if (EkycConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            documentCode = 7;
        } else if (EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            documentCode = 6;
        }
        // Each type is compared with its expected code; on a mismatch infoResult gets the
        // document_illegal text and the result is returned before any OCR call.
        if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
            if (documentCode != -1) {
                infoResult = getResources().getString(ErrorStringIds.document_illegal);
                returnResult();
                return;
            }
        } else if (EkycConfig.documentType == DocumentType.PASSPORT.getValue()) {
            if (documentCode != 5) {
                infoResult = getResources().getString(ErrorStringIds.document_illegal);
                returnResult();
                return;
            }
        } else if (EkycConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            if (documentCode != 7) {
                infoResult = getResources().getString(ErrorStringIds.document_illegal);
                returnResult();
                return;
            }
        } else if (EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            if (documentCode != 6) {
                infoResult = getResources().getString(ErrorStringIds.document_illegal);
                returnResult();
                return;
            }
        }

        try {
            // Skips OCR once an earlier task has timed out, leaving infoResult as it was for
            // returnResult.
            if (isTimeOut) {
                return;
            }
            //ocr trước
            infoResult = IdentityApi.extractFrontInfo(documentCode);
            Gson gson = new Gson();
            // Identity and military cards share the IdCardOcrResult response shape.
            if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue() || EkycConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {//chứng minh nhân dân || cccd || mặt trước
                try {
                    // Gson errors, and a warning list that is present but empty, throw inside this
                    // try and are printed without stopping the flow.
                    ApiResponse<IdCardOcrResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCardOcrResult>>() {}.getType());
                    String warningMsg = null;
                    if (response != null && response.getMessage() != null && response.getPayload() != null) {
                        // Payload fields are read only when the message equals the IDG-00000000
                        // code.
                        if (response.getMessage().equals("IDG-00000000")) {
                            if (response.getPayload().getWarningMsg() != null)
                                warningMsg = response.getPayload().getWarningMsg().get(0);
                            if (warningMsg != null)
                                warningMsg.isEmpty();
                            String issuePlace = response.getPayload().getIssuePlace();
                            String originLocation = response.getPayload().getOriginLocation();
                            String recentLocation = response.getPayload().getRecentLocation();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (EkycConfig.documentType == DocumentType.PASSPORT.getValue()) {//hộ chiếu || mặt trước
                try {
                    // Passport responses are parsed as PassportOcrResult; the same message check
                    // applies.
                    ApiResponse<PassportOcrResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<PassportOcrResult>>() {}.getType());
                    String warningMsg = null;
                    if (response != null && response.getMessage() != null && response.getPayload() != null) {
                        if (response.getMessage().equals("IDG-00000000")) {
                            if (response.getPayload().getWarningMsg() != null)
                                warningMsg = response.getPayload().getWarningMsg().get(0);
                            if (warningMsg != null)
                                warningMsg.isEmpty();
                            String birthPlace = response.getPayload().getBirthPlace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {//bằng lái xe || mặt trước
                try {
                    // Driver license responses are parsed as IdCheckResult, and failures here go
                    // to EkycUtils.logError instead of a printed stack trace.
                    ApiResponse<IdCheckResult> response = gson.fromJson(infoResult, new TypeToken<ApiResponse<IdCheckResult>>() {}.getType());
                    String warningMsg = null;
                    if (response != null && response.getMessage() != null && response.getPayload() != null) {
                        if (response.getMessage().equals("IDG-00000000")) {
                            if (response.getPayload().getWarningMsg() != null)
                                warningMsg = response.getPayload().getWarningMsg().get(0);
                            if (warningMsg != null)
                                warningMsg.isEmpty();
                            String recentLocation = response.getPayload().getRecentLocation();
                        }
                    }
                } catch (Exception e) {
                    EkycUtils.logError(e);
                }
            }


        } catch (InterruptedIOException e) {
            // InterruptedIOException is a subclass of IOException, so it must be caught first; the
            // flag it sets is what returnResult reports as timeout.
            isTimeOut = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * replace swaps only the fragment in uiContainer and leaves the camera container untouched;
     * fragmentManager is fetched lazily in case setupFragments has not run yet.
     */
    public final void showFragment(BaseFragment targetFragment) {
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        ft = fragmentManager.beginTransaction();
        ft.replace(IdResource.uiContainer, targetFragment);
        ft.commit();
    }

    /**
     * position is matched against DocumentType values; a position that matches none leaves
     * documentType unchanged and shows the identity card guide.
     */
    @Override
    public void onDocumentSelected(int position) {
        // document
        int guide = GuideStringIds.guide_cmt;
        if (position == DocumentType.IDENTITY_CARD.getValue()) {//chứng minh nhân dân
            // Writes the shared config, so processDocument and returnResult later use the chosen
            // type.
            EkycConfig.documentType = DocumentType.IDENTITY_CARD.getValue();
            if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                // Tiếng Việt
                guide = GuideStringIds.guide_cmt;
            } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                guide = GuideStringIds.guide_cmt_en;
            }
        } else if (position == DocumentType.PASSPORT.getValue()) {//hộ chiếu
            EkycConfig.documentType = DocumentType.PASSPORT.getValue();
            if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                // Tiếng Việt
                guide = GuideStringIds.guide_hochieu;
            } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                guide = GuideStringIds.guide_hochieu_en;
            }
        } else if (position == DocumentType.MILITARY_CARD.getValue()) {//CMQĐ
            EkycConfig.documentType = DocumentType.MILITARY_CARD.getValue();
            if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                // Tiếng Việt
                guide = GuideStringIds.guide_military;
            } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                guide = GuideStringIds.guide_military_en;
            }
        } else if (position == DocumentType.DRIVER_LICENSE.getValue()) {//bằng lái xe
            EkycConfig.documentType = DocumentType.DRIVER_LICENSE.getValue();
            if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.VIETNAMESE.getValue())) {
                // Tiếng Việt
                guide = GuideStringIds.guide_bang_lai_xe;
            } else if (!EkycUtils.isEmpty(EkycConfig.language) && EkycConfig.language.equals(Language.ENGLISH.getValue())) {
                guide = GuideStringIds.guide_bang_lai_xe_en;
            }
        }

        helpFragment = HelpCardFragment.newInstance(guide);
        helpFragment.understandListener = this;

        // Replaces the selection list with the guide; onUnderstand then moves on to the capture
        // fragment.
        showFragment(helpFragment);
    }

    /**
     * An invalid bitmap pair is ignored and nothing is posted, so the capture fragment stays on
     * screen.
     */
    @Override
    public void onCapture(Bitmap fullBitmap, Bitmap borderBitmap) {
        if (EkycUtils.isAnyBitmapInvalid(fullBitmap, borderBitmap)) {
            return;
        }

        // Keeps its own immutable ARGB_8888 copy of either the full or the border image, chosen
        // by useFullImage, so later work does not rely on the bitmaps the caller passed in.
        frontBitmap = EkycConfig.useFullImage ? fullBitmap.copy(Bitmap.Config.ARGB_8888, false) : borderBitmap.copy(Bitmap.Config.ARGB_8888, false);
        this.waitForCamera();

        // The four runnables below go to the same single-threaded handler, so each starts only
        // after the one before it ends; for example, the liveness task sees the hashFront set
        // here, or an empty one if this call failed.
        Runnable updateSuccessTask = new Runnable() {
            @Override
            public void run() {
                try {
                    hashFront = IdentityApi.processFrontImage(getApplicationContext(), VnptFrontActivity.this.frontBitmap);
                } catch (InterruptedIOException e) {
                    // Marks the timeout so the liveness and OCR tasks skip their calls and
                    // returnResult reports it.
                    isTimeOut = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.post(updateSuccessTask);

        Runnable checkCardFrontLiveness = new Runnable() {
            @Override
            public void run() {
                if (EkycConfig.checkLiveness) {
                    verifyFrontResult();
                } else {
                    // With checkLiveness off, no liveness call is made and livenessResult keeps its
                    // current value.
                    resumePending = true;
                }
            }
        };
        handler.post(checkCardFrontLiveness);

        // OCR runs third, after the liveness task, on the same worker thread.
        Runnable processDocToExtractFrontInformation = new Runnable() {
            @Override
            public void run() {
                processDocument();
            }
        };
        handler.post(processDocToExtractFrontInformation);

        // The final task switches to the UI thread because returnResult finishes the activity; it
        // runs even after a timeout or a failed step.
        Runnable processCaptureFront = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendFinish();
                        returnResult();
                    }
                });
            }
        };
        handler.post(processCaptureFront);
    }

    /**
     * Moves from the help card to the front capture fragment.
     */
    @Override
    public void onUnderstand() {
        showFragment(frontFragment);
    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder dialog;
        // Tablets get the Material alert dialog theme; other devices use the default dialog theme.
        if (EkycUtils.isTablet())
            dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        else
            dialog = new AlertDialog.Builder(this);

        dialog.setTitle(ErrorStringIds.str_thongBao);
        dialog.setMessage(ErrorStringIds.back_pressed_guide_msg);
        // The positive button finishes without calling setResult, so the caller receives
        // RESULT_CANCELED; the negative button only closes the dialog.
        dialog.setPositiveButton(ErrorStringIds.back_pressed_guide_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        dialog.setNegativeButton(ErrorStringIds.back_pressed_guide_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();
    }

    /**
     * Runs on the worker thread as the second capture task, and only when checkLiveness is on.
     */
    private void verifyFrontResult() {
        try {
            // Skips the call once the image task has timed out, so no request is sent with an
            // unset hash.
            if (isTimeOut) {
                return;
            }
            // Uses the hashFront produced by the first task; if that task failed, hashFront is
            // still empty.
            livenessResult = IdentityApi.checkCardLiveness(hashFront);

        } catch (InterruptedIOException e) {
            isTimeOut = true;
            e.printStackTrace();

        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally block parses whatever livenessResult holds, even after an exception; a
            // missing payload throws inside the inner try and is only printed.
            if (!EkycUtils.isEmpty(livenessResult)) {
                try {
                    Gson gson = new Gson();
                    ApiResponse<LivenessResult> responseResult = gson.fromJson(livenessResult, new ResponseType(VnptFrontActivity.this).getTypeLiveness());
                    if (responseResult != null && responseResult.getMessage() != null) {
                        if (responseResult.getMessage().equals("IDG-00000000") && responseResult.getPayload().getLiveness() != null) {
                            // Liveness counts as passed only when the field equals "success", and
                            // only under the IDG-00000000 message.
                            boolean isLiveness = responseResult.getPayload().getLiveness().equals("success");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        if (handlerThread != null) {
            // quitSafely, available from API 18, lets tasks already due finish, while quit on
            // older versions drops pending ones; join then blocks until the worker stops, so a
            // network call in progress delays destruction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                handlerThread.quitSafely();
            else
                handlerThread.quit();
            try {
                handlerThread.join();
                // References are cleared only after a clean join; if the wait is interrupted they
                // stay set.
                handlerThread = null;
                handler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the code used by both permission requests in this class.
        if (requestCode == 20190) {
            Map<String, Integer> deniedPermissions = new HashMap<>();

            int deniedCount = 0;

            //gather all denied permissions
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.put(permissions[i], grantResults[i]);
                    deniedCount++;
                }
            }
            if (deniedCount != 0) {
                // only the first denied permission decides which dialog is shown
                Iterator<Map.Entry<String, Integer>> iterator = deniedPermissions.entrySet().iterator();
                if (iterator.hasNext()) {
                    String permName = iterator.next().getKey();
                    // A true rationale means the user denied but can still be asked, so the
                    // positive button repeats the request for the same array and the negative one
                    // closes the activity.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName)) {
                        //denied
                        DialogHelper.showDialog(this, getResources().getString(ErrorStringIds.title_request_permission), getResources().getString(ErrorStringIds.request_permission), new DialogHelper.DialogListener() {
                            @Override
                            public void onPositive() {
                                ActivityCompat.requestPermissions(VnptFrontActivity.this, permissions, 20190);
                            }

                            @Override
                            public void onNegative() {
                                finish();
                            }
                        });
                    } else {
                        //set to never ask again
                        String msg = getResources().getString(ErrorStringIds.request_permission_denied);
                        // A false rationale after a denial means the system will not show the
                        // prompt again, so the user is sent to this app's settings page, built
                        // from its package name, and the activity finishes either way.
                        DialogHelper.showDialog(this, getResources().getString(ErrorStringIds.title_request_permission), msg, new DialogHelper.DialogListener() {
                            @Override
                            public void onPositive() {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onNegative() {
                                finish();
                            }
                        });
                    }
                }
            }

        }
    }
}
