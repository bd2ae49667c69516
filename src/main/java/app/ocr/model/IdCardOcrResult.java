/*
 * Holds the fields Gson reads from an identity-card OCR reply: the recognised text of each card
 * field, warning lists, expiry warnings and per-field confidence numbers. Every value arrives
 * through the annotated keys and is read back only through getters; nothing is computed or checked
 * here.
 */
package app.ocr.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdCardOcrResult {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("birth_day")
    public String birthDay;

    @SerializedName("nationality")
    public String nationality;

    @SerializedName("gender")
    public String gender;

    @SerializedName("origin_location")
    public String originLocation;

    /**
     * Null, not an empty list, when the reply has no warning_msg key.
     */
    @SerializedName("warning_msg")
    public List<String> warningMsg;

    @SerializedName("back_expire_warning")
    public String backExpireWarning;

    @SerializedName("expire_warning")
    public String expireWarning;

    @SerializedName("recent_location")
    public String recentLocation;

    @SerializedName("issue_place")
    public String issuePlace;

    /**
     * A missing type_id key leaves this at 0, which cannot be told apart from a sent 0.
     */
    @SerializedName("type_id")
    public int typeId;

    @Expose
    @SerializedName("name_prob")
    public float nameProb;

    @Expose
    @SerializedName("origin_location_prob")
    public float originLocationProb;

    /**
     * Unlike the other confidence fields this is kept as a String, so any numbers inside it are
     * not parsed here.
     */
    @Expose
    @SerializedName("id_probs")
    public String idProbs;

    @Expose
    @SerializedName("birth_day_prob")
    public float birthDayProb;

    @Expose
    @SerializedName("recent_location_prob")
    public float recentLocationProb;

    public String getBackExpireWarning() {
        return backExpireWarning;
    }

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

    public String getIssuePlace() {
        return issuePlace;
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

    public String getOriginLocation() {
        return originLocation;
    }

    public float getOriginLocationProb() {
        return originLocationProb;
    }

    public String getRecentLocation() {
        return recentLocation;
    }

    public float getRecentLocationProb() {
        return recentLocationProb;
    }

    public int getTypeId() {
        return typeId;
    }

    public List<String> getWarningMsg() {
        return warningMsg;
    }
}
