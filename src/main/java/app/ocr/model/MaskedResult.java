/*
 * Gson target for a reply carrying one masked string, read through getMasked.
 */
package app.ocr.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MaskedResult {
    @Expose
    @SerializedName("masked")
    public String masked;

    public String getMasked() {
        return masked;
    }
}
