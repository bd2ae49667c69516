/*
 * Gson target for a liveness check reply: flags for faked liveness and face swapping, plus text
 * fields for the liveness verdict, eye state, blur and a message, all read through getters.
 */
package app.ocr.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LivenessResult {
    @Expose
    @SerializedName("liveness")
    public String liveness;

    /**
     * Filled from is_eye_open and returned by getIsEyeOpen; like liveness and blurFace it is a
     * String, so its value is text, not a boolean.
     */
    @Expose
    @SerializedName("is_eye_open")
    public String eyeOpen;

    /**
     * Missing keys leave these two flags false.
     */
    @Expose
    @SerializedName("fake_liveness")
    public boolean fakeLiveness;

    @Expose
    @SerializedName("face_swapping")
    public boolean faceSwapping;

    @Expose
    @SerializedName("liveness_msg")
    public String livenessMsg;

    @Expose
    @SerializedName("blur_face")
    public String blurFace;

    public String getBlurFace() {
        return blurFace;
    }

    public String getIsEyeOpen() {
        return eyeOpen;
    }

    public String getLiveness() {
        return liveness;
    }

    public String getLivenessMsg() {
        return livenessMsg;
    }

    public boolean isFaceSwapping() {
        return faceSwapping;
    }

    public boolean isFakeLiveness() {
        return fakeLiveness;
    }
}
