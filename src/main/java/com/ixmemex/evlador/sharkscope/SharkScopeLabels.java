/*
 * Three label texts, primary, secondary and tertiary, that implementers supply.
 */
package com.ixmemex.evlador.sharkscope;

public interface SharkScopeLabels {

    String getPrimaryText();

    String getSecondaryText();

    String getTertiaryText();
}
