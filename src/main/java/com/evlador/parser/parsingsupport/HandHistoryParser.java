/*
 * Reads hand-history text line by line and groups the lines into hands at each start line the
 * subclass recognises. Each group goes to the subclass's parseHand, and each parsed Hand goes on
 * to a consumer. A failure costs only that one hand. parseOne returns the last hand parsed
 * successfully, and parse passes it along, so each error report can point to the hand before the
 * failing text.
 */
package com.evlador.parser.parsingsupport;

import com.evlador.parser.filedetector.FileParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.parsingsupport.exceptions.ParserError;
import com.evlador.parser.parsingsupport.exceptions.ParserErrorReporter;
import com.evlador.parser.parsingsupport.exceptions.ParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Splits a text hand history into hands, each beginning at a start line, and parses them one by
 * one. A hand that cannot be parsed is reported to the ParserErrorReporter (when it comes from a
 * file) and skipped; the hands after it are still parsed.
 */
public abstract class HandHistoryParser implements FileParser {

    private final Reader reader;
    private final File file;
    private final PokerNetwork pokerNetwork;

    protected HandHistoryParser(Reader reader, File file, PokerNetwork pokerNetwork) {
        this.reader = reader;
        this.file = file;
        this.pokerNetwork = pokerNetwork;
    }

    /**
     * Whether the line is the first line of a hand. Start lines that follow each other directly
     * begin one hand.
     */
    protected abstract boolean isHandStart(String line);

    /**
     * Parses the lines of one hand; text is the lines joined, kept as the hand's text.
     */
    protected abstract Hand parseHand(List<String> lines, String text);

    public List<Hand> parse() {
        List<Hand> hands = new ArrayList<>();
        // Collects every hand in memory; the Consumer form lets callers handle hands one at a time
        // instead.
        parse(hands::add);
        return hands;
    }

    @Override
    public void parse(Consumer<Hand> consumer) {
        BufferedReader in = new BufferedReader(reader);
        List<String> lines = new ArrayList<>();
        // Becomes true once the current hand has a non-blank line that is not a start line; until
        // then, further start lines join the same hand.
        boolean body = false;
        Hand previousHand = null;
        try {
            String line;
            while ((line = in.readLine()) != null) {
                // A byte order mark is removed wherever it appears, and trailing whitespace is
                // stripped, so whitespace-only lines become empty.
                line = line.replace("\uFEFF", "").stripTrailing();
                boolean start = isHandStart(line);
                // A start line that follows the body of a hand closes that hand before the new one
                // begins.
                if (start && body) {
                    previousHand = parseOne(lines, previousHand, consumer);
                    lines.clear();
                    body = false;
                }
                // Lines before the first start line are dropped; everything after it, blank lines
                // included, belongs to the current hand.
                if (start || !lines.isEmpty()) {
                    lines.add(line);
                    body |= !start && !line.isEmpty();
                }
            }
        } catch (IOException e) {
            // Reading stops at the first IOException; hands already passed to the consumer stay
            // delivered.
            throw new ParserException("Cannot read " + (file == null ? "hand history" : file) + ": " + e.getMessage());
        }
        // The last hand has no following start line to close it.
        if (!lines.isEmpty()) {
            parseOne(lines, previousHand, consumer);
        }
    }

    private Hand parseOne(List<String> lines, Hand previousHand, Consumer<Hand> consumer) {
        int end = lines.size();
        // Trailing blank lines are trimmed, so the hand's text ends at its last line with content.
        while (end > 0 && lines.get(end - 1).isEmpty()) {
            end--;
        }
        List<String> handLines = new ArrayList<>(lines.subList(0, end));
        Hand hand;
        try {
            hand = parseHand(handLines, String.join("\n", handLines));
        } catch (RuntimeException e) {
            String error = "Cannot parse " + pokerNetwork.getText() + " hand '" + handLines.get(0) + "': "
                    + (e.getMessage() != null ? e.getMessage() : e.toString());
            reportError(file, error, pokerNetwork, previousHand);
            // Returning the earlier hand keeps it as the reference point for the next error.
            return previousHand;
        }
        consumer.accept(hand);
        return hand;
    }

    /**
     * Errors in text that comes from no file are only logged.
     */
    public static void reportError(File file, String error, PokerNetwork pokerNetwork, Hand previousHand) {
        if (file == null) {
            Log.warning(error);
        } else {
            ParserErrorReporter.reportError(new ParserError(file.getAbsolutePath(), error, pokerNetwork, previousHand));
        }
    }
}
