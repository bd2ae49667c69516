/*
 * Displays the OCR answer for the current card and fills in the extra result lines. onCreateView
 * binds every label and shows the Finish button only when documentListener is already set.
 * showResult picks a Gson model from EkycConfig.documentType, fills the common fields and the
 * location lines that model has, and writes an error text to the status line. It then runs the
 * version, QR-match and photo-warning runnables. The views exist only after onCreateView, so
 * prepareResultView, showResult and onAddFaceFailed must come after it.
 */
package ekyc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import app.identity.IdentityApi;
import app.ocr.enums.CaptureSide;
import app.ocr.enums.DocumentType;
import app.ocr.model.ApiResponse;
import app.ocr.model.IdCardOcrResult;
import app.ocr.model.IdCheckResult;
import app.ocr.model.PassportOcrResult;
import ekyc.common.EkycConfig;
import ekyc.common.EkycUtils;
import ekyc.identity.sdk.core.base.ResponseType;
import ekyccore.R;

/**
 * Document result page: the OCR fields of the card, the QR match, the add-face result and the
 * versions. Used as the card result screen and as the info tab of the result screen.
 */
public class DocumentFragment extends BaseFragment {

    /**
     * Only the Finish button's click handler calls this.
     */
    public interface DocumentListener {
        void onFinishRequested();
    }

    /**
     * Must be assigned before onCreateView, because the Finish button's visibility is decided
     * there from whether this is null; the click handler checks it again on every press.
     */
    public DocumentListener documentListener;
    /**
     * Shared parser for the generic ApiResponse types that ResponseType supplies in showResult.
     */
    public Gson gson = new Gson();

    /**
     * All view fields stay null until onCreateView runs, so any display method called earlier
     * throws a NullPointerException.
     */
    public View loadingView;
    public View resultLayout;
    public Button finishButton;
    public TextView statusText, idText, nameText, birthDayText, genderText, nationalityText;
    public TextView originLocationText, recentLocationText;
    public TextView addFaceResultText, addFaceResultTextSecond, addFaceResultTextThird;
    public TextView documentPhotoStatusText, documentPhotoResultText, documentPhotoNoteText;
    public TextView ocrQrResultText, serverVersionText, sdkVersionText;

    /**
     * The argument bundle is empty; the page's state comes from the public listener field and the
     * static EkycConfig values.
     */
    public static DocumentFragment newInstance() {
        Bundle args = new Bundle();
        DocumentFragment fragment = new DocumentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, container, false);
        // The result screen: VnptOcrActivity's Back returns the collected data here.
        initialStatus = CaptureSide.RESULT.getValue();
        loadingView = view.findViewById(R.id.pbDocumentLoading);
        resultLayout = view.findViewById(R.id.llDocumentResult);
        finishButton = view.findViewById(R.id.btnDocumentFinish);
        statusText = view.findViewById(R.id.tvDocumentStatus);
        idText = view.findViewById(R.id.tvDocumentId);
        nameText = view.findViewById(R.id.tvDocumentName);
        birthDayText = view.findViewById(R.id.tvDocumentBirthDay);
        genderText = view.findViewById(R.id.tvDocumentGender);
        nationalityText = view.findViewById(R.id.tvDocumentNationality);
        originLocationText = view.findViewById(R.id.tvDocumentOriginLocation);
        recentLocationText = view.findViewById(R.id.tvDocumentRecentLocation);
        documentPhotoStatusText = view.findViewById(R.id.tvDocumentPhotoStatus);
        documentPhotoResultText = view.findViewById(R.id.tvDocumentPhotoResult);
        documentPhotoNoteText = view.findViewById(R.id.tvDocumentPhotoNote);
        ocrQrResultText = view.findViewById(R.id.tvOcrQrResult);
        addFaceResultText = view.findViewById(R.id.tvAddFaceResult);
        addFaceResultTextSecond = view.findViewById(R.id.tvAddFaceResultSecond);
        addFaceResultTextThird = view.findViewById(R.id.tvAddFaceResultThird);
        serverVersionText = view.findViewById(R.id.tvServerVersion);
        sdkVersionText = view.findViewById(R.id.tvSdkVersion);

