/*
 * Holds one hand class and orders it only by the packed int that EquivalenceClasses.fromBytes
 * builds at construction. compareTo, equals and hashCode all use that int, so two instances with
 * the same group and ranks are equal and interchangeable as map keys. getCards and toString render
 * the stored ranks back as text.
 */
package com.evlador.parser.handevaluator.classes;

/**
 * One kind of five-card poker hand: a group (high card 0 up to straight flush 8) and the five ranks
 * (deuce 0 .. ace 12) in the order that decides between hands of the group, e.g. a pair first,
 * then its kickers. Stronger classes compare greater.
 */
public class EquivalenceClass implements Comparable<EquivalenceClass> {

    private static final String RANKS = "23456789TJQKA";

    private final int groupid;
    private final byte[] ranks;
    private final int intRepresentation;

    public EquivalenceClass(int groupid, byte[] ranks) {
        this.groupid = groupid;
        // The clone keeps later changes to the caller's array from altering getCards while
        // intRepresentation stays fixed.
        this.ranks = ranks.clone();
        this.intRepresentation = EquivalenceClasses.fromBytes(groupid, ranks);
    }

    public int getGroupid() {
        return groupid;
    }

    /**
     * Package-private so EquivalenceClasses can key its map by it.
     */
    int getIntRepresentation() {
        return intRepresentation;
    }

    /**
     * The five ranks as text, e.g. "AAKKQ".
     */
    public String getCards() {
        StringBuilder sb = new StringBuilder();
        for (byte rank : ranks) {
            // Each rank must lie in 0..12, otherwise charAt throws
            // StringIndexOutOfBoundsException.
            sb.append(RANKS.charAt(rank));
        }
        return sb.toString();
    }

    @Override
    public int compareTo(EquivalenceClass other) {
        return Integer.compare(intRepresentation, other.intRepresentation);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EquivalenceClass && ((EquivalenceClass) o).intRepresentation == intRepresentation;
    }

    @Override
    public int hashCode() {
        return intRepresentation;
    }

    @Override
    public String toString() {
        return groupid + ":" + getCards();
    }
}
