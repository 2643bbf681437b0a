/*
 * Works out which HandPlayerFact values hold for one player in one hand and packs them into arrays
 * of long bit words. fromSummary tests every fact against a summary, and the result can then be
 * queried or flattened into five columns (or the first four, through toPackedArray). In those
 * columns each fact sets its own bit mask in its own column.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.summary.HandPlayerSummary;

import java.util.Arrays;
import java.util.EnumSet;

public class HandPlayerFactSet {
  /**
   * The constructor stores the caller's set without copying it, so changes the caller makes to
   * that set afterwards show through here.
   */
  private final EnumSet<HandPlayerFact> facts;
  public static final int PACKED_COLUMN_COUNT = 5;

  public HandPlayerFactSet(EnumSet<HandPlayerFact> facts) {
    this.facts = facts;
  }

  public static HandPlayerFactSet fromSummary(HandPlayerSummary handPlayerSummary) {
    EnumSet<HandPlayerFact> facts = EnumSet.noneOf(HandPlayerFact.class);
    // Facts are tested in enum declaration order, and each calculate call receives the facts found
    // so far. A fact can therefore depend on facts declared before it but never sees later ones.
    for (HandPlayerFact handPlayerFact : HandPlayerFact.values()) {
      if (handPlayerFact.calculate(handPlayerSummary, facts)) {
        facts.add(handPlayerFact);
      }
    }
    return new HandPlayerFactSet(facts);
  }

  public static HandPlayerFactSet calculate(HandPlayerSummary handPlayerSummary) {
    return fromSummary(handPlayerSummary);
  }

  public boolean contains(HandPlayerFact fact) {
    return facts.contains(fact);
  }

  public boolean hasFact(HandPlayerFact fact) {
    return contains(fact);
  }

  public long[] toPackedColumns() {
    long[] packedFacts = new long[PACKED_COLUMN_COUNT];
    for (HandPlayerFact fact : facts) {
      // Column numbers are 1-based: a fact in column 2 with mask 0x4 sets that bit in
      // packedFacts[1]. A column number outside 1..5 throws ArrayIndexOutOfBoundsException.
      packedFacts[fact.getPackedFactColumnNumber() - 1] |= fact.getFieldMask();
    }
    return packedFacts;
  }

  /**
   * The first four packed words, for the writers whose hand rows hold four fact words; facts of
   * the fifth word are left out.
   */
  public long[] toPackedArray() {
    return Arrays.copyOf(toPackedColumns(), 4);
  }
}