        // In the result tab the result screen's own Exit button closes the flow.
        finishButton.setVisibility(documentListener != null ? View.VISIBLE : View.GONE);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (documentListener != null) {
                    documentListener.onFinishRequested();
                }
            }
        });
        return view;
    }

    /**
     * showResult never switches these two views itself, so the host needs this separate call to
     * reveal the filled layout.
     */
    public void prepareResultView() {
        loadingView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the OCR answer with the model of the current document type and shows its fields.
     * Must run on the UI thread.
     */
    public void showResult(String json) {
        // response stays null when Gson gets a null or empty string or throws, and the "cannot
        // connect" branch below relies on that.
        ApiResponse<?> response = null;
        String id = null;
        List<String> warnings = null;
        // Built from the activity, so the fragment must be attached; it supplies the parameterised
        // Type for each ApiResponse model.
        ResponseType types = new ResponseType(getActivity());
        try {
            // Passport and driver licence have their own models, and every other documentType
            // value falls through to the ID card model. Each branch assigns response before
            // looking at the payload, so an answer without a payload still reaches the message and
            // version steps.
            if (EkycConfig.documentType == DocumentType.PASSPORT.getValue()) {
                ApiResponse<PassportOcrResult> passport = gson.fromJson(json, types.getTypePassport());
                response = passport;
                if (passport != null && passport.getPayload() != null) {
                    PassportOcrResult p = passport.getPayload();
                    id = p.getId();
                    warnings = p.getWarningMsg();
                    showFields(p.getId(), p.getName(), p.getBirthDay(), p.getGender(), p.getNationality());
                }
                // Passports have no location lines, so both are hidden even when the payload is
                // missing.
                originLocationText.setVisibility(View.GONE);
                recentLocationText.setVisibility(View.GONE);
            } else if (EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                ApiResponse<IdCheckResult> license = gson.fromJson(json, types.getTypeIdCheck());
                response = license;
                if (license != null && license.getPayload() != null) {
                    IdCheckResult p = license.getPayload();
                    id = p.getId();
                    warnings = p.getWarningMsg();
                    showFields(p.getId(), p.getName(), p.getBirthDay(), p.getGender(), p.getNationality());
                    // A licence fills only the recent location, and its origin line is hidden just
                    // below.
                    recentLocationText.setText(getString(R.string.ui_document_recent_location, text(p.getRecentLocation())));
                }
                originLocationText.setVisibility(View.GONE);
            } else {
                ApiResponse<IdCardOcrResult> card = gson.fromJson(json, types.getTypeIdCard());
                response = card;
                if (card != null && card.getPayload() != null) {
                    IdCardOcrResult p = card.getPayload();
                    id = p.getId();
                    warnings = p.getWarningMsg();
                    showFields(p.getId(), p.getName(), p.getBirthDay(), p.getGender(), p.getNationality());
                    originLocationText.setText(getString(R.string.ui_document_origin_location, text(p.getOriginLocation())));
                    recentLocationText.setText(getString(R.string.ui_document_recent_location, text(p.getRecentLocation())));
                }
            }
        } catch (Exception e) {
            // If the throw happens after response was assigned, for example inside showFields, the
            // code after this block still runs with partly filled fields.
            e.printStackTrace();
        }

        // Reached only when parsing produced nothing at all; the status line then gets the
        // connection-failure text and nothing else is updated.
        if (response == null) {
            statusText.setText(R.string.cannot_connect_server);
            return;
        }
        // A null message or the single code compared here leaves the status line untouched. Any
        // other code is turned into text by IdentityApi.getErrorMessageBasic.
        if (response.getMessage() != null && !response.getMessage().equals("IDG-00000000")) {
            statusText.setText(IdentityApi.getErrorMessageBasic(getActivity(), response.getMessage()));
        }

        // showResult runs on the UI thread, so runOnUiThread executes each runnable at once, in
        // the order written.
        getActivity().runOnUiThread(new VersionInfoRunnable(this, response.getServerVersion()));
        // Match means the stored QR text contains the OCR id. For example, QR text "123|A" with id
        // "123" matches, and an empty or null id never matches. With no stored QR text, the QR
        // line is left as it is.
        if (!EkycUtils.isEmpty(EkycConfig.qrCodeResult)) {
            boolean isMatch = !EkycUtils.isEmpty(id) && EkycConfig.qrCodeResult.contains(id);
            getActivity().runOnUiThread(new OcrQrResultRunnable(this, isMatch));
        }
        // Only the first warning is tested for text, and the updater receives just this fragment,
        // not the list.
        if (warnings != null && !warnings.isEmpty() && !EkycUtils.isEmpty(warnings.get(0))) {
            getActivity().runOnUiThread(new DocumentPhotoUpdater(this));
        }
    }

    /**
     * Each label uses its own format string, with a null value shown as empty text; a null name,
     * for example, fills the name format with "".
     */
    public final void showFields(String id, String name, String birthDay, String gender, String nationality) {
        idText.setText(getString(R.string.ui_document_id, text(id)));
        nameText.setText(getString(R.string.ui_document_name, text(name)));
        birthDayText.setText(getString(R.string.ui_document_birth_day, text(birthDay)));
        genderText.setText(getString(R.string.ui_document_gender, text(gender)));
        nationalityText.setText(getString(R.string.ui_document_nationality, text(nationality)));
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    // Runs on the UI thread (FaceAddResultRunnable).
    public void onAddFaceFailed() {
        // The color is resolved once and reused, because all three add-face labels get the same
        // failure text and the same red.
        int red = getResources().getColor(R.color.md_red_600);
        addFaceResultText.setText(R.string.ekyc_add_face_fail);
        addFaceResultText.setTextColor(red);
        addFaceResultTextSecond.setText(R.string.ekyc_add_face_fail);
        addFaceResultTextSecond.setTextColor(red);
        addFaceResultTextThird.setText(R.string.ekyc_add_face_fail);
        addFaceResultTextThird.setTextColor(red);
    }
}
