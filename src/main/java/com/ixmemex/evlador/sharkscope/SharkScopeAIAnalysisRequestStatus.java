/*
 * States of one request: SUBMITTED, then STARTED, ending COMPLETED or FAILED.
 */
package com.ixmemex.evlador.sharkscope;

public enum SharkScopeAIAnalysisRequestStatus {
    SUBMITTED, STARTED, COMPLETED, FAILED
}
