/*
 * Parses a JSON reply into an ApiResponse and updates the fragment with the result. A reply whose
 * message equals the literal below turns all three add-face result texts green and shows the
 * success string. Every other outcome, including a null reply, an empty message or a parse
 * exception, calls the fragment's onAddFaceFailed exactly once. It sets views directly, so it must
 * run on the UI thread, as Android requires.
 */
package ekyc.ui;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import app.dimen.ColorResource;
import app.dimen.ErrorStringIds;
import app.ocr.model.ApiResponse;

public class FaceAddResultRunnable implements Runnable {
    public final DocumentFragment fragment;
    public final String responseJson;

    public FaceAddResultRunnable(DocumentFragment fragment, String responseJson) {
        this.fragment = fragment;
        this.responseJson = responseJson;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        try {
            // TypeToken captures the ApiResponse type for Gson. A null response from parsing fails
            // the check below and goes to the failure path.
            Type collectionType = new TypeToken<ApiResponse>() {
            }.getType();

            ApiResponse apiResponse = fragment.gson.fromJson(responseJson, collectionType);

            if (apiResponse != null && apiResponse.getMessage() != null && !apiResponse.getMessage().isEmpty()) {
                // Only an exact, case-sensitive match with this literal sets success. Any other
                // non-empty message is reported as a failure.
                if (apiResponse.getMessage().equals("IDG-00000000")) {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // any failure, including a thrown error, is reported once
            if (!isSuccess) {
                fragment.onAddFaceFailed();
            }
        }

        // The success updates run after the finally block. They happen only when no exception was
        // thrown and onAddFaceFailed was not called.
        if (isSuccess) {
            fragment.addFaceResultText.setText(fragment.getResources().getString(ErrorStringIds.ekyc_add_face_success));
            fragment.addFaceResultText.setTextColor(fragment.getResources().getColor(ColorResource.md_green_600));
            fragment.addFaceResultTextSecond.setText(fragment.getResources().getString(ErrorStringIds.ekyc_add_face_success));
            fragment.addFaceResultTextSecond.setTextColor(fragment.getResources().getColor(ColorResource.md_green_600));
            fragment.addFaceResultTextThird.setText(fragment.getResources().getString(ErrorStringIds.ekyc_add_face_success));
            fragment.addFaceResultTextThird.setTextColor(fragment.getResources().getColor(ColorResource.md_green_600));
        }
    }
}
