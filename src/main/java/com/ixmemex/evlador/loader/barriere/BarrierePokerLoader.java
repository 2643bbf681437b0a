/*
 * Finds where the poker client keeps its hand histories and which seat layout it uses, by scanning
 * the binary option.txt files under the user's home folder. listOptionFiles gathers at most one
 * option.txt per immediate subfolder. collectHistoryPaths and getLayout both re-read every such
 * file on each call and search its raw bytes for a key. A history path is a length-prefixed string
 * after the handHistoryPath key, with a fixed default folder used when that key is absent, and the
 * layout is the byte after a numPlayers_ key built from the table size. Nothing is cached between
 * calls.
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

    public BarrierePokerLoader() {
        super(PokerNetwork.BARRIERE_POKER, "Barriere Poker", "Barriere", true, ImmutableList.of("BarrierePoker.fr"));
    }

    /**
     * Default history folder, added once for any option file that has no handHistoryPath key.
     */
    private static final String historyFolder = System.getProperty("user.home") + "/BarrierePoker.fr - History/";

    private static Set<String> collectHistoryPaths() {
        // A linked set drops duplicate paths, such as several profiles all falling back to the
        // default folder, and keeps the order the files were found in.
        Set<String> result = Sets.newLinkedHashSet();

        try {
            for (File optionFile : listOptionFiles()) {
                byte[] bytes;
                try {
                    bytes = Files.toByteArray(optionFile);
                } catch (IOException e) {
                    Log.error(e);
                    continue;
                }

                byte[] searchBytes = "handHistoryPath".getBytes(Charsets.UTF_8);
                int searchIndex = Bytes.indexOf(bytes, searchBytes);

                if (searchIndex == -1) {
                    result.add(historyFolder);
                    continue;
                }

                // The bytes after the key's separator hold the encoded length of the path that follows,
                // seven bits per byte, the high bit set on every byte but the last.
                int lengthIndex = searchIndex + "handHistoryPath".length() + 1;
                int encodedLength = bytes[lengthIndex] & 0x7F;
                // Groups are read most significant first: for the bytes 0x81 then 0x05, the value
                // is (1 << 7) | 5 = 133.
                while ((bytes[lengthIndex] & 0x80) != 0) {
                    encodedLength = (encodedLength << 7) | (bytes[++lengthIndex] & 0x7F);
                }
                // Example: an encoded length of 41 gives (41 - 1) / 2 = 20 path bytes, which start
                // right after the last length byte.
                int handHistoryLength = (encodedLength - 1) / 2;
                int handHistoryStart = lengthIndex + 1;
                byte[] handHistoryPathBytes = Arrays.copyOfRange(bytes, handHistoryStart, handHistoryStart + handHistoryLength);
                result.add(new String(handHistoryPathBytes, Charsets.UTF_8));
            }
        } catch (Exception e) {
            Log.error(e);
        }

        return result;
    }

    private static List<File> listOptionFiles() {
        File dir = new File(System.getProperty("user.home") + "/BarrierePoker.fr");
        if (!dir.exists()) {
            return ImmutableList.of();
        }

        File[] subDirs = dir.listFiles(File::isDirectory);
        List<File> result = new ArrayList<>();
        // Only one level below the folder is searched, and each subfolder adds its option.txt if
        // it has one.
        for (File subdir : subDirs) {
            result.addAll(Lists.newArrayList(subdir.listFiles((dir1, name) -> name.equals("option.txt"))));
        }

        return result;
    }

    @Override
    public List<String> getNames() {
        // Paths keep their discovery order, and the list is empty when no option file exists.
        return ImmutableList.copyOf(collectHistoryPaths());
    }

    @Override
    public String getCode() {
        return "Barriere Poker";
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        // The key is built from the table size, for example numPlayers_6 for a six-seat table.
        String searchString = "numPlayers_" + tableSize.maxPlayers();
        for (File optionFile : listOptionFiles()) {
            byte[] bytes;
            try {
                bytes = Files.toByteArray(optionFile);
            } catch (IOException e) {
                Log.error(e);
                continue;
            }

            byte[] searchBytes = searchString.getBytes(Charsets.UTF_8);
            int searchIndex = Bytes.indexOf(bytes, searchBytes);
            if (searchIndex == -1) {
                continue;
            }

            // The byte one place past the end of the key, skipping one separator byte, is taken as
            // the seat number. The first option file that holds the key wins.
            int layoutIndex = bytes[searchIndex + searchString.length() + 1];
            return PreferredSeat.of(layoutIndex);
        }

        // Returned when no option file mentions this table size.
        return PreferredSeat.NONE;
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return ImmutableList.of();
    }

}
