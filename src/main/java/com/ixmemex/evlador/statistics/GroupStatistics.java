/*
 * Ties the generic player statistics to an opponent context by passing the context, time,
 * tournament flag and fact cache straight to PlayerStatistics.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.model.OpponentContext;

import org.joda.time.DateTime;

public class GroupStatistics extends PlayerStatistics<OpponentContext> {
  public GroupStatistics(OpponentContext opponentContext, DateTime time, boolean tournament, HandFacts cache) {
    super(opponentContext, time, tournament, cache);
  }
}
