/*
 * Receives a Gson-parsed identity check reply: recognised id, name, birth day, gender, nationality
 * and recent location, their confidence scores and warnings, all exposed through getters only. It
 * carries a narrower field set than the card OCR result, with no origin location, issue place,
 * type id or back-expiry warning.
 */
package app.ocr.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdCheckResult {
    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("birth_day")
    public String birthDay;

    @Expose
    @SerializedName("gender")
    public String gender;

    @Expose
    @SerializedName("nationality")
    public String nationality;

    @Expose
    @SerializedName("recent_location")
    public String recentLocation;

    /**
     * Scores default to 0.0 when their key is absent from the JSON.
     */
    @Expose
    @SerializedName("name_prob")
    public float nameProb;

    @Expose
    @SerializedName("recent_location_prob")
    public float recentLocationProb;

    @Expose
    @SerializedName("birth_day_prob")
    public float birthDayProb;

    /**
     * Stored as text, unlike the float scores beside it.
     */
    @Expose
    @SerializedName("id_probs")
    public String idProbs;

    @Expose
    @SerializedName("expire_warning")
    public String expireWarning;

    @SerializedName("warning_msg")
    public List<String> warningMsg;

    public String getBirthDay() {
        return birthDay;
    }

    public float getBirthDayProb() {
        return birthDayProb;
    }

    public String getExpireWarning() {
        return expireWarning;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getIdProbs() {
        return idProbs;
    }

    public String getName() {
        return name;
    }

    public float getNameProb() {
        return nameProb;
    }

    public String getNationality() {
        return nationality;
    }

    public String getRecentLocation() {
        return recentLocation;
    }

    public float getRecentLocationProb() {
        return recentLocationProb;
    }

    public List<String> getWarningMsg() {
        return warningMsg;
    }
}
