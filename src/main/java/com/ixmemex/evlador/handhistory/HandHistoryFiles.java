/*
 * Recognises, classifies and saves pasted hand-history text. detectNetwork writes the text to a
 * UTF-8 temporary file because the detector reads files. writeHandHistory then saves the text
 * under a generated name, first reshaping PokerStars text with normalizeText. Instances hold no
 * state, so a new one can be used for each action.
 */
package com.ixmemex.evlador.handhistory;

import com.ixmemex.evlador.util.AppConstants;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.evlador.parser.filedetector.NetworkAndCharsetDetector;
import com.evlador.parser.filedetector.PokerStarsFileDetector;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.joda.time.DateTime;

public class HandHistoryFiles {

    /**
     * True if the text starts with a PokerStars tournament header or contains any marker in
     * HAND_HISTORY_FILE_STARTS anywhere, not only at the start.
     */
    public boolean isHandHistory(String candidateText) {
        if (candidateText.startsWith("PokerStars Tournament #")) {
            return true;
        }
        for (String str : PokerStarsFileDetector.HAND_HISTORY_FILE_STARTS) {
            if (candidateText.contains(str)) {
                return true;
            }
        }
        return false;
    }

    public NetworkAndCharsetDetector detectNetwork(String candidate) throws IOException {
        File tempFile = File.createTempFile("hh_", ".txt");
        Files.asCharSink(tempFile, Charsets.UTF_8).write(candidate);
        NetworkAndCharsetDetector detector = NetworkAndCharsetDetector.detect(tempFile);
        // The temporary file is only needed while the detector reads it.
        tempFile.delete();
        return detector;
    }

    /**
     * Only PokerStars text is normalised; other networks are written exactly as given.
     */
    public File writeHandHistory(String candidate, File destinationDir, PokerNetwork pokerNetwork) throws IOException {
        if (pokerNetwork == PokerNetwork.POKER_STARS) {
            candidate = normalizeText(candidate);
        }

        // The timestamp pattern runs from the year down to milliseconds.
        String filename = AppConstants.FILE_NAME_PREFIX + "_generated" +
                "_" + pokerNetwork.name().toLowerCase(Locale.ENGLISH) +
                "_" + new DateTime().toString("yyyyMMddHHmmssSSS") +
                ".txt";
        File out = new File(destinationDir, filename);
        Files.asCharSink(out, Charsets.UTF_8).write(candidate);
        return out;
    }

    /**
     * Tournament summaries come back unchanged. Otherwise lines starting with asterisks or
     * "Transcript for " are dropped, and at the first email footer line one newline is added and
     * the rest is discarded.
     */
    private String normalizeText(String candidate) {
        String text = candidate;
        if (text.startsWith("PokerStars Tournament #")) {
            return text;
        }
        String[] lines = text.split("\n");
        StringBuilder output = new StringBuilder();
        for (String line : lines) {
            if (line.startsWith("*********") || line.startsWith("Transcript for ")) {
                continue;
            }
            if (line.startsWith("If you have any questions") || line.startsWith("You are receiving this email")) {
                output.append("\n");
                break;
            }
            output.append(line).append("\n");
        }
        text = output.toString();
        // Table and Seat are moved onto their own lines, then "Seat #" is joined back, so "Table
        // 'A' 6-max Seat #2 is the button" stays on one line.
        text = text.replaceAll(" Table ", "\nTable ");
        text = text.replaceAll(" Seat ", "\nSeat ");
        text = text.replaceAll("\nSeat #", " Seat #");
        return text;
    }
}
