/*
 * Converts BitSets to and from compact base-36 strings, and compares them bit by bit. encodeBits
 * reads the bits as a binary number with index 0 as the most significant digit, writes it in base
 * 36, and adds one '=' for each leading zero bit that BigInteger would drop. decodeBits puts those
 * zeros back before it sets bits by position. hasFewDifferences and compareBits scan both sets up
 * to the longer logical length.
 */
package com.ixmemex.evlador.util;

import com.google.common.primitives.Booleans;

import java.math.BigInteger;
import java.util.BitSet;

import org.apache.commons.lang3.StringUtils;

public class BitStrings {
    public static final int RADIX = 36;

    public static String encodeBits(BitSet bits) {
        StringBuilder bitString = new StringBuilder();
        // Loops to size(), the storage capacity, so trailing zeros stay as low-order digits; for
        // example, {1,3} in a 64-bit set gives "0101" followed by 60 zeros and one '='.
        for (int i = 0; i < bits.size(); i++) {
            bitString.append(bits.get(i) ? '1' : '0');
        }
        int numEqualsSigns = StringUtils.indexOf(bitString.toString(), '1');
        return new BigInteger(bitString.toString(), 2).toString(RADIX) + StringUtils.repeat("=", numEqualsSigns);
    }

    public static BitSet decodeBits(String encodedString) {
        int indexOfEqualsSign = StringUtils.indexOf(encodedString, '=');
        // Counts from the first '=' to the end, so '=' may appear only as trailing padding.
        int numberOfEqualsSigns = (indexOfEqualsSign == -1) ? 0 : encodedString.length() - indexOfEqualsSign;

        String withoutEquals = StringUtils.stripEnd(encodedString, "=");
        String bitString = new BigInteger(withoutEquals, RADIX).toString(2);
        bitString = StringUtils.repeat("0", numberOfEqualsSigns) + bitString;

        BitSet bitSet = new BitSet();
        for (int i = 0; i < bitString.length(); i++) {
            if (bitString.charAt(i) == '1') {
                bitSet.set(i);
            }
        }
        return bitSet;
    }

    public static BitSet bitsOf(int... indexes) {
        BitSet bits = new BitSet();
        for (int index : indexes) {
            bits.set(index);
        }
        return bits;
    }

    public static boolean hasFewDifferences(BitSet bits1, BitSet bits2, int limit) {
        int count = 0;
        for (int i = 0, max = Math.max(bits1.length(), bits2.length()); i < max; i++) {
            if (bits1.get(i) != bits2.get(i)) {
                count++;
                // Stops at the limit, so true means strictly fewer than limit differences; with
                // limit 2, one difference gives true and two give false.
                if (count >= limit) {
                    return false;
                }
            }
        }
        return true;
    }

    public static int compareBits(BitSet bits1, BitSet bits2) {
        for (int i = 0, max = Math.max(bits1.length(), bits2.length()); i < max; i++) {
            // The first differing index decides, and the set that has that bit set compares as
            // greater.
            int compare = Booleans.compare(bits1.get(i), bits2.get(i));
            if (compare != 0) {
                return compare;
            }
        }
        return 0;
    }
}
