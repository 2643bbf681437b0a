/*
 * Holds the outcome of one ICMIZER send as the UI shows it: a success flag plus a title and
 * message. The two-argument constructor always marks success, while ErrorResults builds failures
 * through the three-argument one.
 */
package com.ixmemex.evlador.icmizer;

/**
 * The outcome of sending hands to ICMIZER, as shown to the user: a title and a message. A
 * successful send is shown as a notice, a failed one as an error.
 */
public class AnalysisResult {

    private final boolean success;
    private final String title;
    /**
     * For failures built by ErrorResults this holds HTML markup with a red heading, not plain
     * text.
     */
    private final String message;

    public AnalysisResult(boolean success, String title, String message) {
        this.success = success;
        this.title = title;
        this.message = message;
    }

    /** ICMIZER's own answer, which it gives only when it took the hands. */
    public AnalysisResult(String title, String message) {
        this(true, title, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isWarning() {
        return success;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
