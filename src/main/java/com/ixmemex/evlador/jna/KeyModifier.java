/*
 * Platform-neutral modifier keys that each controller maps to native bit flags.
 */
package com.ixmemex.evlador.jna;

public enum KeyModifier {

    SHIFT, CONTROL, ALT_OR_OPTION, COMMAND_OR_WINDOWS

}
