/*
 * Reads a client's settings from a plist under ~/Library/Preferences to find its hand-history
 * folder and the preferred seat for each table size. Every lookup goes through readPreference,
 * which calls PlistReader each time, so nothing is cached. getLayout uses the client's per-size
 * seat setting and falls back to the app's own per-network seat from Preferences when the client
 * leaves a size open. getDiagnostics builds two tasks. One checks that hand-history logging is not
 * switched off, and the other runs getLayout for nine table sizes and remembers the first size
 * without a seat.
 */
package com.ixmemex.evlador.loader.partypokermac;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.mac.plist.PlistReader;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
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

public abstract class PartyPokerNetwork extends PokerRoomInfo {

    /**
     * The path is fixed from the suffix at construction, and exists() is checked on every read, so
     * the plist may appear or disappear while the app runs.
     */
    private final File preferencesFile;

    public PartyPokerNetwork(PokerNetwork pokerNetwork, String displayName, String partyPokerPlistSuffix, PokerRoomClient... formats) {
        super(pokerNetwork, displayName, "todo", false, formats);
        // For example, suffix a.b gives <home>/Library/Preferences/a.b.plist.
        this.preferencesFile = new File(DefaultFolderPath.getHomeFolder() + "/Library/Preferences/" + partyPokerPlistSuffix + ".plist");
    }

    /**
     * The plist's HH_LOG_PATH comes first. If that key or the plist is missing, the method falls
     * back to <user.home>/<display name>/HandHistory when that folder exists, and otherwise
     * returns an empty list.
     */
    @Override
    public List<String> getNames() {
        try {
            String name = readPreference("HH_LOG_PATH");
            if (name != null) {
                return ImmutableList.of(name);
            }
        } catch (Exception e) {
            // A failed plist read returns an empty list at once and skips the folder fallback
            // below.
            Log.error("Unable to read PartyPoker preferences for " + getDisplayName());
            return ImmutableList.of();
        }

        String name = getDisplayName();
        // The base folder here comes from the JVM user.home property, not from DefaultFolderPath.
        String path = System.getProperty("user.home") + "/" + name + "/HandHistory";
        if (new File(path).exists()) {
            return ImmutableList.of(path);
        }

        return ImmutableList.of();
    }

    /**
     * Package-private plist lookup used by every reader in this class. It returns null when the
     * file is missing, and otherwise whatever PlistReader.readValue gives for the key.
     */
    String readPreference(String name) {
        if (!preferencesFile.exists()) {
            return null;
        }

        return PlistReader.readValue(preferencesFile, name);
    }

