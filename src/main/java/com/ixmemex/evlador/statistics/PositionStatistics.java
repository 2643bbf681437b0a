/*
 * Narrows the generic statistics to a table Position subject and adds accessors typed for it.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Position;

import org.joda.time.DateTime;

/**
 * Statistics keyed by a table Position.
 */
public class PositionStatistics extends PlayerStatistics<Position> {
  public PositionStatistics(Position position, DateTime time, boolean tournament, HandFacts stats) {
    super(position, time, tournament, stats);
  }

  public Position getPosition() {
    return getSubject();
  }

  /**
   * Returns the int count widened to long; a missing fact gives 0.
   */
  public long getFactValue(HandPlayerFact fact) {
    return getCount(fact);
  }
}
