package com.ixmemex.evlador.diagnostics;

/**
 * The diagnostics service under the name the services manager uses.
 */
public class DiagnosticsMonitor extends Diagnostics {
}
