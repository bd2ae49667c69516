/*
 * Holds a date and front and rear image hashes, nested as an identity record's extra info and
 * turned into an org.json object by toJson.
 */
package app.ocr.model;

import java.util.Date;

import org.json.JSONObject;

import ekyc.common.EkycUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageHashes {
    @Expose
    @SerializedName("date")
    public String date;

    @Expose
    @SerializedName("hash_front")
    public String hashFront;

    @Expose
    @SerializedName("hash_rear")
    public String hashRear;

    /**
     * Stamps the current time through EkycUtils.formatDate; Gson uses this no-argument constructor
     * too, so a reply without a date key keeps this value.
     */
    public ImageHashes() {
        date = EkycUtils.formatDate(new Date());
    }

    public JSONObject toJson() {
        JSONObject j = new JSONObject();
        try {
            j.put("date", date == null ? JSONObject.NULL : date);
            j.put("hash_front",hashFront == null ? JSONObject.NULL : hashFront);
            // hash_rear is written only when EkycUtils.isEmpty says it is non-empty, so an unset
            // rear hash drops the key, while date and hash_front are always present.
            if (!EkycUtils.isEmpty(hashRear)) {
                j.put("hash_rear", hashRear == null ? JSONObject.NULL : hashRear);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return j;
    }

    public void setHashFront(String hashFront) {
        this.hashFront = hashFront;
    }

    public void setHashRear(String hashRear) {
        this.hashRear = hashRear;
    }
}
