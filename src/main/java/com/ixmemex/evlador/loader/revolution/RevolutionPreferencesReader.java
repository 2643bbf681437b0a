/*
 * Reads single settings from a Revolution client preferences store by scanning its raw bytes for a
 * setting name and reading the value at a fixed offset after it. Each public method rereads the
 * whole file, so values reflect the file at call time and no state is kept between calls. The
 * folder lookup decodes a length-prefixed UTF-8 string. Booleans and seat numbers are single bytes
 * two positions past the name, and a missing name falls back to a per-setting default.
 */
package com.ixmemex.evlador.loader.revolution;

import com.google.common.base.Charsets;
import com.google.common.primitives.Bytes;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class RevolutionPreferencesReader {

    private final File preferencesFile;

    public RevolutionPreferencesReader(File preferencesFile) {
        this.preferencesFile = preferencesFile;
    }

    public String readHandHistoryFolder() throws IOException {
        if (!preferencesFile.exists()) {
            return null;
        }

        String result = null;
        byte[] allBytes = Files.readAllBytes(preferencesFile.toPath());
        byte[] searchMe = "GeneralOptions_HandHistroy_Folder".getBytes(Charsets.UTF_8);

        int i = Bytes.indexOf(allBytes, searchMe);
        if (i != -1) {
            // the two bytes before the folder string hold its length, high byte first
            int stringLengthStart = i + searchMe.length + 6;
            int stringLength = Byte.toUnsignedInt(allBytes[stringLengthStart-2]) * 256 + Byte.toUnsignedInt(allBytes[stringLengthStart-1]);

            // If the decoded length runs past the end of the file, the String constructor throws;
            // the method then logs and returns null, the same as when the name is absent.
            try {
                String r = new String(allBytes, stringLengthStart, stringLength, Charsets.UTF_8);
                result = r;
            } catch (Exception e) {
                Log.warning("Unable to read Revolution preferences file: " + preferencesFile, e);
            }
        }

        return result;
    }

    public boolean isHandHistorySaveEnabled() {
        // A readable store without this key counts as saving enabled, though a missing file still
        // gives false.
        return readBoolean("GeneralOptions_HandHistroy_SaveEnabled", true);
    }

    public boolean isAlwaysSeatMeInSeatEnabled() {
        return readBoolean("GeneralOptions_AlwaysSeatMeInSeatEnabled", false);
    }

    public int getSimpleSeatMeInSeatNumber(TableSize tableSize) {
        // The key embeds the table's seat count; e.g. if maxPlayers() returns 6, it reads
        // GeneralOptions_SimpleSeatMeInSeatNumber6Max. An absent key yields 1.
        return readByte("GeneralOptions_SimpleSeatMeInSeatNumber" + tableSize.maxPlayers() + "Max", (byte)1);
    }

    /**
     * A missing or unreadable file yields false whatever the default, while a readable file
     * lacking the name yields the default.
     */
    private boolean readBoolean(final String parameterName, final boolean defaultEnabled) {
        if (!preferencesFile.exists()) {
            return false;
        }

        byte[] allBytes;
        try {
            allBytes = Files.readAllBytes(preferencesFile.toPath());
        } catch (IOException e) {
            Log.warning("Can't read " + preferencesFile + ": " + e.getMessage());
            return false;
        }
        byte[] searchBytes = parameterName.getBytes(Charsets.UTF_8);

        int i = Bytes.indexOf(allBytes, searchBytes);
        if (i == -1) {
            return defaultEnabled;
        }

        // Only a value byte of exactly 1 counts as true; any other value, such as 2, is false.
        return allBytes[i + searchBytes.length + 2] == 1;
    }

    /**
     * Unlike readBoolean, a missing or unreadable file yields the default here.
     */
    private byte readByte(final String parameterName, final byte defaultValue) {
        if (!preferencesFile.exists()) {
            return defaultValue;
        }

        byte[] allBytes;
        try {
            allBytes = Files.readAllBytes(preferencesFile.toPath());
        } catch (IOException e) {
            Log.warning("Can't read " + preferencesFile + ": " + e.getMessage());
            return defaultValue;
        }
        byte[] searchBytes = parameterName.getBytes(Charsets.UTF_8);

        int i = Bytes.indexOf(allBytes, searchBytes);
        if (i == -1) {
            return defaultValue;
        }

        // The byte is signed, so stored values above 127 become negative once
        // getSimpleSeatMeInSeatNumber widens them to int.
        return allBytes[i + searchBytes.length + 2];
    }
}
