/*
 * Runs a full identity check in two parts. It first starts VnptOcrActivity with the caller's
 * extras, and once that part returns RESULT_OK it parses the card answer and shows either the
 * portrait help or the scan screen with a camera fragment. Pressing confirm takes a picture, saves
 * it, and runs the face checks on a background thread, storing each raw JSON answer in a field.
 * The UI thread then either builds and fills the result pager from those fields, or copies them
 * into the activity result and finishes. The background thread writes the fields before it posts
 * the UI-thread runnable that reads them.
 */
package com.telviren.idg.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import app.identity.IdentityApi;
import app.ocr.enums.DocumentType;
import app.ocr.model.ApiResponse;
import app.ocr.model.IdCardOcrResult;
import app.ocr.model.IdentityRecord;
import app.ocr.model.ImageHashes;
import app.ocr.model.LivenessResult;
import app.ocr.model.MaskedResult;
import ekyc.activity.BaseActivity;
import ekyc.common.EkycConfig;
import ekyc.common.EkycUtils;
import ekyc.identity.sdk.core.base.ResponseType;
import ekyc.sdk.ocr.core.fragment.AltCameraFragment;
import ekyc.sdk.ocr.core.fragment.CameraFragment;
import ekyc.ui.DocumentFragment;
import ekyc.ui.EkycValidationFragment;
import ekyc.ui.FaceAddResultRunnable;
import ekyc.ui.HelpPortraitFragment;
import ekyc.ui.PortraitHost;
import ekyc.ui.QrFragment;
import ekyc.ui.ResultFragment;
import ekyc.ui.ScanFragment;
import ekyc.ui.ValidationTextUpdater;
import ekyccore.R;
import storage.ImageStorage;

/**
 * Full check: the card part (VnptOcrActivity), then the portrait: help, scan screen, capture,
 * compare, liveness, masked face and optional add face, then the result screen or straight back.
 */
