/*
 * Checks whether pasted text looks like a PokerStars hand history and saves it as a new UTF-8 text
 * file in a given directory. isHandHistory is the gate; writeHandHistory first strips email
 * wrapping with formatHandHistory, then names the file from the product code and a millisecond
 * timestamp.
 */
package com.ixmemex.evlador.tools2;

import com.ixmemex.evlador.util.AppSettings;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.evlador.parser.filedetector.PokerStarsFileDetector;

import java.io.File;
import java.io.IOException;

import org.joda.time.DateTime;

public class HandHistoryWriter {

    /**
     * Tournament text is accepted by its prefix alone; otherwise any of the detector's known
     * hand-start strings anywhere in the text is enough, so surrounding email text does not stop
     * it.
     */
    public boolean isHandHistory(String text) {
        if (text.startsWith("PokerStars Tournament #")) {
            return true;
        }
        for (String start : PokerStarsFileDetector.HAND_HISTORY_FILE_STARTS) {
            if (text.contains(start)) {
                return true;
            }
        }
        return false;
    }

    public File writeHandHistory(String text, File directory) throws IOException {
        text = formatHandHistory(text);
        // The pattern yields a 17-digit timestamp down to milliseconds, so file names differ only
        // by the moment of the call.
        String fileName = AppSettings.PRODUCT_CODE + "_generated_" + new DateTime().toString("yyyyMMddHHmmssSSS") + ".txt";
        File file = new File(directory, fileName);
        Files.asCharSink(file, Charsets.UTF_8).write(text);

        return file;
    }

    private String formatHandHistory(String text) {
        // Tournament text is written unchanged; only other text gets the line cleanup below.
        if (text.startsWith("PokerStars Tournament #")) {
            return text;
        }

        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\n")) {
            if (line.startsWith("*********")) {
                continue;
            }
            if (line.startsWith("Transcript for ")) {
                continue;
            }
            if (line.startsWith("If you have any questions")) {
                // Reaching a footer line ends the copy, so everything after it is dropped; the
                // blank line keeps the text ending in an empty line.
                sb.append("\n");
                break;
            }
            if (line.startsWith("You are receiving this email")) {
                sb.append("\n");
                break;
            }

            sb.append(line).append("\n");
        }
        text = sb.toString();
        // Puts run-together " Table " and " Seat " onto new lines, then rejoins "Seat #", so "...
        // 6-max Seat #2 is the button" stays on the table line.
        text = text.replaceAll(" Table ", "\nTable ");
        text = text.replaceAll(" Seat ", "\nSeat ");
        text = text.replaceAll("\nSeat #", " Seat #");

        return text;
    }
}
