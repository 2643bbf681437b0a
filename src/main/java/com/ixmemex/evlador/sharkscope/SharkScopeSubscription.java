/*
 * Immutable subscription record made of a type name, a count, recurring and active flags, and an
 * expiry time.
 */
package com.ixmemex.evlador.sharkscope;

import org.joda.time.DateTime;

public class SharkScopeSubscription {

  /**
   * NONE's type "None" is handled by SharkScopeStatusFormatter before expiry is read. Its expiry
   * is the moment this class was initialised.
   */
  public static final SharkScopeSubscription NONE = new SharkScopeSubscription("None", 0, false, true, new DateTime());

  private final String type;
  private final int count;
  private final boolean recurring;
  private final boolean active;
  private final DateTime expiry;

  public SharkScopeSubscription(String type, int count, boolean recurring, boolean active, DateTime expiry) {
    this.type = type;
    this.count = count;
    this.recurring = recurring;
    this.active = active;
    this.expiry = expiry;
  }

  public String getType() {
    return type;
  }

  public int getCount() {
    return count;
  }

  public boolean isRecurring() {
    return recurring;
  }

  public boolean isActive() {
    return active;
  }

  public DateTime getExpiry() {
    return expiry;
  }
}