public class VnptIdentityActivity extends BaseActivity implements
        ResultFragment.ResultCallback,
        PortraitHost.HelpActionListener,
        PortraitHost.ScanListener {

    /**
     * This request code lets onActivityResult tell the card part's answer apart from any other.
     */
    private static final int REQUEST_CARD = 2001;

    /**
     * The card part's result extras, returned again with the portrait results.
     */
    public Intent cardResult;
    /**
     * This field holds the parsed payload of INFO_RESULT. It is null when that extra is missing or
     * does not parse, and buildRecord and fillResult both check for that null.
     */
    public IdCardOcrResult cardOcr;

    /**
     * Both fields hold the raw JSON answers. They start empty, so a check that never ran because
     * an earlier call threw still hands an empty string rather than null to setDataResult and
     * fillResult.
     */
    public String compareResult = "";
    public String livenessResult = "";
    /**
     * Stay null when their check did not run.
     */
    public String maskedResult;
    public String addFaceResult;

    /**
     * One Gson instance is shared by every payload call.
     */
    public Gson gson = new Gson();

    @Override
    public int getLayoutId() {
        return R.layout.activity_vnpt_identity;
    }

    @Override
    public void initView() {
        IdentityApi.clearData();

        // The card part gets the same extras.
        Intent intent = new Intent(this, VnptOcrActivity.class);
        intent.putExtras(getIntent());
        // putExtras copies every extra of this activity's intent, so VnptOcrActivity's
        // BaseActivity.onCreate reads the same token and flow settings into EkycConfig again.
        startActivityForResult(intent, REQUEST_CARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Calls with other request codes still reach super but are otherwise ignored.
        if (requestCode != REQUEST_CARD) {
            return;
        }
        // A cancelled or failed card part ends the whole check without a result.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // The whole intent is kept: setDataResult copies all its extras, buildRecord reads
        // HASH_FRONT and HASH_REAR from it, and fillResult reads INFO_RESULT from it. Code from
        // here on assumes an RESULT_OK answer carries a non-null intent.
        cardResult = data;
        // Identity card model: it also holds every field the passport and licence answers share.
        cardOcr = payload(data.getStringExtra("INFO_RESULT"), new ResponseType(this).getTypeIdCard());

        if (EkycConfig.showHelp) {
            // The help screen goes into uiContainer under the tag "UIFragment". When the user
            // confirms it, onHelpUnderstood calls showScan, which replaces it under the same tag.
            HelpPortraitFragment helpFragment = HelpPortraitFragment.newInstance(R.drawable.guide_portrait);
            helpFragment.understandHandler = this;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.uiContainer, helpFragment, "UIFragment").commit();
        } else {
            showScan();
        }
    }

    /**
     * The camera and scan screens are committed in one transaction so they appear together. On a
     * tablet, meaning a smallest width of at least 600 dp, only altCameraFragment is set, and
     * getCameraFragment prefers it. Both variants use the tag "CameraFragment".
     */
    public final void showScan() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (EkycUtils.isTablet()) {
            altCameraFragment = new AltCameraFragment();
            transaction.add(R.id.cameraContainer, altCameraFragment, "CameraFragment");
        } else {
            cameraFragment = new CameraFragment();
            transaction.add(R.id.cameraContainer, cameraFragment, "CameraFragment");
        }
        ScanFragment scanFragment = new ScanFragment();
        scanFragment.scanListener = this;
        transaction.replace(R.id.uiContainer, scanFragment, "UIFragment");
        transaction.commit();
    }

    @Override
    public void onHelpUnderstood() {
        showScan();
    }

    @Override
    public void onConfirm() {
        // When no camera is open, takePicture returns without calling back, so nothing happens and
        // no progress view is shown.
        getCameraFragment().takePicture(new CameraFragment.PictureListener() {
            @Override
            public void onPicture(final Bitmap fullBitmap, Bitmap cropBitmap) {
                // The full, upright picture is stored under the key "portrait" before any check
                // runs, and setDataResult reads it back by the same key.
                ImageStorage.saveBitmap(VnptIdentityActivity.this, fullBitmap, "portrait");
                waitForCamera();
                // The IdentityApi calls run on this new thread instead of the UI thread. The
                // progress view stays up until sendFinish hides it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkPortrait(fullBitmap);
                    }
                }, "OkHttpBackground").start();
            }
        });
    }

    // Runs on the background thread.
    private void checkPortrait(Bitmap portrait) {
        // A single try covers every call, so an exception skips all the calls after it. For
        // example, a failure in compareFaces leaves livenessResult empty and maskedResult and
        // addFaceResult null, and the flow still goes on to the result step.
        try {
            IdentityApi.processPortraitImage(getApplicationContext(), portrait);
            compareResult = IdentityApi.compareFaces();
            livenessResult = IdentityApi.checkLiveness();
            // When its flag is off, the matching field stays null, and fillResult and
            // setDataResult treat null as "check not run".
            if (EkycConfig.checkMaskedFace) {
                maskedResult = IdentityApi.checkMaskedFace();
            }
            if (EkycConfig.callAddFace) {
                addFaceResult = IdentityApi.addFace(buildRecord());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress view is hidden whether the checks succeeded or threw.
        sendFinish();
        // The fragment transactions and setResult/finish need the UI thread, so the ending is
        // posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (EkycConfig.showResultScreen) {
                    showResultScreen();
                } else {
                    // The result must be set before finish so that the caller receives it.
                    setDataResult();
                    finish();
                }
            }
        });
    }

    /**
     * The record carries the card ID in the field that matches EkycConfig.documentType. For
     * example, 2 (PASSPORT) fills the passport ID, while 1 or any unlisted value fills the card
     * ID. When cardOcr is null, only the image hashes are set. cardResult is non-null here because
     * this runs only after a RESULT_OK answer.
     */
    private IdentityRecord buildRecord() {
        IdentityRecord record = new IdentityRecord();
        if (cardOcr != null) {
            if (EkycConfig.documentType == DocumentType.PASSPORT.getValue()) {
                record.setPassportId(cardOcr.getId());
            } else if (EkycConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                record.setMilitaryId(cardOcr.getId());
            } else if (EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                record.setDriverLicenseId(cardOcr.getId());
            } else {
                record.setCardId(cardOcr.getId());
            }
            record.setFullname(cardOcr.getName());
            record.setDob(cardOcr.getBirthDay());
            record.setGender(cardOcr.getGender());
            record.setNationality(cardOcr.getNationality());
            record.setHometown(cardOcr.getOriginLocation());
            record.setAddress(cardOcr.getRecentLocation());
        }
        ImageHashes hashes = new ImageHashes();
        // getStringExtra gives null for a hash the card part did not return.
        hashes.setHashFront(cardResult.getStringExtra("HASH_FRONT"));
        hashes.setHashRear(cardResult.getStringExtra("HASH_REAR"));
        record.setExtraInfo(hashes);
        return record;
    }

    /**
     * The three result pages are created in BaseActivity's fields. Removing the camera fragment
     * pauses it, and its onPause releases the camera.
     */
    public final void showResultScreen() {
        // The result pager reuses these instances.
        faceVerifyFragment = DocumentFragment.newInstance();
        validationFragment = EkycValidationFragment.newInstance();
        qrFragment = QrFragment.newInstance();
        final ResultFragment resultFragment = ResultFragment.newInstance();
        resultFragment.callback = this;
        getSupportFragmentManager().beginTransaction()
                .remove(getCameraFragment())
                .replace(R.id.uiContainer, resultFragment, "UIFragment")
                .commit();

        // The pager creates its pages at its first layout, so wait until both pages have views.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The runnable polls on the main thread. It forces the pending commit to run, then retries
        // every 50 ms until both pages have views, and it stops polling once the activity is
        // finishing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                getSupportFragmentManager().executePendingTransactions();
                if (faceVerifyFragment.getView() == null || validationFragment.getView() == null) {
                    mainHandler.postDelayed(this, 50);
                    return;
                }
                fillResult(resultFragment, mainHandler);
            }
        });
    }

    /**
     * The pages are filled from the stored fields. Liveness counts as passed only when its answer
     * parses and isFakeLiveness is false, so an empty livenessResult parses to null and shows as
     * failed. The masked-face check passes only when masked equals "no", and the expiry flag is
     * true only when getExpireWarning equals "yes".
     */
    private void fillResult(final ResultFragment resultFragment, Handler mainHandler) {
        faceVerifyFragment.prepareResultView();
        faceVerifyFragment.showResult(cardResult.getStringExtra("INFO_RESULT"));
        if (addFaceResult != null) {
            new FaceAddResultRunnable(faceVerifyFragment, addFaceResult).run();
        }

        LivenessResult liveness = payload(livenessResult, new ResponseType(this).getTypeLiveness());
        validationFragment.showValidationResult(livenessResult, liveness != null && !liveness.isFakeLiveness());
        if (maskedResult != null) {
            MaskedResult masked = payload(maskedResult, new TypeToken<ApiResponse<MaskedResult>>() {
            }.getType());
            validationFragment.updateMaskedFace(masked != null && "no".equals(masked.getMasked()));
        }
        // This is already on the main thread, so runOnUiThread runs the updater immediately,
        // before the title update posted next.
        runOnUiThread(new ValidationTextUpdater(validationFragment,
                cardOcr != null && "yes".equals(cardOcr.getExpireWarning())));
        // After the runnables above have counted their passed checks.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                resultFragment.updateValidationTitle();
            }
        });
    }

    /**
     * The payload of an ApiResponse, or null when the text is empty or not such an answer.
     */
    private <T> T payload(String json, Type type) {
        try {
            // Callers must pass an ApiResponse type whose payload class is T, as ResponseType and
            // the TypeToken in fillResult do. Gson returns null for null or empty text, and
            // malformed text throws and ends up in the catch.
            ApiResponse<T> response = gson.fromJson(json, type);
            return response == null ? null : response.getPayload();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The card extras are copied first, then the portrait results are added. MASKED_FACE_RESULT is
     * null when that check did not run.
     */
    public void setDataResult() {
        Intent intent = new Intent();
        intent.putExtras(cardResult);
        intent.putExtra("PORTRAIT_IMAGE", ImageStorage.read(this, "portrait"));
        intent.putExtra("COMPARE_RESULT", compareResult);
        intent.putExtra("LIVENESS_RESULT", livenessResult);
        intent.putExtra("MASKED_FACE_RESULT", maskedResult);
        setResult(RESULT_OK, intent);
    }
}
