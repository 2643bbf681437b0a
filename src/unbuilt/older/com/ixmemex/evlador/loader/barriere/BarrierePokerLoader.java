/*
 * Describes a room whose settings live in option.txt files, one per subfolder of a fixed folder
 * under the user's home. History paths and preferred seats are both found by scanning each file's
 * raw bytes for a key and reading the bytes that follow it. Nothing is cached, so every call
 * re-lists and re-reads the files; a file that fails to read is logged and skipped.
 */
package com.ixmemex.evlador.loader.barriere;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.PreferredSeat;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.Files;
import com.google.common.primitives.Bytes;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class BarrierePokerLoader extends PokerRoomInfo {

    /**
     * Added for any option file that lacks the history key.
     */
    private static final String DEFAULT_HISTORY_DIR = System.getProperty("user.home") + "/BarrierePoker.fr - History/";

    public BarrierePokerLoader() {
        // Passes hidden as true and a single client name.
        super(PokerNetwork.BARRIERE_POKER, "Barriere Poker", "Barriere", true, ImmutableList.of("BarrierePoker.fr"));
    }

    /**
     * The LinkedHashSet drops repeated paths while keeping the order of the files they came from.
     * Any exception other than a file read, such as an index past the end of the buffer, is logged
     * and ends the scan, returning the paths gathered so far.
     */
    private static Set<String> readHandHistoryPaths() {
        Set<String> result = Sets.newLinkedHashSet();
        try {
            for (File optionFile : listOptionFiles()) {
                byte[] buff;
                try {
                    buff = Files.toByteArray(optionFile);
                } catch (IOException ex) {
                    Log.error(ex);
                    continue;
                }
                // Only the first occurrence of the key in each file is used.
                int position = Bytes.indexOf(buff, "handHistoryPath".getBytes(Charsets.UTF_8));
                if (position == -1) {
                    result.add(DEFAULT_HISTORY_DIR);
                    continue;
                }
                // length bytes follow the key, seven bits each, the high bit set on all but the
                // last; the path bytes start right after them
                int lengthPos = position + "handHistoryPath".length() + 1;
                // Example: bytes 0x81 0x05 give (1 << 7) | 5 = 133, so pathLength is (133 - 1) / 2
                // = 66; a lone byte 0x19 gives 25 and a length of 12.
                int encoded = buff[lengthPos] & 0x7F;
                while ((buff[lengthPos] & 0x80) != 0) {
                    encoded = (encoded << 7) | (buff[++lengthPos] & 0x7F);
                }
                int pathLength = (encoded - 1) / 2;
                // The path bytes start right after the last length byte and are decoded as UTF-8.
                byte[] folderName = Arrays.copyOfRange(buff, lengthPos + 1, lengthPos + 1 + pathLength);
                result.add(new String(folderName, Charsets.UTF_8));
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
        return result;
    }

    /**
     * Returns an empty list when the base folder is absent; otherwise every file named exactly
     * option.txt directly inside each immediate subfolder, without searching deeper.
     */
    private static List<File> listOptionFiles() {
        File folder = new File(System.getProperty("user.home") + "/BarrierePoker.fr");
        if (!folder.exists()) {
            return ImmutableList.of();
        }
        File[] websafeDirs = folder.listFiles(File::isDirectory);
        List<File> optionFiles = new ArrayList<>();
        for (File dir : websafeDirs) {
            optionFiles.addAll(Lists.newArrayList(dir.listFiles((dir1, name) -> name.equals("option.txt"))));
        }
        return optionFiles;
    }

    @Override
    public List<String> getHandHistoryPaths() {
        return ImmutableList.copyOf(readHandHistoryPaths());
    }

    @Override
    public String getDisplayName() {
        return "Barriere Poker";
    }

    @Override
    public PreferredSeat getPreferredSeat(TableSize tableSize) {
        // If maxPlayers() is 6, the key searched for is numPlayers_6.
        final String PREFIX = "numPlayers_";
        String key = PREFIX + tableSize.maxPlayers();
        // The first file containing the key decides the result; later files are not read.
        for (File optionFile : listOptionFiles()) {
            byte[] buff;
            try {
                buff = Files.toByteArray(optionFile);
            } catch (IOException ex) {
                Log.error(ex);
                continue;
            }
            int position = Bytes.indexOf(buff, key.getBytes(Charsets.UTF_8));
            if (position == -1) {
                continue;
            }
            // the seat value is stored one byte after the key
            byte seat = buff[position + key.length() + 1];
            return PreferredSeat.of(seat);
        }
        // Returned when no option file exists or none contains the key.
        return PreferredSeat.SEAT_NEGATIVE_ONE;
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return ImmutableList.of();
    }

}
