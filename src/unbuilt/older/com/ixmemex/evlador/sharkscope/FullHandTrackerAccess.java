/*
 * NamedValue subclass whose only constructor supplies a fixed name.
 */
package com.ixmemex.evlador.sharkscope;

public class FullHandTrackerAccess extends NamedValue {

  public FullHandTrackerAccess() {
    super("Full Hand Tracker Access");
  }

}
