/*
 * Reads a poker client's macOS preferences plist to find where it writes hand histories, which
 * seat it prefers at each table size, and whether history logging is on. The constructor fixes the
 * plist path from the package name, and every lookup then goes through readPreference, which
 * yields null while the file is absent. getNames and getLayout answer straight from those values,
 * while getDiagnostics returns two checks whose runCheck stores a result that their text and HTML
 * getters report afterwards, so runCheck must run before those getters mean anything.
 */
package com.ixmemex.evlador.loader.partypoker;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.macos.plist.PlistValueReader;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.SystemInfo;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply only the network, room name, package name and clients; all plist reading and
 * seat decoding is shared here.
 */
public abstract class PartyPokerMacLoader extends PokerRoomInfo {

    /**
     * Built once in the constructor but not checked for existence here, so a plist that appears
     * later is picked up on the next read.
     */
    private final File preferencesFile;

    public PartyPokerMacLoader(PokerNetwork pokerNetwork, String displayName, String packageName, PokerRoomClient... roomClients) {
        super(pokerNetwork, displayName, "todo", false, roomClients);
        // For package name P this resolves to the home folder from SystemInfo plus
        // /Library/Preferences/P.plist.
        preferencesFile = new File(SystemInfo.getUserHomeDir() + "/Library/Preferences/" + packageName + ".plist");
    }

    @Override
    public List<String> getNames() {
        String handHistoryPath;
        // Any exception from the plist read ends the lookup with an empty list; the home-folder
        // fallback below is tried only when the read returns null.
        try {
            handHistoryPath = readPreference("HH_LOG_PATH");
        } catch (Exception e) {
            Log.error("Unable to read PartyPoker preferences for " + getRoomDisplayName());
            return ImmutableList.of();
        }
        // A configured path is returned as stored, without checking that the folder exists.
        if (handHistoryPath != null) {
            return ImmutableList.of(handHistoryPath);
        }
        // no configured path: fall back to the default folder in the user's home
        String displayName = getRoomDisplayName();
        // The fallback uses the user.home system property and the room display name, so room X
        // gives home/X/HandHistory, and it is returned only if that folder exists.
        String guessFolderForHome = System.getProperty("user.home") + "/" + displayName + "/HandHistory";
        File folder = new File(guessFolderForHome);
        if (folder.exists()) {
            return ImmutableList.of(guessFolderForHome);
        }
        return ImmutableList.of();
    }

    /**
     * Checks the file on every call, so a missing plist gives null rather than an error, and each
     * caller decides what null means.
     */
    private String readPreference(final String preferenceName) {
        if (!preferencesFile.exists()) {
            return null;
        }
        return PlistValueReader.read(preferencesFile, preferenceName);
    }

