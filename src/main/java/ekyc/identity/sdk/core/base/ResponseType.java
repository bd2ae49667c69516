/*
 * Builds the Gson Type for the ApiResponse envelope with each result class as its payload. Each
 * method uses an anonymous TypeToken subclass, which keeps the generic argument available at
 * runtime so Gson can fill the payload with the right class.
 */
package ekyc.identity.sdk.core.base;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import app.ocr.model.ApiResponse;
import app.ocr.model.IdCardOcrResult;
import app.ocr.model.IdCheckResult;
import app.ocr.model.LivenessResult;
import app.ocr.model.PassportOcrResult;

/**
 * Gson types of the server's response envelopes.
 */
public class ResponseType {

    /**
     * The context is neither used nor stored, so every instance gives the same types.
     */
    public ResponseType(Context context) {
    }

    public Type getTypeLiveness() {
        return new TypeToken<ApiResponse<LivenessResult>>() {
        }.getType();
    }

    public Type getTypeIdCard() {
        return new TypeToken<ApiResponse<IdCardOcrResult>>() {
        }.getType();
    }

    public Type getTypePassport() {
        return new TypeToken<ApiResponse<PassportOcrResult>>() {
        }.getType();
    }

    public Type getTypeIdCheck() {
        return new TypeToken<ApiResponse<IdCheckResult>>() {
        }.getType();
    }
}
