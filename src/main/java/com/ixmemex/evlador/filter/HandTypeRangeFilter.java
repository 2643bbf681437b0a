/*
 * Restricts hands to an inclusive range of hand type ids, stored as two ints and turned back into
 * HandType values only when asked. The range is written to JSON as startHandId and endHandId and
 * read back from the same keys. Equality and hashing both work on the same "start,end" text.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.util.Hashes;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.logger.Log;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HandTypeRangeFilter extends Filter<HandType[]> {

    public static final String HAND_TYPE_RANGE_KEY = "handTypeRange";
    /**
     * When startId is greater than endId, the SQL condition can match no rows.
     */
    private final int startId;
    private final int endId;

    public HandTypeRangeFilter(int startId, int endId) {
        this.startId = startId;
        this.endId = endId;
    }

    @Override
    String getKey() {
        return HAND_TYPE_RANGE_KEY;
    }

    @Override
    JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.add("startHandId", new JsonPrimitive(startId));
        json.add("endHandId", new JsonPrimitive(endId));
        return json;
    }

    static HandTypeRangeFilter fromJson(JsonElement rawFilter) {
        JsonObject filterObject = rawFilter.getAsJsonObject();
        int startHandId = filterObject.getAsJsonPrimitive("startHandId").getAsInt();
        int endHandId = filterObject.getAsJsonPrimitive("endHandId").getAsInt();
        return new HandTypeRangeFilter(startHandId, endHandId);
    }

    @Override
    @NotNull
    String getSqlCondition() {
        // Both bounds are inclusive: for ids 4 and 9, a hand type id of 4, 9 or anything in
        // between matches.
        return "f.handtypeid >= ? and f.handtypeid <= ?";
    }

    @Override
    @NotNull
    List<Object> getSqlParams() {
        // The order is start first, then end, which binds startId to ">=" and endId to "<=".
        // Changing this order changes which hands match.
        return listOf(startId, endId);
    }

    public HandType[] getHandTypes() {
        // Index 0 is the start and index 1 the end, the same layout FilterFactory builds the
        // filter from.
        return new HandType[] { HandType.forId(startId), HandType.forId(endId) };
    }

    @Override
    public boolean isSingleValue() {
        return false;
    }

    @Override
    public int hashCode() {
        try {
            // The key is the two ids joined with a separator, so pairs such as (1,23) and (12,3)
            // give different keys. equals uses the same key.
            String input = "" + startId + "," + endId;
            String hexDigest = Hashes.md5Hex(input);
            // The 32-character hex digest is read as a positive 128-bit number, and intValue keeps
            // its low 32 bits, which are its last eight hex digits.
            BigInteger bigInt = new BigInteger(hexDigest, 16);
            return bigInt.intValue();
        } catch (Exception e) {
            Log.error("Hand Type Range Filter error", e);
            // Any failure while hashing is logged, and the hash falls back to 0.
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        String thisKey = "" + startId + "," + endId;
        HandTypeRangeFilter that = (HandTypeRangeFilter) o;
        String thatKey = "" + that.startId + "," + that.endId;

        return thisKey.equals(thatKey);
    }

    @Override
    public Object getValue() {
        return getHandTypes();
    }

}
