/*
 * Turns an ICMIZERStatus into a failed AnalysisResult whose message is a red HTML heading, with
 * one fixed sentence for each known status that is not RUNNING.
 */
package com.ixmemex.evlador.icmizer;

/**
 * The message shown when ICMIZER cannot take hands, for each status that is not RUNNING.
 */
public final class ErrorResults {

    private ErrorResults() {
    }

    public static AnalysisResult forStatus(ICMIZERStatus status) {
        final String reason;
        switch (status) {
            case LOGIN_REQUIRED:
                reason = "Please log in to ICMIZER first.";
                break;
            case ACTIVATION_REQUIRED:
                reason = "Please activate ICMIZER first.";
                break;
            case NOT_AVAILABLE:
                reason = "ICMIZER cannot take hands at the moment.";
                break;
            case NOT_RUNNING:
                reason = "ICMIZER is not running.";
                break;
            case NOT_INSTALLED:
                reason = "ICMIZER is not installed.";
                break;
            // RUNNING, and any constant without a case, lands here and shows the enum name, for
            // example "ICMIZER status: RUNNING".
            default:
                reason = "ICMIZER status: " + status;
                break;
        }
        // The title is the same for every status; only the reason inside the HTML changes.
        return new AnalysisResult(false, "ICMIZER error:", "<html><h3><font color='red'>Error: " + reason + "</font></h3></html>");
    }
}
