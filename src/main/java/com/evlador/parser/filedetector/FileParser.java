/*
 * Pushes each parsed hand to a Consumer instead of returning a list, so callers can handle hands
 * while they are being read.
 */
package com.evlador.parser.filedetector;

import com.evlador.parser.model.Hand;

import java.util.function.Consumer;

/**
 * Reads the hands of a hand history file one by one, giving each to the consumer. Hands that
 * cannot be parsed are reported to the ParserErrorReporter and skipped.
 */
public interface FileParser {

    void parse(Consumer<Hand> consumer);
}
