/*
 * Declares a pull-style reader, parseNext, for subclasses to implement. Two helpers drain it until
 * it returns null, one passing each summary to a consumer and one collecting them into a new list.
 */
package com.evlador.parser;

import com.evlador.parser.model.TournamentSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Reads the tournament summaries of a file or text one by one. Summaries that cannot be parsed are
 * reported to the ParserErrorReporter and skipped.
 */
public abstract class TournamentSummaryParser {

    /**
     * The next summary, or null at the end.
     */
    public abstract TournamentSummary parseNext();

    public void parseAll(Consumer<TournamentSummary> consumer) {
        TournamentSummary summary;
        while ((summary = parseNext()) != null) {
            consumer.accept(summary);
        }
    }

    public List<TournamentSummary> parseAll() {
        List<TournamentSummary> summaries = new ArrayList<>();
        // Reuses the consumer version, so the list keeps the summaries in the order parseNext
        // produced them.
        parseAll(summaries::add);
        return summaries;
    }
}
