/*
 * Checks the JSON that IdentityRecord and ImageHashes write, run under Robolectric. It pins down
 * which keys are always written, which are written as JSON null when unset, and which are left out
 * entirely.
 */
package app.ocr.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentityRecordTest {

    @Test
    public void toJsonWritesEveryKeyWithNullsAndNestedHashes() throws Exception {
        IdentityRecord record = new IdentityRecord();
        record.setCardId("012345678901");
        record.setFullname("Tran Van B");
        record.setVerified(true);
        ImageHashes hashes = new ImageHashes();
        hashes.setHashFront("front-hash");
        record.setExtraInfo(hashes);

        JSONObject json = record.toJson();

        // The count of 17 is every key toJson writes for a record with only a few fields set, and
        // verified is not one of them. Adding a serialized field changes this number.
        assertEquals(17, json.length());
        assertEquals("012345678901", json.getString("card_id"));
        assertEquals("Tran Van B", json.getString("fullname"));
        assertTrue(json.isNull("passport_id"));
        assertTrue(json.has("passport_id"));
        assertFalse(json.has("verified"));
        JSONObject extra = json.getJSONObject("extra_info");
        assertEquals("front-hash", extra.getString("hash_front"));
        // The nested hashes carry a date even though only the front hash was set, while the unset
        // rear hash is left out rather than written as null.
        assertFalse(extra.isNull("date"));
        assertFalse(extra.has("hash_rear"));
    }

    @Test
    public void imageHashesWriteRearOnlyWhenPresentAndFrontNullAsJsonNull() throws Exception {
        ImageHashes hashes = new ImageHashes();
        // An empty rear hash counts as absent, so its key is dropped, while the unset front hash
        // is still written as JSON null.
        hashes.setHashRear("");
        assertFalse(hashes.toJson().has("hash_rear"));
        assertTrue(hashes.toJson().isNull("hash_front"));

        hashes.setHashRear("rear-hash");
        assertEquals("rear-hash", hashes.toJson().getString("hash_rear"));

        IdentityRecord empty = new IdentityRecord();
        assertTrue(empty.toJson().isNull("extra_info"));
    }
}
