/*
 * Reads single bits of a packed long for the database's BITGET function, as a static method the
 * database can call.
 */
package com.ixmemex.evlador.database.dialect;

/**
 * The Java side of the BITGET function that the Derby schema declares, which
 * {@link DerbyDialect#bitGetExpression(String, int)} uses to read one fact bit of a packed column.
 */
public final class DerbyBitOps {

    private DerbyBitOps() {
    }

    /**
     * @return bit {@code index} (0 to 63) of {@code value}, as 0 or 1
     */
    public static int bitGet(long value, int index) {
        // The unsigned shift brings the bit down without sign fill, and the mask keeps it. For
        // value 5 (binary 101), index 2 gives 1 and index 1 gives 0. Java uses only the low six
        // bits of a long shift count, so index 64 reads bit 0.
        return (int) ((value >>> index) & 1L);
    }
}
