/*
 * Shows an eKYC validation summary by inflating a layout of result labels and shaping the
 * trademark and front/rear card row from the static EkycConfig. Results arriving on any thread are
 * turned into label text by runnables posted to the host activity's UI thread. Each passing check
 * increments the shared static EkycConfig.validationCount, so a repeated call counts again. The
 * counted checks are an unmasked face, a real-face liveness pass, open eyes and, through
 * ValidationTextUpdater, an unexpired card. Without a host BaseActivity, updates are dropped.
 */
package ekyc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.identity.IdentityApi;
import ekyc.common.EkycConfig;
import ekyc.common.EkycUtils;
import ekyccore.R;
import app.ocr.enums.DocumentType;
import app.ocr.model.ApiResponse;
import app.ocr.model.LivenessResult;

public class EkycValidationFragment extends BaseFragment {

    public enum ValidationState {
        GOOD,
        BAD,
        NONE
    }

    public View rootView;
    public LinearLayout tradeMarkLayout, frontRearCardLayout;
    public TextView expireCardText, moNhoeText, qualityIdCardText, qualityIssueDateText, validCardText, validCardNumberText;
    public TextView livenessFaceText, maskedFaceText, eyeOpenText, blurFaceText, frontRearCardText;
    /**
     * One Gson instance per fragment is reused for every response parse.
     */
    public Gson gson = new Gson();

