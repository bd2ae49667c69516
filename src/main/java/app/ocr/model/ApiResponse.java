/*
 * Generic reply envelope that Gson fills from JSON: the body under "object" lands in payload as
 * the caller's Data type, next to a message, server version and error list read through getters.
 */
package app.ocr.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse<Data> {
    @SerializedName("message")
    public String message;

    @SerializedName("object")
    public Data payload;

    @Expose
    @SerializedName("server_version")
    public String serverVersion;

    @Expose
    @SerializedName("errors")
    public List<String> errors;

    public List<String> getErrors() {
        return errors;
    }

    public String getMessage() {
        return message;
    }

    public Data getPayload() {
        return payload;
    }

    public String getServerVersion() {
        return serverVersion;
    }
}
