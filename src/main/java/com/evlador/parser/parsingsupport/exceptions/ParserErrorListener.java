/*
 * Receives each error that ParserErrorReporter forwards once a listener has been registered with
 * setErrorListener.
 */
package com.evlador.parser.parsingsupport.exceptions;

/**
 * Told of each parse error as it happens, on the parsing thread.
 */
public interface ParserErrorListener {

    void errorReported(ParserError error);
}
