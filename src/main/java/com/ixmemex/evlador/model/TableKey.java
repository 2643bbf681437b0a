/*
 * Identifies a table by its network and name and serves as the key of the table cache. Both parts
 * must be non-null, and equality, hashing and ordering use exactly these two fields. For
 * PokerStars names, withNormalizedName strips bracketed ID prefixes and a trailing " (Ante)", so
 * the same table with or without such decorations yields equal keys. The static
 * stripTournamentPrefix does the prefix work, and main prints sample comparisons.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.util.NumberUtils2;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ComparisonChain;
import com.evlador.parser.model.PokerNetwork;

import java.util.Locale;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class TableKey implements Comparable {

    private final PokerNetwork network;
    private final String tableName;

    /**
     * Both arguments are null-checked here, so every key can be hashed and compared without null
     * checks.
     */
    public TableKey(PokerNetwork network, String tableName) {
        this.network = Objects.requireNonNull(network);
        this.tableName = Objects.requireNonNull(tableName);
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    public String getTableName() {
        return tableName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TableKey tableKey = (TableKey) o;

        return network.equals(tableKey.network) && tableName.equals(tableKey.tableName);
    }

    @Override
    public int hashCode() {
        int result = network.hashCode();
        result = 31 * result + tableName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("pokerNetwork", network)
                .add("tableName", tableName)
                .toString();
    }

    /**
     * Orders by network first, then by table name.
     */
    public int compareKeys(@NotNull TableKey o) {
        return ComparisonChain.start()
                .compare(this.network, o.network)
                .compare(this.tableName, o.tableName)
                .result();
    }

    /**
     * Only PokerStars names change. A name containing "#" is rebuilt through
     * NumberUtils2.cleanTableName. Any other PokerStars name goes through withNormalizedName.
     * Every other case returns this same instance.
     */
    @NotNull
    public TableKey withCleanedName() {
        if (network.equals(PokerNetwork.POKER_STARS)) {
            if (tableName.contains("#")) {
                String cleanName = NumberUtils2.cleanTableName(tableName);
                return new TableKey(network, cleanName);
            } else {
                return withNormalizedName();
            }
        }
        return this;
    }

    /**
     * Two steps run in order: prefix removal, then cutting " (Ante)" and everything after it. For
     * example, "Grogler II (Ante)" becomes "Grogler II". A key for another network, or one whose
     * name does not change, returns this same instance.
     */
    public TableKey withNormalizedName() {
        if (network.equals(PokerNetwork.POKER_STARS)) {
            String normalizedName = tableName;

            String withoutPrefix = stripTournamentPrefix(normalizedName);
            if (!withoutPrefix.equals(normalizedName)) {
                normalizedName = withoutPrefix;
            }

            // Requiring an index above 0 keeps a name that starts with " (Ante)" as it is, so the
            // name never becomes empty through this step.
            final int indexAF = normalizedName.indexOf(" (Ante)");
            if (indexAF > 0) {
                normalizedName = normalizedName.substring(0, indexAF);
            }

            if (!normalizedName.equals(tableName)) {
                return new TableKey(network, normalizedName);
            }
        }
        return this;
    }

    /**
     * Works on any string regardless of network. Names with no bracketed prefix come back
     * unchanged.
     */
    public static String stripTournamentPrefix(String input) {
        String name = input;
        // For a name holding both "AAMS" and "]", everything up to and including the first "]" is
        // dropped once.
        if (name.contains("AAMS") && name.contains("]")) {
            name = name.substring(name.indexOf("]") + 1);
        }
        // Each pass drops one bracket group when its first "]" lies after the first "ID". For
        // example, "[ADM ID: a][Participation ID: b]Aquarius" loses one group, then the next,
        // leaving "Aquarius", which holds no "ID".
        int indexID = name.toUpperCase(Locale.ENGLISH).indexOf("ID");
        while (indexID >= 0) {
            final int indexBR = name.indexOf("]");
            // When no "]" follows the "ID", the loop stops. For example, "MIDAS IV" has "ID" at 1
            // but no "]", so "Midas IV" is returned whole.
            if (indexBR > indexID) {
                name = name.substring(indexBR + 1);
            } else {
                break;
            }
            indexID = name.toUpperCase(Locale.ENGLISH).indexOf("ID");
        }
        return name;
    }

    /**
     * Prints whether pairs of sample PokerStars names normalize to equal keys, then prints
     * stripTournamentPrefix results for three names.
     */
    public static void main(String[] args) {
        TableKey key1 = new TableKey(PokerNetwork.POKER_STARS, "Grogler II (Ante)");
        TableKey key2 = new TableKey(PokerNetwork.POKER_STARS, "[AAMS ID: M5247302CF513FRV]Grogler II");
        TableKey key3 = new TableKey(PokerNetwork.POKER_STARS, "[AAMS ID: M5247302CF513FRV][Participation ID: N524731B2FBDB9DB]Grogler II");
        TableKey key4 = new TableKey(PokerNetwork.POKER_STARS, "Sirio #2");
        TableKey key5 = new TableKey(PokerNetwork.POKER_STARS, "[AAMS ID: M5246302CEB994DJ]Sirio #2");
        TableKey key6 = new TableKey(PokerNetwork.POKER_STARS, "Shun");
        TableKey key7 = new TableKey(PokerNetwork.POKER_STARS, "[ID AAMS: M5245302CE5B3FEY][ID di partecipazione: N524731B2F5E50IX]Shun");
        TableKey key8 = new TableKey(PokerNetwork.POKER_STARS, "[AAMS ID: M5247302CF513FRV][Participation ID: N524731B2FBDB9DB]Grogler II (Ante)");
        TableKey key9 = new TableKey(PokerNetwork.POKER_STARS, "[ADM ID: M5B33303A64C90CQ][Participation ID: N5B3331FF052B1ZU]Aquarius");
        TableKey key10 = new TableKey(PokerNetwork.POKER_STARS, "Aquarius");

        System.out.println(key1.withNormalizedName().equals(key7.withNormalizedName()));
        System.out.println(key4.withNormalizedName().equals(key6.withNormalizedName()));
        System.out.println(key1.withNormalizedName().equals(key2.withNormalizedName()));
        System.out.println(key1.withNormalizedName().equals(key3.withNormalizedName()));
        System.out.println(key4.withNormalizedName().equals(key5.withNormalizedName()));
        System.out.println(key6.withNormalizedName().equals(key7.withNormalizedName()));
        System.out.println(key1.withNormalizedName().equals(key8.withNormalizedName()));
        System.out.println(key9.withNormalizedName().equals(key10.withNormalizedName()));

        System.out.println(stripTournamentPrefix("[AAMS ID: M5261302D72C62RX][Participation ID: N526231B56BBD5DD]Malabar V"));
        System.out.println(stripTournamentPrefix("[ADM ID: M5B33303A64C90CQ][Participation ID: N5B3331FF052B1ZU]Aquarius"));
        System.out.println(stripTournamentPrefix("Midas IV"));

    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Any argument that is not a TableKey throws ClassCastException.
        return compareKeys((TableKey) o);
    }
}