    @Override
    public String getCode() {
        return this.getDisplayName();
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        DiagnosticTask handHistoryDiagnostic = new DiagnosticTask() {

            // Only runCheck sets this flag. Until then it is false, so the getters report disabled
            // before the first check.
            private final AtomicBoolean result = new AtomicBoolean();

            @Override
            public String getName() {
                return "PartyPokerMacInfo - HandHistoryEnabledDiagnosticTask";
            }

            @Override
            public boolean runCheck() {
                String value = readPreference("HH_LOG_ENABLED");
                // Only the exact text false fails the check. A missing plist, a missing key or any
                // other value counts as enabled.
                result.set(value == null || !value.equals("false"));
                setStatus(result.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
                return result.get();
            }

            @Override
            public String getDescription() {
                return Translations.translate("diagnostics.savinghandhistories.description");
            }

            @Override
            public String getValueText() {
                return result.get() ? Translations.translate("diagnostics.enabled") : Translations.translate("diagnostics.disabled");
            }

            @Override
            public String getDetailsHtml() {
                String enabled = Translations.translate("diagnostics.enabled");
                String disabled = Translations.translate("diagnostics.disabled");
                String status = result.get() ? enabled : disabled;
                return "<table>" +
                        tableRow(Translations.translate("diagnostics.status"), "<b>" + status + "</b>") +

                        tableRow("", "") +
                        tableRow("", Translations.translate("diagnostics.partypokermac.handhistory.help", getCode(), getCode()))

                        + "</table>";
            }

            @Override
            public String getSummary() {
                return Translations.translate("diagnostics.savinghandhistories.shortmessage", getCode());
            }

        };

        DiagnosticTask preferredSeatSet = new DiagnosticTask() {
            private final AtomicBoolean result = new AtomicBoolean();
            // Holds the first failing size from the last run, or null when all sizes passed.
            // getDetailsHtml uses null to choose the success text.
            private TableSize seatTableSize = null;
            private boolean notSetForAny = false;
            // EnumSet iterates in enum declaration order, which decides which failing size is
            // reported first.
            private final Set<TableSize> tableSizes = EnumSet.of(TableSize.HEADS_UP, TableSize.THREE_PLAYERS, TableSize.FOUR_PLAYERS, TableSize.FIVE_PLAYERS, TableSize.SIX_PLAYERS, TableSize.SEVEN_PLAYERS, TableSize.EIGHT_PLAYERS, TableSize.NINE_PLAYERS, TableSize.TEN_PLAYERS);

            @Override
            public boolean runCheck() {
                // A size fails when it resolves to NONE or ANY even after the app-level fallback
                // in getLayout. The check passes only if every listed size has a seat;
                // notSetForAny is true when all nine fail.
                TableSize tableSize = null;
                int count = 0;
                for (TableSize tblSize : tableSizes) {
                    // Each call reads the plist again through readPreference. A non-numeric seat
                    // value throws out of runCheck from here, and the fields stay as they were.
                    PreferredSeat seat = getLayout(tblSize);
                    if (seat.equals(PreferredSeat.NONE) || seat.equals(PreferredSeat.ANY)) {
                        count++;
                        if (tableSize == null) {
                            tableSize = tblSize;
                        }
                    }
                }
                boolean result = tableSize == null;
                notSetForAny = (count == tableSizes.size());

                // The fields are written only after the loop, so the getters never see a
                // half-finished run.
                seatTableSize = tableSize;
                this.result.set(result);
                setStatus(result ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
                return result;
            }

            @Override
            public String getName() {
                return "PartyPokerMacInfo - PreferredSeatSetDiagnosticTask";
            }

            @Override
            public String getDescription() {
                return Translations.translate("diagnostics.preferredseatset.description");
            }

            @Override
            public String getValueText() {
                return result.get() ? Translations.translate("diagnostics.yes") : Translations.translate("diagnostics.no");
            }

            @Override
            public String getDetailsHtml() {
                // A local copy, so the null test and the translated message use the same value.
                TableSize tblSize = this.seatTableSize;
                if (tblSize == null) {
                    String s = Translations.translate("diagnostics.setcorrectly");
                    return "<table>" +
                            tableRow(Translations.translate("diagnostics.status"), "<b>" + s + "</b>") +
                            "</table>";
                } else {
                    // When every size fails, one generic message is shown. Otherwise the message
                    // names the first failing size, so if only EIGHT_PLAYERS is unset,
                    // seatTableSize is EIGHT_PLAYERS and notSetForAny is false.
                    String status = notSetForAny ? Translations.translate("diagnostics.preferredseatset.notsetforanytablesize") : Translations.translate("diagnostics.preferredseatset.notsetforalltablesizes", tblSize);
                    return "<table>" +
                            tableRow(Translations.translate("diagnostics.status"), "<b>" + status + "</b>") +
                            tableRow("", "") +
                            tableRow("", Translations.translate("diagnostics.partypokermac.preferredseatset.client", getCode())) +
                            tableRow("", Translations.translate("diagnostics.partypokermac.preferredseatset.hereshow", getCode(), AppConstants.APP_NAME)) +
                            tableRow("", "<ol>" +
                                    "<li>" + Translations.translate("diagnostics.winningnetwork.preferredseatset2.step1", AppConstants.APP_NAME) + "</li>" +
                                    "<li>" + Translations.translate("diagnostics.winningnetwork.preferredseatset2.step2") + "</li>" +
                                    "<li>" + Translations.translate("diagnostics.partypokermac.preferredseatset.step3") + "</li>" +
                                    "<li>" + Translations.translate("diagnostics.partypokermac.preferredseatset.step4") + "</li>" +
                                    "</ol>"
                            ) +
                            "</table>";
                }
            }

            @Override
            public String getSummary() {
                return Translations.translate("diagnostics.preferredseatset.shortmessage", getCode());
            }
        };

        // The hand-history task comes first, then the seat task. Each call builds new instances
        // with reset fields.
        return ImmutableList.of(handHistoryDiagnostic, preferredSeatSet);
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        // ANY falls back to the seat stored in the app's own preferences for this network and
        // table size. Any other value, including NONE, is returned as is.
        PreferredSeat seat = getSeatFromSettings(tableSize);
        // For example, with seating on and SEATING_SIX_SEAT set to -1, the six-player lookup
        // becomes ANY and the app's stored six-player seat is returned. Whatever Preferences
        // gives, even ANY or NONE, is returned unchanged.
        return seat.equals(PreferredSeat.ANY) ? getAppPreferredSeat(tableSize) : seat;
    }

    private PreferredSeat getSeatFromSettings(TableSize tableSize) {
        // USE_PREFERRED_SEATING of "0" means preferred seating is switched off in the client.
        // SEATING_<PLAYER_COUNT>_SEAT holds -1 when unset, else (player count * 10) + seat number.

        String useIntegerText = readPreference("USE_PREFERRED_SEATING");
        // Switched-off seating maps to ANY, not NONE, so getLayout still uses the app-level
        // seat. A missing key (null) does not count as switched off.
        if ("0".equals(useIntegerText)) {
            return PreferredSeat.ANY;
        }

        // Each table size reads the key named for its player count. The key and tableSize must
        // match, because readSeatSetting decodes the value with tableSize.maxPlayers().
        switch (tableSize) {
            case HEADS_UP:
                return readSeatSetting("SEATING_TWO_SEAT", tableSize);
            case THREE_PLAYERS:
                return readSeatSetting("SEATING_THREE_SEAT", tableSize);
            case FOUR_PLAYERS:
                return readSeatSetting("SEATING_FOUR_SEAT", tableSize);
            case FIVE_PLAYERS:
                return readSeatSetting("SEATING_FIVE_SEAT", tableSize);
            case SIX_PLAYERS:
                return readSeatSetting("SEATING_SIX_SEAT", tableSize);
            case SEVEN_PLAYERS:
                return readSeatSetting("SEATING_SEVEN_SEAT", tableSize);
            case EIGHT_PLAYERS:
                return readSeatSetting("SEATING_EIGHT_SEAT", tableSize);
            case NINE_PLAYERS:
                return readSeatSetting("SEATING_NINE_SEAT", tableSize);
            case TEN_PLAYERS:
                return readSeatSetting("SEATING_TEN_SEAT", tableSize);
            // Sizes without a SEATING_ key fall back to the app-level seat via ANY.
            default:
                return PreferredSeat.ANY;
        }
    }

    /**
     * Package-private lookup of the seat kept in the app's Preferences singleton for this poker
     * network and table size.
     */
    PreferredSeat getAppPreferredSeat(TableSize tableSize) {
        return Preferences.getInstance().getNetworkPreferredSeat(getPokerNetwork(), tableSize);
    }

    /**
     * A missing key or -1 gives ANY. Otherwise the seat is the value minus maxPlayers * 10. For
     * six players, 63 gives seat 3 and 60 gives seat 6.
     */
    private PreferredSeat readSeatSetting(String preference, TableSize tableSize) {
        String text = readPreference(preference);
        if (text == null) {
            return PreferredSeat.ANY;
        }
        // Integer.parseInt throws NumberFormatException on non-numeric text. Nothing here catches
        // it, so it reaches the caller of getLayout.
        int number = Integer.parseInt(text);
        if (number == -1) {
            return PreferredSeat.ANY;
        }

        int maxPlayers = tableSize.maxPlayers();
        int tableSizeAndSeat = maxPlayers * 10;
        // The highest seat is stored with a last digit of zero, so the subtraction below would
        // give 0. This branch maps that value back to seat maxPlayers.
        if (number == tableSizeAndSeat) {
            return PreferredSeat.of(maxPlayers);
        }
        // For example, with maxPlayers 9, the value 94 gives 94 - 90, which is seat 4.
        return PreferredSeat.of(number - tableSizeAndSeat);
    }

}
