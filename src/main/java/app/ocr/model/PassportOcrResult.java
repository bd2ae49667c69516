/*
 * Gson target for a passport OCR reply, holding the recognised name, birth day and place, gender,
 * nationality, id and passport number, warnings and confidence scores, each returned by a getter.
 */
package app.ocr.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PassportOcrResult {
    /**
     * Kept apart from passportNo; both come from distinct keys and the class never relates them.
     */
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

    @SerializedName("passport_no")
    public String passportNo;

    @SerializedName("birth_place")
    public String birthPlace;

    /**
     * Left null when warning_msg is absent.
     */
    @SerializedName("warning_msg")
    public List<String> warningMsg;

    @Expose
    @SerializedName("expire_warning")
    public String expireWarning;

    @Expose
    @SerializedName("name_prob")
    public float nameProb;

    @Expose
    @SerializedName("birth_day_prob")
    public float birthDayProb;

    @Expose
    @SerializedName("id_probs")
    public String idProbs;

    public float getBirthDayProb() {
        return birthDayProb;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public String getBirthPlace() {
        return birthPlace;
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

    public String getPassportNo() {
        return passportNo;
    }

    public List<String> getWarningMsg() {
        return warningMsg;
    }
}