    /**
     * The argument bundle stays empty, so all settings come from EkycConfig rather than fragment
     * arguments.
     */
    public static EkycValidationFragment newInstance() {
        Bundle args = new Bundle();
        EkycValidationFragment fragment = new EkycValidationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_ekyc_validation, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Every update method dereferences these fields, so they must be bound before any result
     * arrives. Some of them, such as expireCardText, are written only by ValidationTextUpdater.
     */
    public final void bindViews(View rootView) {
        frontRearCardText = rootView.findViewById(R.id.tv_front_rear_card);
        moNhoeText = rootView.findViewById(R.id.tv_mo_nhoe);
        qualityIdCardText = rootView.findViewById(R.id.tv_quality_id_card);
        qualityIssueDateText = rootView.findViewById(R.id.tv_quality_issue_date);
        expireCardText = rootView.findViewById(R.id.tv_expire_card);
        validCardText = rootView.findViewById(R.id.tv_valid_card);
        validCardNumberText = rootView.findViewById(R.id.tv_valid_card_number);
        livenessFaceText = rootView.findViewById(R.id.tv_liveness_face);
        maskedFaceText = rootView.findViewById(R.id.tv_masked_face);
        eyeOpenText = rootView.findViewById(R.id.tv_eye_open);
        blurFaceText = rootView.findViewById(R.id.tv_blur_face);

        tradeMarkLayout = rootView.findViewById(R.id.llTradeMark);
        frontRearCardLayout = rootView.findViewById(R.id.llFrontRearCard);

        // A hidden trademark uses INVISIBLE, so it still takes up its space. The custom logo and
        // its dp size apply only when customUi is set and the logo is non-empty.
        if (!EkycConfig.hideTrademark) {
            tradeMarkLayout.setVisibility(View.VISIBLE);
            if (EkycConfig.customUi && !EkycUtils.isEmpty(EkycConfig.trademarkLogo)) {
                EkycUtils.setTrademarkLogo(tradeMarkLayout, getActivity(), EkycConfig.trademarkLogo);
                // dpToPx turns the configured dp sizes into pixels, and the layout params are
                // changed in place.
                tradeMarkLayout.getLayoutParams().width = EkycUtils.dpToPx(EkycConfig.trademarkWidth);
                tradeMarkLayout.getLayoutParams().height = EkycUtils.dpToPx(EkycConfig.trademarkHeight);
            }
        } else {
            tradeMarkLayout.setVisibility(View.INVISIBLE);
        }
        // documentType is compared with the enum int values. The row is removed for passport and
        // driver license and shown for identity and military cards, and any other type keeps the
        // layout's own visibility.
        if (EkycConfig.documentType == DocumentType.PASSPORT.getValue() || EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
            frontRearCardLayout.setVisibility(View.GONE);
        } else if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue() || EkycConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
            frontRearCardLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A true status means no mask, shown as "no" in green and counted. A false status shows "yes"
     * in red and is not counted.
     */
    public void updateMaskedFace(boolean status) {
        if (getHostActivity() == null) {
            return;
        }
        // The view writes are wrapped in a runnable so they happen on the UI thread, whatever
        // thread calls this.
        Runnable updateText = new Runnable() {
            @Override
            public void run() {
                if (!status) {
                    maskedFaceText.setText(R.string.ekyc_rs_yes);
                    maskedFaceText.setTextColor(getResources().getColor(R.color.md_red_600));
                } else {
                    EkycConfig.validationCount++;
                    maskedFaceText.setText(R.string.ekyc_rs_no);
                    maskedFaceText.setTextColor(getResources().getColor(R.color.md_green_600));
                }
            }
        };
        getHostActivity().runOnUiThread(updateText);
    }

    /**
     * Only the exact message "IDG-00000000" reads the liveness, eye and blur fields. Any other
     * non-null message puts the payload's liveness message in both labels. A parse failure or an
     * empty answer shows cannot_connect_server.
     */
    public void showValidationResult(String response, boolean isRealFace) {
        if (getHostActivity() == null) {
            return;
        }
        final Runnable validationText = new Runnable() {
            @Override
            public void run() {
                //update face liveness result
                boolean livenessStatus = false;
                boolean eyeStatus = false;
                // Empty defaults mean an isEyeOpen or blurFace value other than exactly "yes" or
                // "no" leaves that label blank.
                String strEyeOpen = "";
                String strBlurFace = "";
                try {
                    // The TypeToken keeps the generic type, so the payload is deserialized as a
                    // LivenessResult.
                    ApiResponse<LivenessResult> res = gson.fromJson(response, new TypeToken<ApiResponse<LivenessResult>>() {
                    }.getType());
                    if (res != null) {
                        if (res.getMessage() != null && res.getMessage().equals("IDG-00000000")) {
                            try {
                                // A null payload throws here, the inner catch puts
                                // cannot_connect_server in both texts, and livenessStatus stays
                                // false.
                                String liveness = res.getPayload().getLiveness();
                                if (liveness != null && liveness.equals("success")) {
                                    livenessStatus = true;
                                } else {
                                    livenessStatus = false;
                                }
                                // The comparison is exact and case-sensitive, so only "yes" turns
                                // the eye check green and counts it.
                                if (res.getPayload().getIsEyeOpen() != null && res.getPayload().getIsEyeOpen().equals("yes")) {
                                    eyeStatus = true;
                                    strEyeOpen = getString(R.string.text_eye_open);
                                } else if (res.getPayload().getIsEyeOpen() != null && res.getPayload().getIsEyeOpen().equals("no")) {
                                    eyeStatus = false;
                                    strEyeOpen = getString(R.string.text_eye_close);
                                }
                                if (res.getPayload().getBlurFace() != null && res.getPayload().getBlurFace().equals("yes")) {
                                    strBlurFace = getString(R.string.ekyc_rs_yes);
                                } else if (res.getPayload().getBlurFace() != null && res.getPayload().getBlurFace().equals("no")) {
                                    strBlurFace = getString(R.string.ekyc_rs_no);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                strEyeOpen = getResources().getString(R.string.cannot_connect_server);
                                strBlurFace = getResources().getString(R.string.cannot_connect_server);
                            }
                        } else if (res.getMessage() != null) {
                            try {
                                // A null payload falls to the catch, where
                                // IdentityApi.getErrorMessageBasic maps the response message code
                                // to the text shown.
                                strEyeOpen = res.getPayload().getLivenessMsg();
                                strBlurFace = res.getPayload().getLivenessMsg();
                            } catch (Exception e) {
                                e.printStackTrace();
                                strEyeOpen = IdentityApi.getErrorMessageBasic(getHostActivity(), res.getMessage());
                                strBlurFace = strEyeOpen;
                            }
                        }
                    } else {
                        strEyeOpen = getResources().getString(R.string.cannot_connect_server);
                        strBlurFace = strEyeOpen;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    strEyeOpen = getResources().getString(R.string.cannot_connect_server);
                    strBlurFace = strEyeOpen;
                } finally {
                    // Green and counted only when the payload liveness is "success" and isRealFace
                    // is true. Otherwise it shows str_errorCode in red.
                    if (livenessStatus && isRealFace) {
                        livenessFaceText.setTextColor(getResources().getColor(R.color.md_green_600));
                        EkycConfig.validationCount++;
                        livenessFaceText.setText(R.string.str_hop_le);
                    } else {
                        livenessFaceText.setTextColor(getResources().getColor(R.color.md_red_600));
                        livenessFaceText.setText(getResources().getString(R.string.str_errorCode));
                    }
                    // The eye label is counted only when eyeStatus is true, which requires the
                    // success-message branch and isEyeOpen exactly "yes".
                    if (eyeStatus) {
                        eyeOpenText.setTextColor(getResources().getColor(R.color.md_green_600));
                        EkycConfig.validationCount++;
                    } else {
                        eyeOpenText.setTextColor(getResources().getColor(R.color.md_red_600));
                    }
                    eyeOpenText.setText(strEyeOpen);
                    // The blur label gets no color here, so it keeps whatever color the layout or
                    // an earlier call gave it.
                    blurFaceText.setText(strBlurFace);
                }
            }
        };
        getHostActivity().runOnUiThread(validationText);
    }
}
