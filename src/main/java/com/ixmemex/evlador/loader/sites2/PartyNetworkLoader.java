/*
 * Reads a poker client's property-list preferences to find its hand-history folder and seat
 * layouts, and builds two diagnostics from the same settings. Subclasses only supply names: the
 * constructor turns the package name into a preferences file path, and every lookup goes through
 * readPreference, which rereads that file on each call. getNames falls back to a folder in the
 * user's home when no path is stored. getLayout decodes numeric seat codes for each table size.
 * Each diagnostic computes its result in check, and its text methods then report what that last
 * check stored.
 */
package com.ixmemex.evlador.loader.sites2;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.mac.plist.PlistReader;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.DefaultFolderPath;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PartyNetworkLoader extends PokerRoomInfo {

    /**
     * Fixed at construction even if the file does not exist yet; each read checks again, so a file
     * created later is picked up.
     */
    private final File preferencesFile;

    public PartyNetworkLoader(PokerNetwork pokerNetwork, String displayName, String plistName, PokerRoomClient... client) {
        super(pokerNetwork, displayName, "todo", false, client);
        // Example: package name "com.a.b.app" gives DefaultFolderPath.get() +
        // "/Library/Preferences/com.a.b.app.plist".
        preferencesFile = new File(DefaultFolderPath.get() + "/Library/Preferences/" + plistName + ".plist");
    }

    /**
     * Returns at most one folder: the stored HH_LOG_PATH if present, otherwise the default folder
     * if it exists on disk, otherwise an empty list.
     */
    @Override
    public List<String> getNames() {
        String path;
        try {
            path = readPreference("HH_LOG_PATH");
        } catch (Exception e) {
            // Any failure while reading the plist is logged and becomes an empty list rather than
            // propagating to the caller.
            Log.error("Unable to read PartyPoker preferences for " + getDisplayName());
            return ImmutableList.of();
        }
        // A null path means either that there is no preferences file or that there is no
        // HH_LOG_PATH key; both cases fall through to the default folder.
        if (path != null) {
            return ImmutableList.of(path);
        }

        // if there's no path override, the default is "~/<displayname>/HandHistory"
        String displayName = getDisplayName();
        String defaultHandHistoryPath = System.getProperty("user.home") + "/" + displayName + "/HandHistory";
        if (new File(defaultHandHistoryPath).exists()) {
            return ImmutableList.of(defaultHandHistoryPath);
        } else {
            return ImmutableList.of();
        }
    }

    /**
     * Returns null when the file is absent, without calling the reader. Otherwise it returns the
     * reader's value for the key, and any exception the reader throws escapes; getNames catches
     * it, but getLayout and the diagnostics do not.
     */
    private String readPreference(String key) {
        if (!preferencesFile.exists()) {
            return null;
        }

        return PlistReader.readValue(preferencesFile, key);
    }

    @Override
    public String getCode() {
        return getDisplayName();
    }

    /**
     * Each call builds two new task objects with their own state, so a check result is visible
     * only through the same returned instances.
     */
    @Override
    public List<DiagnosticTask> getDiagnostics() {

        DiagnosticTask handHistoryEnabledTask = new DiagnosticTask() {
            // Starts false, so the status text and details read as disabled until check has run.
            private final AtomicBoolean enabled = new AtomicBoolean();

            @Override
            public String getName() {
                return "PartyPokerMacInfo - HandHistoryEnabledDiagnosticTask";
            }

            @Override
            public boolean check() {
                String value = readPreference("HH_LOG_ENABLED");
                // A missing file, a missing key or any text other than "false" counts as enabled;
                // only the exact string "false" fails the check.
                enabled.set(value == null || !value.equals("false"));
                setStatus(enabled.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
                return enabled.get();
            }

            @Override
            public String getDescription() {
                return Translations.get("diagnostics.savinghandhistories.description");
            }

            @Override
            public String getStatusText() {
                return enabled.get() ? Translations.get("diagnostics.enabled") : Translations.get("diagnostics.disabled");
            }

            @Override
            public String getDetails() {
                final String enabledText = Translations.get("diagnostics.enabled");
                final String disabledText = Translations.get("diagnostics.disabled");
                final String actualText = enabled.get() ? enabledText : disabledText;

                // The HTML table holds a status row, a blank spacer row and a help row that has
                // the code inserted twice.
                return "<table>" +
                        tableRow(Translations.get("diagnostics.status"), "<b>" + actualText + "</b>") +
                        tableRow("", "") +
                        tableRow("", Translations.get("diagnostics.partypokermac.handhistory.help", getCode(), getCode())) +
                        "</table>";
            }

            @Override
            public String getShortMessage() {
                return Translations.get("diagnostics.savinghandhistories.shortmessage", getCode());
            }
        };

        // the PreferredSeatSetDiagnosticTask task is to check whether preferred seating has
        // actually been set for each of the table sizes.
        //
        DiagnosticTask preferredSeatSetDiagnosticTask = new DiagnosticTask() {
            private final AtomicBoolean enabled = new AtomicBoolean();
            // Holds the first failing table size from the last check; it is null before any check
            // and after a full pass, and getDetails reads it.
            private TableSize foundSize = null;

            // Lists the nine sizes getLayout maps to seat keys. EnumSet iterates in enum
            // declaration order, which decides which size is reported when several fail.
            private final Set<TableSize> tableSizes = EnumSet.of(TableSize.HEADS_UP, TableSize.THREE_PLAYERS, TableSize.FOUR_PLAYERS, TableSize.FIVE_PLAYERS, TableSize.SIX_PLAYERS, TableSize.SEVEN_PLAYERS, TableSize.EIGHT_PLAYERS, TableSize.NINE_PLAYERS, TableSize.TEN_PLAYERS);

            @Override
            public boolean check() {
                boolean isPreferredSeatingSetForAllTables = true;
                // Stops at the first size whose layout is NONE or ANY, so only one size is ever
                // reported. Example: if USE_PREFERRED_SEATING is "0", every size gives ANY, and
                // the first size in iteration order is recorded.
                for (TableSize tableSize : tableSizes) {
                    PreferredSeat layout = getLayout(tableSize);
                    if (layout.equals(PreferredSeat.NONE) || layout.equals(PreferredSeat.ANY)) {
                        isPreferredSeatingSetForAllTables = false;
                        foundSize = tableSize;
                        break;
                    }
                }
                // Clears a size left from an earlier failing check, so a later pass does not show
                // a stale size.
                if (isPreferredSeatingSetForAllTables) {
                    foundSize = null;
                }
                enabled.set(isPreferredSeatingSetForAllTables);

                setStatus(enabled.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
                return enabled.get();
            }

            @Override
            public String getName() {
                return "PartyPokerMacInfo - PreferredSeatSetDiagnosticTask";
            }

            @Override
            public String getDescription() {
                return Translations.get("diagnostics.preferredseatset.description");
            }

            @Override
            public String getStatusText() {
                return enabled.get() ? Translations.get("diagnostics.yes") : Translations.get("diagnostics.no");
            }

            @Override
            public String getDetails() {
                TableSize sizeNotSetCorrectly = foundSize;
                // Null here covers both a passed check and a task never checked; both show the
                // set-correctly text.
                if (sizeNotSetCorrectly == null) {
                    String details = Translations.get("diagnostics.setcorrectly");
                    return "<table>" +
                            tableRow(Translations.get("diagnostics.status"), "<b>" + details + "</b>") +
                            "</table>";
                } else {
                    String details = Translations.get("diagnostics.preferredseatset.notsetforalltablesizes", sizeNotSetCorrectly);
                    return "<table>" +
                            tableRow(Translations.get("diagnostics.status"), "<b>" + details + "</b>") +
                            "</table>";
                }
            }

            @Override
            public String getShortMessage() {
                return Translations.get("diagnostics.preferredseatset.shortmessage", getCode());
            }

        };


        return ImmutableList.of(handHistoryEnabledTask, preferredSeatSetDiagnosticTask);
    }

    /**
     * The master switch is read first. "0" makes every size ANY without reading the per-size keys;
     * a missing switch or any other value goes on to the per-size key.
     */
    @Override
    public PreferredSeat getLayout(TableSize tableSize) {

        String useSeatingPref = readPreference("USE_PREFERRED_SEATING");
        if ("0".equals(useSeatingPref)) {
            return PreferredSeat.ANY;
        }

        switch (tableSize) {
            case HEADS_UP:
                return readSeatingPreference("SEATING_TWO_SEAT", tableSize);
            case THREE_PLAYERS:
                return readSeatingPreference("SEATING_THREE_SEAT", tableSize);
            case FOUR_PLAYERS:
                return readSeatingPreference("SEATING_FOUR_SEAT", tableSize);
            case FIVE_PLAYERS:
                return readSeatingPreference("SEATING_FIVE_SEAT", tableSize);
            case SIX_PLAYERS:
                return readSeatingPreference("SEATING_SIX_SEAT", tableSize);
            case SEVEN_PLAYERS:
                return readSeatingPreference("SEATING_SEVEN_SEAT", tableSize);
            case EIGHT_PLAYERS:
                return readSeatingPreference("SEATING_EIGHT_SEAT", tableSize);
            case NINE_PLAYERS:
                return readSeatingPreference("SEATING_NINE_SEAT", tableSize);
            case TEN_PLAYERS:
                return readSeatingPreference("SEATING_TEN_SEAT", tableSize);

            // Any size outside the nine listed gets ANY.
            default:
                return PreferredSeat.ANY;
        }
    }

    /**
     * Decodes a stored seat code against the table size times ten. A missing key or -1 gives ANY.
     * For six seats, 63 − 60 gives seat 3, and exactly 60 gives seat 6; for ten seats, 100 gives
     * seat 10. Non-numeric text makes Integer.parseInt throw NumberFormatException, which nothing
     * here catches.
     */
    private PreferredSeat readSeatingPreference(String hmm, TableSize tableSize) {

        String seatingPref = readPreference(hmm);
        if (seatingPref == null) {
            return PreferredSeat.ANY;
        }
        int result = Integer.parseInt(seatingPref);
        if (result == -1) {
            return PreferredSeat.ANY;
        }

        int multiply10 = tableSize.maxPlayers() * 10;
        if (result == multiply10) {
            return PreferredSeat.of(tableSize.maxPlayers());
        }
        return PreferredSeat.of(result - multiply10);
    }

}
