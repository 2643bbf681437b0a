/*
 * Lists the states getStatus reports and ErrorResults turns into messages.
 */
package com.ixmemex.evlador.icmizer;

/**
 * What discovery found out about the local ICMIZER program.
 */
public enum ICMIZERStatus {
    NOT_INSTALLED,
    NOT_RUNNING,
    RUNNING,
    LOGIN_REQUIRED,
    ACTIVATION_REQUIRED,
    NOT_AVAILABLE
}
