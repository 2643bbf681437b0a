/*
 * Keys the generic player statistics by HandType and forwards all four constructor arguments
 * unchanged to PlayerStatistics.
 */
package com.ixmemex.evlador.statistics;

import org.joda.time.DateTime;

public class HandTypeStatistics extends PlayerStatistics<HandType> {
  public HandTypeStatistics(HandType handType, DateTime time, boolean tournament, HandFacts cache) {
    super(handType, time, tournament, cache);
  }
}
