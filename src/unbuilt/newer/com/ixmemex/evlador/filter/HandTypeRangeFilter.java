/*
 * Restricts rows to hand type ids within an inclusive range. The two ids are the filter's only
 * state. They are written to and read from a JSON object with startHandId and endHandId, and toSql
 * combines them into two comparisons joined by " and ". getHandTypes maps them to hand types, and
 * equals and hashCode compare them as text. It is not a row filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.util.Digests;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.logger.Log;
import org.annotation.marker.UiComponentMarker;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public class HandTypeRangeFilter extends Criterion<HandType[]> {

    public static final String NAME = "handTypeRange";
    private final int startHandId;
    private final int endHandId;

    /**
     * No order is enforced; with start 10 and end 3, no id satisfies both bounds.
     */
    public HandTypeRangeFilter(int startHandId, int endHandId) {
        this.startHandId = startHandId;
        this.endHandId = endHandId;
    }

    @Override
    String jsonKey() {
        return NAME;
    }

    @Override
    JsonElement toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("startHandId", new JsonPrimitive(startHandId));
        jsonObject.add("endHandId", new JsonPrimitive(endHandId));
        return jsonObject;
    }

    static HandTypeRangeFilter fromJson(JsonElement jsonElement) {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        int startHandId = jsonObject.getAsJsonPrimitive("startHandId").getAsInt();
        int endHandId = jsonObject.getAsJsonPrimitive("endHandId").getAsInt();
        return new HandTypeRangeFilter(startHandId, endHandId);
    }


    @Override
    @UiComponentMarker
    SqlClause toSql() {
        // The start id is the lower bound and the end id the upper bound; e.g. start 3, end 10
        // matches ids 3 to 10.
        return Criteria.allOfArray(" and ", false, new SqlClause[]{Criteria.compare("f.handtypeid", ">=", startHandId, true), Criteria.compare(
                "f.handtypeid",
                "<=",
                endHandId,
                true)});
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    public HandType[] getHandTypes() {
        // Element 0 is the start type and element 1 the end type, each looked up by
        // HandType.forId.
        HandType[] handTypes = new HandType[2];
        handTypes[0] = HandType.forId(startHandId);
        handTypes[1] = HandType.forId(endHandId);
        return handTypes;
    }

    @Override
    public int hashCode() {
        try {
            // Both equals and hashCode use the two ids joined by a separator, so (1, 23) and
            // (12, 3) give different text.
            String source = "" + startHandId + "," + endHandId;
            // The MD5 hex digest is parsed as a base-16 number, and intValue keeps its low 32 bits
            // as the hash.
            BigInteger i = new BigInteger(Digests.md5HexLower(source), 16);
            return i.intValue();
        } catch (NoSuchAlgorithmException e) {
            Log.error("No such algorithm", e);
        }
        // If the digest algorithm is unavailable, the error is logged and every instance hashes to
        // 0, which still agrees with equals.
        return 0; // error
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Comparing the joined text gives the same result as comparing both ids, since each int
        // has a single decimal form.
        String fingerprint = "" + startHandId + "," + endHandId;
        String oFingerprint = "" + ((HandTypeRangeFilter) o).startHandId + "," + ((HandTypeRangeFilter) o).endHandId;
        return fingerprint.equals(oFingerprint);
    }

    @Override
    public Object getValue() {
        return getHandTypes();
    }
}
