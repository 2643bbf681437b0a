/*
 * Identifies a table by poker network and table name, with value equality, hashing and ordering
 * over both fields. normalized and stripAnte rewrite PokerStars names into a common form by
 * removing bracketed ID prefixes and an " (Ante)" suffix. Keys for the same table under different
 * name variants can then compare equal. stripIdPrefix does the prefix removal, and keys for other
 * networks pass through unchanged. main prints equality checks across name variants and some
 * sample prefix removals.
 */
package com.ixmemex.evlador.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ComparisonChain;
import com.ixmemex.evlador.util.NumberUtils2;
import com.evlador.parser.model.PokerNetwork;

import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class TableKey implements Comparable {

    private final PokerNetwork network;
    private final String tableName;

    public TableKey(PokerNetwork pokerNetwork, String tableName) {
        // Both fields are required to be non-null, which equals, hashCode and compareKey rely on.
        this.network = Objects.requireNonNull(pokerNetwork);
        this.tableName = Objects.requireNonNull(tableName);
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    public String getTableName() {
        return tableName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires exactly the same class, so a subclass instance never equals a TableKey.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        TableKey otherKey = (TableKey) obj;
        return (this.network.equals(otherKey.network))
                && (this.tableName.equals(otherKey.tableName));
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal keys always have equal
        // hashes.
        return (31 * this.network.hashCode()) + this.tableName.hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("pokerNetwork", network).add("tableName", tableName).toString();
    }

    public int compareKey(@NotNull TableKey o) {
        // Orders by network first, then by table name.
        return ComparisonChain.start()
                .compare(network, o.network)
                .compare(tableName, o.tableName)
                .result();
    }

    /**
     * Only PokerStars names are rewritten; names with "#" go through NumberUtils2, other
     * PokerStars names go through stripAnte, and any other key is returned unchanged.
     */
    @NotNull
    public TableKey normalized() {
        if (!network.equals(PokerNetwork.POKER_STARS)) {
            return this;
        }
        if (tableName.contains("#")) {
            String tableName = NumberUtils2.normalizeTableName(this.tableName);
            return new TableKey(network, tableName);
        }
        return stripAnte();
    }

    public TableKey stripAnte() {
        if (!network.equals(PokerNetwork.POKER_STARS)) {
            return this;
        }

        String newTableName = tableName;
        final String strippedId = stripIdPrefix(newTableName);
        if (!strippedId.equals(newTableName)) {
            newTableName = strippedId;
        }

        final String propName = " (Ante)";
        int propNameIndex = newTableName.indexOf(propName);
        // Cuts only when the marker follows some text: "Grogler II (Ante)" becomes "Grogler II",
        // while a name that starts with " (Ante)" is kept.
        if (propNameIndex > 0) {
            newTableName = newTableName.substring(0, propNameIndex);
        }

        // Returns this when nothing changed, so a new object is created only for a rewritten name.
        if (newTableName.equals(tableName)) {
            return this;
        }

        return new TableKey(network, newTableName);
    }

    public static String stripIdPrefix(String tableName) {
        // A name containing AAMS first drops everything up to its first closing bracket, before
        // the loop runs.
        if (tableName.contains("AAMS") && tableName.contains("]")) {
            tableName = tableName.substring(tableName.indexOf("]") + 1);
        }
        int indexOfId = tableName.toUpperCase(Locale.ENGLISH).indexOf("ID");
        // Each pass removes text up to the first "]" while an "ID" in any case appears before it;
        // "[AAMS ID: X][Participation ID: Y]Name" loses both bracket groups and leaves "Name".
        while (indexOfId >= 0) {
            final int indexOfClosingBracket = tableName.indexOf("]");
            // Stops when no bracket follows the "ID": "Midas IV" holds "ID" at index 1 once
            // upper-cased but has no "]", so it is returned unchanged.
            if (indexOfClosingBracket > indexOfId) {
                tableName = tableName.substring(indexOfClosingBracket + 1);
            } else {
                break;
            }
            indexOfId = tableName.toUpperCase(Locale.ENGLISH).indexOf("ID");
        }

        return tableName;
    }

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

        System.out.println(key1.stripAnte().equals(key7.stripAnte()));
        System.out.println(key4.stripAnte().equals(key6.stripAnte()));
        System.out.println(key1.stripAnte().equals(key2.stripAnte()));
        System.out.println(key1.stripAnte().equals(key3.stripAnte()));
        System.out.println(key4.stripAnte().equals(key5.stripAnte()));
        System.out.println(key6.stripAnte().equals(key7.stripAnte()));
        System.out.println(key1.stripAnte().equals(key8.stripAnte()));
        System.out.println(key9.stripAnte().equals(key10.stripAnte()));

        System.out.println(stripIdPrefix("[AAMS ID: M5261302D72C62RX][Participation ID: N526231B56BBD5DD]Malabar V"));
        System.out.println(stripIdPrefix("[ADM ID: M5B33303A64C90CQ][Participation ID: N5B3331FF052B1ZU]Aquarius"));
        System.out.println(stripIdPrefix("Midas IV"));
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Any argument that is not a TableKey throws ClassCastException.
        return compareKey((TableKey) o);
    }
}
