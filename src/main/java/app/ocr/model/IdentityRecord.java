/*
 * Describes one customer's identity record, with one slot per document kind, personal details and
 * a nested set of image hashes. Gson maps the annotated keys, while toJson builds the same key set
 * by hand as an org.json object. The four transient flags are left out of both forms. Setters
 * exist for most fields; the customer, police, other and other-type values are reachable only
 * through the public fields.
 */
package app.ocr.model;

import org.json.JSONObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdentityRecord {
    @Expose
    @SerializedName("customer_id")
    public String customerId;

    @Expose
    @SerializedName("card_id")
    public String cardId;

    @Expose
    @SerializedName("passport_id")
    public String passportId;

    @Expose
    @SerializedName("driver_license_id")
    public String driverLicenseId;

    @Expose
    @SerializedName("military_id")
    public String militaryId;

    @Expose
    @SerializedName("police_id")
    public String policeId;

    @Expose
    @SerializedName("other_id")
    public String otherId;

    @Expose
    @SerializedName("fullname")
    public String fullname;

    @Expose
    @SerializedName("dob")
    public String dob;

    @Expose
    @SerializedName("gender")
    public String gender;

    @Expose
    @SerializedName("address")
    public String address;

    @Expose
    @SerializedName("hometown")
    public String hometown;

    @Expose
    @SerializedName("nationality")
    public String nationality;

    @Expose
    @SerializedName("ipfs")
    public String ipfs;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("other_type")
    public String otherType;

    /**
     * Nested object; Gson reads it as an ImageHashes, and toJson expands it through that class's
     * own toJson rather than as a string.
     */
    @Expose
    @SerializedName("extra_info")
    public ImageHashes extraInfo;

    // Local state flags; transient so they are not serialized
    public transient boolean uploaded = false;

    /**
     * Each flag starts false and changes only through its setter or the public field; nothing in
     * this class ties one flag to another.
     */
    public transient boolean verified = false;

    public transient boolean submitted = false;

    public transient boolean locked = false;

    public void setExtraInfo(ImageHashes extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public boolean isSubmitted() {
        return this.submitted;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setDriverLicenseId(String driverLicenseId) {
        this.driverLicenseId = driverLicenseId;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isUploaded() {
        return this.uploaded;
    }

    /**
     * Always writes all seventeen keys: a null field becomes JSONObject.NULL, since putting a Java
     * null would drop the key. For example, a record with only fullname set yields fullname plus
     * sixteen null-valued keys.
     */
    public JSONObject toJson() {
        JSONObject j = new JSONObject();
        try {
            j.put("customer_id", customerId == null ? JSONObject.NULL : customerId);
            j.put("card_id", cardId == null ? JSONObject.NULL : cardId);
            j.put("passport_id", passportId == null ? JSONObject.NULL : passportId);
            j.put("driver_license_id", driverLicenseId == null ? JSONObject.NULL : driverLicenseId);
            j.put("military_id", militaryId == null ? JSONObject.NULL : militaryId);
            j.put("police_id", policeId == null ? JSONObject.NULL : policeId);
            j.put("other_id", otherId == null ? JSONObject.NULL : otherId);
            j.put("fullname", fullname == null ? JSONObject.NULL : fullname);
            j.put("dob", dob == null ? JSONObject.NULL : dob);
            j.put("gender", gender == null ? JSONObject.NULL : gender);
            j.put("address", address == null ? JSONObject.NULL : address);
            j.put("hometown", hometown == null ? JSONObject.NULL : hometown);
            j.put("nationality", nationality == null ? JSONObject.NULL : nationality);
            j.put("ipfs", ipfs == null ? JSONObject.NULL : ipfs);
            j.put("title", title == null ? JSONObject.NULL : title);
            j.put("other_type", otherType == null ? JSONObject.NULL : otherType);
            // A present extraInfo is stored as its own JSONObject, so extra_info nests an object
            // whose hash_rear key may be absent.
            j.put("extra_info", extraInfo == null ? JSONObject.NULL
                    : extraInfo.toJson());
        } catch (Exception e) {
            // A failure is only printed; keys put before it stay and the partial object is still
            // returned, so callers get no signal.
            e.printStackTrace();
        }
        return j;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public void setIpfs(String ipfs) {
        this.ipfs = ipfs;
    }

    public void setMilitaryId(String militaryId) {
        this.militaryId = militaryId;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setPassportId(String passportId) {
        this.passportId = passportId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
