/*
 * Builds the list of poker rooms for each network from a per-network CSV file. Each public load
 * method pairs one CSV path with a RoomExtractor lambda that maps column positions to one room
 * constructor. loadRoomsFromCsv chooses between the downloaded copy under
 * AppSettings.SKINFILES_DIR and the bundled classpath resource, skips the header row, runs the
 * extractor once per record and returns an immutable list. The only state is the static path
 * constants, and each call reads its file again.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.loader.merge.ClientExeLoader;
import com.ixmemex.evlador.loader.pokerstars.PokerStarsLoader;
import com.ixmemex.evlador.loader.revolution.RevolutionLoader;
import com.ixmemex.evlador.loader.sites.Poker888ExecutableSite;
import com.ixmemex.evlador.loader.winningnetwork.WinningNetworkFileLoader;
import com.ixmemex.evlador.util.AppSettings;
import com.csvreader.CsvReader;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharSource;
import com.google.common.io.Files;
import com.google.common.io.Resources;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and nothing is cached, so every call to a load method opens and parses
 * its CSV again.
 */
public class RoomInfoLoader {

    /**
     * Classpath paths of the bundled skin CSVs; only the file name after the last "/" is used for
     * the downloaded local copies.
     */
    private static final String partyPokerSkinsCsv = "com/ixmemex/evlador/loader/partypoker_win_skins.csv";
    /**
     * Local copies are keyed by the file name alone, so two paths ending in the same name would
     * share one local file; the seven names here all differ.
     */
    private static final String iPokerSkinsCsv = "com/ixmemex/evlador/loader/ipoker/ipoker_win_skins.csv";
    private static final String pokerStars888SkinsCsv = "com/ixmemex/evlador/loader/_888poker/888poker_win_skins.csv";
    private static final String pokerStarsMacSkinsCsv = "com/ixmemex/evlador/loader/pokerstars_mac_skins.csv";
    private static final String mergeNetworkSkinsCsv = "com/ixmemex/evlador/loader/mergenetwork_win_skins.csv";
    private static final String revolutionSkinsCsv = "com/ixmemex/evlador/loader/revolution_win_skins.csv";
    private static final String winningNetworkSkinsCsv = "com/ixmemex/evlador/loader/winning_network_win_skins.csv";

    /**
     * The updater expects exactly this many stored skin entries. Adding a file here makes it treat
     * the stored list as incomplete and list every file afresh.
     */
    public static final String[] skinFileNames = new String[]{partyPokerSkinsCsv,
                                                              iPokerSkinsCsv,
                                                              pokerStars888SkinsCsv,
                                                              pokerStarsMacSkinsCsv,
                                                              mergeNetworkSkinsCsv,
                                                              revolutionSkinsCsv,
                                                              winningNetworkSkinsCsv};


    /**
     * Expected columns are SharkScope name, display name, registry subkey below
     * HKEY_CURRENT_USER\Software, process name and application name, in that order; every room
     * built here is not hidden.
     */
    public static List<PokerRoomInfo> loadPartyPokerRooms() {
        // Fields are read by index, so the header text is never checked and the column order in
        // the file must match these positions exactly.
        return loadRoomsFromCsv(partyPokerSkinsCsv, reader -> {
            String sharkScopeName = reader.get(0);
            String displayName = reader.get(1);
            String registrySubKey = reader.get(2);
            String processName = reader.get(3);
            String applicationName = reader.get(4);
            // The CSV's application-name column becomes the uninstall name, since createWindows
            // takes it in that position.
            return new PartyPokerRoom(displayName, false, registrySubKey, sharkScopeName, PokerRoomClient.of(processName,
                                                                                                        applicationName,
                                                                                                        null,
                                                                                                        null,
                                                                                                        PokerNetwork.PARTY_POKER,
                                                                                                        new PokerClientMatcher()));
        });
    }

    /**
     * Only three columns are read; the process name "pokerclient.exe" and "Playtech" are fixed for
     * every iPoker room.
     */
    public static List<PokerRoomInfo> loadIPokerRooms() {
        return loadRoomsFromCsv(iPokerSkinsCsv, reader -> {
            String pokerRoomDisplayName = reader.get(0);
            String installationName = reader.get(1);
            // The same subFolder value goes both to the locator and to the client description.
            String subFolder = reader.get(2);
            // The display name is used as the SharkScope name as well.
            return new IPokerHandHistoryLocator(pokerRoomDisplayName, false, pokerRoomDisplayName, "Unused", subFolder,
                                                PokerRoomClient.of("pokerclient.exe",
                                                              installationName,
                                                              subFolder,
                                                              "Playtech",
                                                              PokerNetwork.IPOKER,
                                                              new PokerClientProcessMatcher()));
        });
    }

    /**
     * The six columns are passed to the constructor in the same order they appear in the file.
     */
    public static List<PokerRoomInfo> load888PokerRooms() {
        return loadRoomsFromCsv(pokerStars888SkinsCsv, reader -> {
            String pokerDisplayName = reader.get(0);
            String preferencesFileName = reader.get(1);
            String sharkScopeName = reader.get(2);
            String programFilesSubFolder = reader.get(3);
            String applicationRegistryName = reader.get(4);
            String processName = reader.get(5);
            return new Poker888ExecutableSite(pokerDisplayName, preferencesFileName, sharkScopeName, programFilesSubFolder, applicationRegistryName, processName);
        });
    }

