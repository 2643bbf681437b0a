/*
 * Builds the lists of poker room descriptions from CSV skin files, one public loader per network
 * or platform, each handing `loadRooms` an extractor that turns one CSV row into a room, or into
 * `null` to leave the row out. `loadRooms` asks `openSource` for the text: a downloaded copy in
 * the skin info folder when one is preferred, `SkinInfoUpdater.hasSkinInfo()` is true and the copy
 * is not empty, otherwise the resource bundled with the build. The header row is skipped, null
 * rooms are dropped and the result is an immutable list. The Mac rooms file mixes networks, and
 * its extractor picks how to read a row from the row's first column.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.loader.ongame.OnGameCustomNetwork;
import com.ixmemex.evlador.loader.partypokermac.PartyPokerCustomNetwork;
import com.ixmemex.evlador.loader.pokerstars.PokerStarsLoader;
import com.ixmemex.evlador.loader.revolution.RevolutionLoader;
import com.ixmemex.evlador.loader.sites.Poker888Loader;
import com.ixmemex.evlador.loader.winningnetwork.WinningNetworkDirectoryLoader;
import com.ixmemex.evlador.loader.winningnetwork.WinningNetworkFileLoader;
import com.csvreader.CsvReader;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharSource;
import com.google.common.io.Files;
import com.google.common.io.Resources;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class PokerRoomInfoLoader {

    private static final String PARTY_POKER_SKINS_CSV = "com/ixmemex/evlador/loader/partypoker_win_skins.csv";
    private static final String IPOKER_SKINS_CSV = "com/ixmemex/evlador/loader/ipoker/ipoker_win_skins.csv";
    private static final String POKER888_SKINS_CSV = "com/ixmemex/evlador/loader/_888poker/888poker_win_skins.csv";
    private static final String POKERSTARS_MAC_SKINS_CSV = "com/ixmemex/evlador/loader/pokerstars_mac_skins.csv";
    private static final String REVOLUTION_SKINS_CSV = "com/ixmemex/evlador/loader/revolution_win_skins.csv";
    private static final String MAC_ROOMS_CSV = "com/ixmemex/evlador/loader/mac_rooms.csv";
    private static final String WINNING_NETWORK_SKINS_CSV = "com/ixmemex/evlador/loader/winning_network_win_skins.csv";

    /**
     * Rows need five columns (alias, name, settings file, executable, process name). Shorter rows
     * yield `null` and are left out. The two-argument `loadRooms` prefers a downloaded copy.
     */
    public static List<PokerRoomInfo> loadPartyPokerRooms() {
        return loadRooms(PARTY_POKER_SKINS_CSV, reader -> {
            if (reader.getColumnCount() < 5) {
                return null;
            }
            String alias = reader.get(0);
            String name = reader.get(1);
            String settingsFile = reader.get(2);
            String executable = reader.get(3);
            String processName = reader.get(4);
            return new PartyPokerRoom(name, false, settingsFile, alias, PokerRoomClient.of(executable, processName, null, null, PokerNetwork.PARTY_POKER, new ProcessSignatureMatcher()));
        });
    }

    public static List<PokerRoomInfo> loadIpokerRoomsPreferLocal() {
        return loadIpokerRooms(true);
    }

    public static List<PokerRoomInfo> loadIpokerRoomsDefault() {
        return loadIpokerRooms(false);
    }

    /**
     * Rows need at least three columns. The `preferDownloaded` flag decides whether a downloaded
     * copy may replace the bundled file.
     */
    private static List<PokerRoomInfo> loadIpokerRooms(boolean preferDownloaded) {
        return loadRooms(IPOKER_SKINS_CSV, reader -> {
            if (reader.getColumnCount() < 3) {
                return null;
            }
            String alias = reader.get(0);
            String executable = reader.get(1);
            String settingsFolder = reader.get(2);
            // The optional fourth column gives the process name, trimmed. When that column is
            // missing or blank, "pokerclient.exe" is used, so a three-column row still yields a
            // room.
            String processName = reader.getColumnCount() > 3 && !reader.get(3).isBlank() ? reader.get(3).trim() : "pokerclient.exe";
            return new IPokerHandHistoryLocator(alias, false, alias, "Unused", settingsFolder, PokerRoomClient.of(processName, executable, settingsFolder, "Playtech", PokerNetwork.IPOKER, new PokerClientMatcher()));
        }, preferDownloaded);
    }

    /**
     * Rows need six columns. The two-argument `loadRooms` means a usable downloaded copy is always
     * preferred here.
     */
    public static List<PokerRoomInfo> load888PokerRooms() {
        return loadRooms(POKER888_SKINS_CSV, reader -> {
            if (reader.getColumnCount() < 6) {
                return null;
            }
            String logFileName = reader.get(0);
            String alias = reader.get(1);
            String name = reader.get(2);
            String folderBaseDir = reader.get(3);
            String processName = reader.get(4);
            String subFolder = reader.get(5);
            return new Poker888Loader(logFileName, alias, name, folderBaseDir, processName, subFolder);
        });
    }

    public static List<PokerRoomInfo> loadPokerStarsMacSkinsPreferLocal() {
        return loadPokerStarsMacSkins(true);
    }

    public static List<PokerRoomInfo> loadPokerStarsMacSkinsDefault() {
        return loadPokerStarsMacSkins(false);
    }

    /**
     * Rows need four columns: alias, name, site id and process name, in that order.
     */
    private static List<PokerRoomInfo> loadPokerStarsMacSkins(boolean preferDownloaded) {
        return loadRooms(POKERSTARS_MAC_SKINS_CSV, reader -> {
            if (reader.getColumnCount() < 4) {
                return null;
            }
            String alias = reader.get(0);
            String name = reader.get(1);
            String siteID = reader.get(2);
            String processName = reader.get(3);
            // The site id names the client's preferences file.
            return new PokerStarsLoader(name, processName, siteID, alias);
        }, preferDownloaded);
    }

    /**
     * Rows need five columns. The downloaded copy is preferred when usable.
     */
    public static List<PokerRoomInfo> loadRevolutionRooms() {
        return loadRooms(REVOLUTION_SKINS_CSV, reader -> {
            if (reader.getColumnCount() < 5) {
                return null;
            }
            String alias = reader.get(0);
            String handName = reader.get(1);
            String siteID = reader.get(2);
            String chatPathToken = reader.get(3);
            String mainPathToken = reader.get(4);
            return new RevolutionLoader(handName, alias, siteID, chatPathToken, mainPathToken);
        });
    }

    /**
     * Rows need seven columns, read in file order, but they are passed to the loader's constructor
     * in a different order.
     */
    public static List<PokerRoomInfo> loadWinningNetworkRooms() {
        return loadRooms(WINNING_NETWORK_SKINS_CSV, reader -> {
            if (reader.getColumnCount() < 7) {
                return null;
            }
            String cAlias = reader.get(0);
            String cHandName = reader.get(1);
            String cSkinSubName = reader.get(2);
            String cPropertiesFileName = reader.get(3);
            String cHandLogPattern = reader.get(4);
            String cProcessName = reader.get(5);
            String infoFileName = reader.get(6);
            return new WinningNetworkFileLoader(cHandName, cHandLogPattern, cProcessName, cSkinSubName, cAlias, cPropertiesFileName, infoFileName);
        });
    }

    /// The Mac rooms, read from the downloaded copy of the rooms file when there is a usable
    /// one and from the copy bundled with the build otherwise.
    public static List<PokerRoomInfo> loadMacRoomsPreferLocal() {
        return loadRooms(MAC_ROOMS_CSV, MAC_ROOM_EXTRACTOR, true);
    }

    /// The Mac rooms that are bundled with the build, without looking for a downloaded copy.
    public static List<PokerRoomInfo> loadMacRooms() {
        return loadRooms(MAC_ROOMS_CSV, MAC_ROOM_EXTRACTOR, false);
    }

    /// The Mac rooms listed in the given CSV text; rows that cannot be read are left out.
    static List<PokerRoomInfo> parseRooms(Reader rows) throws IOException {
        List<PokerRoomInfo> rooms = new ArrayList<PokerRoomInfo>();
        CsvReader reader = new CsvReader(rows);
        // The first row is consumed as the header, so it never becomes a room. An `IOException`
        // from the reader is not caught here and reaches the caller.
        reader.readHeaders();
        while (reader.readRecord()) {
            PokerRoomInfo room = MAC_ROOM_EXTRACTOR.extract(reader);
            if (room != null) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    /// Reads one row of the Mac rooms file. A row needs at least seven columns; the first
    /// names the network, which decides how the rest of the row is read.
    private static final PokerRoomExtractor MAC_ROOM_EXTRACTOR = reader -> {
        if (reader.getColumnCount() < 7) {
            return null;
        }
        String type = reader.get(0).trim();
        String name = reader.get(1).trim();
        String network = reader.get(2).trim();
        // Only the first '|'-separated entry of the fifth column is kept. For "A|B" the alias is
        // "A". For "|B" the alias is empty, so the row is dropped.
        String aliases = reader.get(4).split("\\|", -1)[0].trim();
        if (aliases.isEmpty() || name.isEmpty()) {
            Log.error("Mac room row without a name or an alias, left out: " + name);
            return null;
        }
        // The type is compared with the enum constant's name exactly, after trimming, so a
        // lower-case type falls through to the last branch.
        if (PokerNetwork.ONGAME.name().equals(type)) {
            return parseOngameMacRoom(reader, name, network);
        } else if (PokerNetwork.PARTY_POKER.name().equals(type)) {
            return parsePartyPokerMacRoom(reader, name, network);
        } else if (PokerNetwork.WINNING_NETWORK.name().equals(type)) {
            // The first alias is passed twice, followed by the fourth column as read by
            // `readAlias`.
            return new WinningNetworkDirectoryLoader(name, aliases, aliases, readAlias(reader), network);
        } else {
            // Rows of networks this build cannot read from the file are left out.
            Log.info("Mac room row of a network this build does not read from the file, left out: " + type);
            return null;
        }
    };

    /// The room's alias, from the fourth column.
    private static String readAlias(CsvReader row) throws IOException {
        return row.get(3).trim();
    }

    private static PokerRoomInfo parseOngameMacRoom(CsvReader row, String name, String network) throws IOException {
        // The client code sits in the optional eighth column. When that column is absent or blank,
        // the row is dropped.
        String clientCode = row.getColumnCount() > 7 ? row.get(7).trim() : "";
        if (clientCode.isEmpty()) {
            Log.error("Ongame Mac room row without a client code, left out: " + name);
            return null;
        }
        // One client is made per '|'-separated executable in the fifth column. Its version comes
        // from the same position in the optional ninth column and falls back to the process name.
        // With executables "a|b" and versions "1", the clients are a/1 and b/b.
        String[] executableNames = row.get(4).split("\\|", -1);
        String[] versions = row.getColumnCount() > 8 ? row.get(8).split("\\|", -1) : new String[0];
        PokerRoomClient[] clientFormats = new PokerRoomClient[executableNames.length];
        for (int i = 0; i < executableNames.length; i++) {
            String processName = executableNames[i].trim();
            String version = i < versions.length && !versions[i].isBlank() ? versions[i].trim() : processName;
            clientFormats[i] = PokerRoomClient.createForMac(processName, version, readAlias(row), PokerNetwork.ONGAME);
        }
        return new OnGameCustomNetwork(name, clientCode, network, clientFormats);
    }

    private static PokerRoomInfo parsePartyPokerMacRoom(CsvReader row, String name, String network) throws IOException {
        // The settings file sits in the optional tenth column and is required.
        String settingsFile = row.getColumnCount() > 9 ? row.get(9).trim() : "";
        if (settingsFile.isEmpty()) {
            Log.error("PartyPoker Mac room row without a settings file, left out: " + name);
            return null;
        }
        String[] executableNames = row.get(4).split("\\|", -1);
        PokerRoomClient[] clientFormats = new PokerRoomClient[executableNames.length];
        for (int i = 0; i < executableNames.length; i++) {
            // Each executable name serves as both the process name and the version of its client.
            clientFormats[i] = PokerRoomClient.createForMac(executableNames[i].trim(), executableNames[i].trim(), readAlias(row), PokerNetwork.PARTY_POKER);
        }
        return new PartyPokerCustomNetwork(name, network, settingsFile, clientFormats);
    }

    /// The state of a downloaded copy of a skin info file.
    public enum Downloaded {
        USABLE,
        ABSENT,
        EMPTY
    }

    /**
     * A file that exists with length zero is EMPTY, not ABSENT. Both cases make `openSource` fall
     * back to the bundled resource.
     */
    static Downloaded downloadStatus(File file) {
        if (!file.exists()) {
            return Downloaded.ABSENT;
        }
        return file.length() > 0 ? Downloaded.USABLE : Downloaded.EMPTY;
    }

    /**
     * Callers without a flag read the downloaded copy when it is usable.
     */
    private static List<PokerRoomInfo> loadRooms(String resourceName, PokerRoomExtractor extractor) {
        return loadRooms(resourceName, extractor, true);
    }

    /// @param preferDownloaded whether a downloaded copy of the file is read in place of the
    ///                         one that shipped with the build
    private static List<PokerRoomInfo> loadRooms(String resourceName, PokerRoomExtractor extractor, boolean preferDownloaded) {
        try {
            List<PokerRoomInfo> list = new ArrayList<PokerRoomInfo>();
            // The reader is opened before the try-with-resources, which still closes it after the
            // rows are read, even when an extractor throws.
            Reader csvData = openSource(resourceName, preferDownloaded).openBufferedStream();
            try (csvData) {
                CsvReader reader = new CsvReader(csvData);
                reader.readHeaders();
                while (reader.readRecord()) {
                    PokerRoomInfo pokerRoomInfo = extractor.extract(reader);
                    if (pokerRoomInfo != null) {
                        list.add(pokerRoomInfo);
                    }
                }
            }
            return ImmutableList.copyOf(list);
        } catch (Exception e) {
            Log.error("Unable to list poker room info from " + resourceName);
            throw new RuntimeException(e);
        }
    }

    /// The downloaded copy of the named file when it is wanted and usable, otherwise the copy
    /// bundled with the build.
    static CharSource openSource(String resourceName, boolean preferDownloaded) {
        // The downloaded copy is looked up by the resource's last path segment. For example,
        // "com/ixmemex/evlador/loader/ipoker/ipoker_win_skins.csv" is looked up as
        // "ipoker_win_skins.csv".
        String file = resourceName.substring(resourceName.lastIndexOf("/") + 1);
        CharSource csvData = null;
        // Downloaded copies are consulted only when SkinInfoUpdater.hasSkinInfo() is true.
        if (preferDownloaded && SkinInfoUpdater.hasSkinInfo()) {
            File downloaded = new File(com.ixmemex.evlador.util.AppConstants.SKIN_INFO_DIR, file);
            // Only USABLE sets a source. ABSENT and EMPTY just log and leave `csvData` null, so
            // the bundled resource is read below.
            switch (downloadStatus(downloaded)) {
                case USABLE:
                    csvData = Files.asByteSource(downloaded).asCharSource(Charsets.UTF_8);
                    Log.info("Reading from local user data skin info file: " + file);
                    break;
                case ABSENT:
                    Log.info("No downloaded copy of skin info file: " + file);
                    break;
                case EMPTY:
                    Log.error("Cannot read local user data skin info file : " + file);
                    break;
            }
        }
        if (csvData == null) {
            // Guava's `Resources.getResource` throws `IllegalArgumentException` when the resource
            // is not on the classpath. `loadRooms` turns that into a `RuntimeException`.
            csvData = Resources.asCharSource(Resources.getResource(resourceName), Charsets.UTF_8);
            Log.info("Reading from default resource skin info file: " + file);
        }
        return csvData;
    }
}
