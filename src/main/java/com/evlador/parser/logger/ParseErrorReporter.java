/*
 * Logs a parse error, then its filename, as two ERROR lines.
 */
package com.evlador.parser.logger;

public enum ParseErrorReporter {

    INSTANCE;

    public void reportError(String filename, String error) {
        Log.error(error);
        Log.error("File: " + filename);
    }

}