    /**
     * Column 0 holds the network, passed as a plain string in the last constructor position rather
     * than as a PokerNetwork value.
     */
    public static List<PokerRoomInfo> loadPokerStarsMacRooms() {
        return loadRoomsFromCsv(pokerStarsMacSkinsCsv, reader -> {
            String pokerNetwork = reader.get(0); 
            String displayName = reader.get(1);
            String sharkScopeName = reader.get(2);
            String preferenceFileName = reader.get(3);
            return new PokerStarsLoader(displayName, sharkScopeName, preferenceFileName, pokerNetwork);
        });
    }

    /**
     * The constructor takes the SharkScope name first and the display name last, so the CSV order
     * and the argument order differ.
     */
    public static List<PokerRoomInfo> loadMergeNetworkRooms() {
        return loadRoomsFromCsv(mergeNetworkSkinsCsv, reader -> {
            String displayName = reader.get(0);
            String sharkScopeName = reader.get(1);
            String processName = reader.get(2);
            String applicationName = reader.get(3);
            String programFilesSubFolder = reader.get(4);
            return new ClientExeLoader(sharkScopeName, processName, applicationName, programFilesSubFolder, displayName);
        });
    }

    /**
     * The network column comes first in the file but is the second constructor argument.
     */
    public static List<PokerRoomInfo> loadRevolutionRooms() {
        return loadRoomsFromCsv(revolutionSkinsCsv, reader -> {
            String pokerNetwork = reader.get(0); 
            String displayName = reader.get(1);
            String preferencesFile = reader.get(2);
            String handHistoryFolderPrefix = reader.get(3);
            String subFolder = reader.get(4);
            return new RevolutionLoader(displayName, pokerNetwork, preferencesFile, handHistoryFolderPrefix, subFolder);
        });
    }

    public static List<PokerRoomInfo> loadWinningNetworkRooms() {
        return loadRoomsFromCsv(winningNetworkSkinsCsv, reader -> {
            String pokerNetwork = reader.get(0); 
            String displayName = reader.get(1);
            String handHistoryPath = reader.get(2);
            String sharkscopeName = reader.get(3);
            String processName = reader.get(4);
            String applicationName = reader.get(5);
            String copyrightFragment = reader.get(6);
            return new WinningNetworkFileLoader(displayName, processName, applicationName, handHistoryPath, pokerNetwork, sharkscopeName, copyrightFragment);
        });
    }

    
    /**
     * Reads the local downloaded copy when skin info is present and the file is not empty,
     * otherwise the bundled resource. The first row is read as headers and each later row becomes
     * one room. Any failure is rethrown unchecked.
     */
    private static List<PokerRoomInfo> loadRoomsFromCsv(String fileName, RoomExtractor extractor) {
        // Keeps the text after the last "/", e.g.
        // "com/ixmemex/evlador/loader/ipoker/ipoker_win_skins.csv" gives "ipoker_win_skins.csv";
        // with no slash lastIndexOf gives -1, so the whole string is kept.
        String shortName = fileName.substring(fileName.lastIndexOf("/")+1);
        try {
            List<PokerRoomInfo> list = new ArrayList<>();
            // Stays null until a usable local copy is chosen; the null check below then selects
            // the bundled resource.
            CharSource charSource = null;
            // This may block for up to 10 seconds while an update is running.
            if (SkinInfoUpdater.hasSkinInfo()) {
                File localFile = new File(AppSettings.SKINFILES_DIR, shortName);
                // A zero-length local file is treated the same as a missing one.
                if (localFile.exists() && localFile.length() > 0) {
                    charSource = Files.asByteSource(localFile).asCharSource(Charsets.UTF_8);
                    Log.info("Reading from local user data skin info file: " + shortName);
                } else {
                    // Falls back to the bundled resource below.
                    Log.error("Cannot read local user data skin info file : " + shortName);
                }
            }
            // Reached when no skin info is reported, or when the local file is missing or empty.
            if (charSource == null) {
                // Throws IllegalArgumentException if the resource is missing; the catch below
                // wraps it.
                URL url = Resources.getResource(fileName);
                charSource = Resources.asCharSource(url, Charsets.UTF_8);
                Log.info("Reading from default resource skin info file: " + shortName);

            }
            // try-with-resources closes the stream even when an extractor throws partway through
            // the file.
            try (Reader reader = charSource.openBufferedStream()) {
                CsvReader csvReader = new CsvReader(reader);
                // Consumes the first row so the loop below starts at the first data record.
                csvReader.readHeaders();
                // readRecord returns false at end of input, so a file holding only a header row
                // yields an empty list.
                while (csvReader.readRecord()) {
                    list.add(extractor.extract(csvReader));
                }

            }

            // One bad row fails the whole file; no partial list is ever returned.
            return ImmutableList.copyOf(list);
        } catch (Exception e) {
            // Logs the full classpath path even when the local copy was the one being read.
            Log.error("Unable to list poker room info from " + fileName);
            // Wraps the failure as unchecked with the original exception as its cause, so callers
            // get no list at all.
            throw new RuntimeException(e);
        }
    }

}