    /**
     * Returns getRoomDisplayName, the same name getNames uses to build the fallback folder.
     */
    @Override
    public String getDisplayName() {
        return getRoomDisplayName();
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        // Builds two new tasks on each call, each holding its own result state, so results from
        // one returned list do not carry into another.
        return ImmutableList.of(
                new DiagnosticTask() {
                    // Outcome of the last runCheck; it starts false, so the getters report
                    // disabled until a check has run.
                    private final AtomicBoolean enabled = new AtomicBoolean();

                    @Override
                    public String getTaskName() {
                        return "PartyPokerMacInfo - HandHistoryEnabledDiagnosticTask";
                    }

                    @Override
                    public boolean runCheck() {
                        String hhLogEnabled = readPreference("HH_LOG_ENABLED");
                        // Only the exact string "false" disables logging; a missing plist or key
                        // (null) and any other value, including "FALSE", count as enabled.
                        enabled.set(hhLogEnabled == null || !hhLogEnabled.equals("false"));
                        setStatus(enabled.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
                        return enabled.get();
                    }

                    @Override
                    public String getDescription() {
                        return Messages2.getMessage("diagnostics.savinghandhistories.description");
                    }

                    @Override
                    public String getValueText() {
                        return enabled.get() ?
                                Messages2.getMessage("diagnostics.enabled") :
                                Messages2.getMessage("diagnostics.disabled");
                    }

                    @Override
                    public String getDetailHtml() {
                        String enabledString = Messages2.getMessage("diagnostics.enabled");
                        String disabledString = Messages2.getMessage("diagnostics.disabled");
                        String status = enabled.get() ? enabledString : disabledString;
                        String statusString = "<b>" + status + "</b>";
                        // The help row passes the display name as both message arguments.
                        return "<table>" +
                                tableRow(Messages2.getMessage("diagnostics.status"), statusString) +
                                tableRow("", "") +
                                tableRow("", Messages2.getMessage("diagnostics.partypokermac.handhistory.help", getDisplayName(), getDisplayName())) +
                                "</table>";
                    }

                    @Override
                    public String getShortMessage() {
                        return Messages2.getMessage("diagnostics.savinghandhistories.shortmessage", getDisplayName());
                    }
                },
                new DiagnosticTask() {
                    // Last outcome, read by getValueText; it starts false, so the task reports no
                    // until runCheck has run.
                    private final AtomicBoolean enabled = new AtomicBoolean();
                    // First table size found without a usable preferred seat, or null after a
                    // passing check; getDetailHtml reports it.
                    private TableSize missingSize = null;

                    // Covers every size from heads-up to ten players; EnumSet iterates in enum
                    // declaration order, so the reported size is the first unset one in that
                    // order.
                    private final Set<TableSize> sizes =
                            EnumSet.of(TableSize.HEADS_UP,
                                    TableSize.THREE_PLAYERS,
                                    TableSize.FOUR_PLAYERS,
                                    TableSize.FIVE_PLAYERS,
                                    TableSize.SIX_PLAYERS,
                                    TableSize.SEVEN_PLAYERS,
                                    TableSize.EIGHT_PLAYERS,
                                    TableSize.NINE_PLAYERS,
                                    TableSize.TEN_PLAYERS);

                    @Override
                    public boolean runCheck() {
                        boolean b = true;
                        for (TableSize tableSize : sizes) {
                            PreferredSeat preferredSeat = getPreferredSeat(tableSize);
                            // Either negative sentinel counts as unset; getLayout returns
                            // SEAT_NEGATIVE_TWO both when preferred seating is off and when a size
                            // has no stored seat.
                            if (preferredSeat.equals(PreferredSeat.SEAT_NEGATIVE_ONE) || preferredSeat.equals(PreferredSeat.SEAT_NEGATIVE_TWO)) {
                                b = false;
                                missingSize = tableSize;
                                break;
                            }
                        }
                        // Clears a size left over from an earlier failed run so the detail view
                        // reports success.
                        if (b) {
                            missingSize = null;
                        }
                        enabled.set(b);
                        setStatus(b ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
                        return b;
                    }

                    @Override
                    public String getTaskName() {
                        return "PartyPokerMacInfo - PreferredSeatSetDiagnosticTask";
                    }

                    @Override
                    public String getDescription() {
                        return Messages2.getMessage("diagnostics.preferredseatset.description");
                    }

                    @Override
                    public String getValueText() {
                        return enabled.get() ?
                                Messages2.getMessage("diagnostics.yes") :
                                Messages2.getMessage("diagnostics.no");
                    }

                    @Override
                    public String getDetailHtml() {
                        // Reads the field once so the null test and the message use the same
                        // value.
                        TableSize missingSize1 = missingSize;
                        if (missingSize1 == null) {
                            String status = Messages2.getMessage("diagnostics.setcorrectly");
                            String statusString = "<b>" + status + "</b>";
                            return "<table>" +
                                    tableRow(Messages2.getMessage("diagnostics.status"), statusString) +
                                    "</table>";
                        } else {
                            String status = Messages2.getMessage("diagnostics.preferredseatset.notsetforalltablesizes", missingSize1);
                            String statusString = "<b>" + status + "</b>";
                            return "<table>" +
                                    tableRow(Messages2.getMessage("diagnostics.status"), statusString) +
                                    "</table>";
                        }
                    }

                    @Override
                    public String getShortMessage() {
                        return Messages2.getMessage("diagnostics.preferredseatset.shortmessage", getDisplayName());
                    }
                }
        );
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        // A value of "0" switches preferred seating off and makes every table size report
        // SEAT_NEGATIVE_TWO; null or any other value falls through to the per-size keys.
        String usePreferredSeating = readPreference("USE_PREFERRED_SEATING");
        if ("0".equals(usePreferredSeating)) {
            return PreferredSeat.SEAT_NEGATIVE_TWO;
        }

        // Each size reads its own SEATING_*_SEAT key; sizes outside heads-up to ten players get
        // SEAT_NEGATIVE_TWO.
        switch (tableSize) {
            case HEADS_UP:
                return parseSeatPreference("SEATING_TWO_SEAT", tableSize);
            case THREE_PLAYERS:
                return parseSeatPreference("SEATING_THREE_SEAT", tableSize);
            case FOUR_PLAYERS:
                return parseSeatPreference("SEATING_FOUR_SEAT", tableSize);
            case FIVE_PLAYERS:
                return parseSeatPreference("SEATING_FIVE_SEAT", tableSize);
            case SIX_PLAYERS:
                return parseSeatPreference("SEATING_SIX_SEAT", tableSize);
            case SEVEN_PLAYERS:
                return parseSeatPreference("SEATING_SEVEN_SEAT", tableSize);
            case EIGHT_PLAYERS:
                return parseSeatPreference("SEATING_EIGHT_SEAT", tableSize);
            case NINE_PLAYERS:
                return parseSeatPreference("SEATING_NINE_SEAT", tableSize);
            case TEN_PLAYERS:
                return parseSeatPreference("SEATING_TEN_SEAT", tableSize);
            default:
                return PreferredSeat.SEAT_NEGATIVE_TWO;
        }
    }

    // stored values are maxPlayers * 10 + seat; exactly maxPlayers * 10 means the last seat
    private PreferredSeat parseSeatPreference(String preferredSeatPrefsKey, TableSize tableSize) {
        String preferredSeat = readPreference(preferredSeatPrefsKey);
        // A missing key or plist and the stored value -1 both map to SEAT_NEGATIVE_TWO, the same
        // result as seating switched off.
        if (preferredSeat == null) {
            return PreferredSeat.SEAT_NEGATIVE_TWO;
        }
        // Non-numeric text makes Integer.parseInt throw NumberFormatException, which is not caught
        // here and reaches the caller.
        int seatInt = Integer.parseInt(preferredSeat);
        if (seatInt == -1) {
            return PreferredSeat.SEAT_NEGATIVE_TWO;
        }
        int offset = tableSize.maxPlayers() * 10;
        // Worked example with maxPlayers 6: offset is 60, a stored 63 gives seat 3 and a stored 60
        // gives seat 6.
        if (seatInt == offset) {
            return PreferredSeat.of(tableSize.maxPlayers());
        }
        // The difference is not range-checked here; PreferredSeat.of receives whatever it comes
        // to.
        return PreferredSeat.of(seatInt - offset);
    }
}
