/*
 * NamedValue subclass whose only constructor supplies a fixed name.
 */
package com.ixmemex.evlador.sharkscope;

public class FullHudAccess extends NamedValue {

  public FullHudAccess() {
    super("Full HUD Access");
  }

}
