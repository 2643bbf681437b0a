/*
 * Unchecked, so parsing code can throw it anywhere without declaring it; HandHistoryParser catches
 * it per hand, along with any other runtime exception.
 */
package com.evlador.parser.parsingsupport.exceptions;

/**
 * Text that cannot be read as a hand history or tournament summary.
 */
public class ParserException extends RuntimeException {

    public ParserException(String message) {
        super(message);
    }
}
