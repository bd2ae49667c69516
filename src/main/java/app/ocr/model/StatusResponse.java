/*
 * Gson target for a status reply with msg and result strings, each null when its key is absent.
 */
package app.ocr.model;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("msg")
    public String msg;

    @SerializedName("result")
    public String result;

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }
}
