/*
 * Gives each supported network a detector that recognises its text from the head of a file and
 * builds hand and summary parsers for it. Static lookups find a detector in two ways: by scanning
 * the networks for the first that matches some text, or by network through a registry map.
 * Subclasses supply matches and the hand parser, and they override the summary methods when their
 * network has summaries; the base versions report none.
 */
package com.evlador.parser.filedetector;

import com.evlador.parser.TournamentSummaryParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.parsingsupport.exceptions.ParserException;
import com.evlador.parser.util.UnicodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Recognises the files and texts of one poker network and creates the parsers for them. There is
 * one detector for each network the library parses; PokerNetwork.getFileDetector gives it.
 */
public abstract class FileDetector {

    /**
     * How much of the start of a file is read to recognise it.
     */
    private static final int HEAD_LENGTH = 8192;

    /**
     * The detector of the first network whose hand histories or summaries the text holds, or null.
     */
    public static FileDetector findFileDetectorFor(String text) {
        // Networks are tried in enum order and the first match wins, so a text that two detectors
        // accept goes to the earlier network.
        for (PokerNetwork network : PokerNetwork.values()) {
            FileDetector fileDetector = network.getFileDetector();
            if (fileDetector != null && fileDetector.matches(text)) {
                return fileDetector;
            }
        }
        return null;
    }

    /**
     * The detector of the network, or null when the library has no parser for it.
     */
    public static FileDetector forNetwork(PokerNetwork network) {
        // The nested Registry class is initialised on the first call here, which is when its
        // detectors are created and mapped by their own getPokerNetwork.
        return Registry.DETECTORS.get(network);
    }

    public abstract PokerNetwork getPokerNetwork();

    /**
     * Whether the text holds the network's hand histories or tournament summaries.
     */
    abstract boolean matches(String text);

    public abstract FileParser createFileParser(Reader reader, File file);

    public List<Hand> parse(String text) {
        List<Hand> hands = new ArrayList<>();
        // A null file is passed because the hands come from text rather than a file; the list
        // keeps the order in which the parser delivers them.
        createFileParser(new StringReader(text), null).parse(hands::add);
        return hands;
    }

    public FileFinder getFileFinder() {
        return (file, charset) -> {
            try {
                // Only the first HEAD_LENGTH characters are examined. An unreadable file is logged
                // and counted as no match, so one bad file does not stop a scan.
                return matches(readHead(file, charset));
            } catch (IOException e) {
                Log.warning("Cannot read file " + file + ": " + e.getMessage());
                return false;
            }
        };
    }

    public boolean isTournamentSummaryFile(File file, Charset charset) throws IOException {
        return isTournamentSummaryText(readHead(file, charset));
    }

    /**
     * False unless the network's tournament summaries are parsed.
     */
    public boolean isTournamentSummaryText(String text) {
        return false;
    }

    public TournamentSummaryParser createTournamentSummaryParser(Reader reader) {
        return createTournamentSummaryParser(null, reader);
    }

    public TournamentSummaryParser createTournamentSummaryParser(File file, Reader reader) {
        // This default is for networks whose summaries are not parsed, and it always throws.
        throw new ParserException("No tournament summary parser for " + getPokerNetwork().getText());
    }

    static String readHead(File file, Charset charset) throws IOException {
        try (Reader reader = new UnicodeReader(new FileInputStream(file), charset)) {
            char[] head = new char[HEAD_LENGTH];
            int length = 0;
            int read;
            // Reader.read may return fewer chars than requested, so the loop runs until the buffer
            // is full or the reader reports its end; a shorter file gives a shorter head.
            while (length < HEAD_LENGTH && (read = reader.read(head, length, HEAD_LENGTH - length)) > 0) {
                length += read;
            }
            return new String(head, 0, length);
        }
    }

    private static final class Registry {
        private static final Map<PokerNetwork, FileDetector> DETECTORS = new EnumMap<>(PokerNetwork.class);

        static {
            for (FileDetector fileDetector : new FileDetector[]{new PokerStarsFileDetector(), new WinamaxPokerFileDetector(),
                    new _888PokerFileDetector(), new GGPokerFileDetector()}) {
                DETECTORS.put(fileDetector.getPokerNetwork(), fileDetector);
            }
        }
    }
}
