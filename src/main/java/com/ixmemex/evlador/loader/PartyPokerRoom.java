/*
 * Describes one room on the PokerNetwork.PARTY_POKER network whose local data is found through the
 * Windows registry under HKEY_CURRENT_USER\Software\registrySubKey. getNames reads the AppPath
 * value and searches the folder that contains that path, depth-first, for a directory named
 * HandHistory. The first hit is cached and becomes the room's single path. A diagnostic task reads
 * the HHEnableLog binary value and reports pass or fail, keeping the last result for its value
 * text and HTML summary. Seat layout comes from network-wide preferences, not from room data.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.util.DirectoryFilter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PartyPokerRoom extends PokerRoomInfo {
    /**
     * Name below HKEY_CURRENT_USER\Software that holds this room's settings; both registry readers
     * put "Software\" in front of it.
     */
    private final String registrySubKey;

    public PartyPokerRoom(String roomDisplayName, boolean hidden, String registrySubKey, String sharkScopeName, PokerRoomClient... clients) {
        super(PokerNetwork.PARTY_POKER, roomDisplayName, sharkScopeName, hidden, clients);
        this.registrySubKey = registrySubKey;
    }

    
    /**
     * Depth-first search below folder for a directory named exactly folderNameToFind; folder
     * itself is never matched. The first match in listFiles order wins. Returns null when folder
     * is missing, cannot be listed, or holds no match.
     */
    private static File findFileNamed(File folder, String folderNameToFind) {
        if (!folder.exists()) {
            return null;
        }
        File[] subfolders = folder.listFiles(new DirectoryFilter());
        // listFiles gives null on an I/O error or when folder is not a directory, and that is
        // treated as no match.
        if (subfolders == null) {
            return null;
        }
        for (File subfolder : subfolders) {
            if (subfolder.getName().equals(folderNameToFind)) {
                return subfolder;
            }
            // Recursion runs before the next sibling is tried, so a deep match under an earlier
            // sibling beats a shallow match under a later one.
            File result = findFileNamed(subfolder, folderNameToFind);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private File findHandHistoryFolder() {
        String path = readRegistryString("AppPath");
        if (path == null) {
            return null;
        }
        // The search starts at the parent of the AppPath value; for example
        // C:\Games\Room\client.exe gives C:\Games\Room, which is then walked recursively.
        File installFolder = new File(path).getParentFile();
        // Any exception from the walk is logged and reported as no folder. This includes the
        // NullPointerException raised when AppPath has no parent component, so getParentFile gives
        // null.
        try {
            return findFileNamed(installFolder, "HandHistory");
        } catch (Exception e) {
            Log.error("Unable to find hand history folder for " + getRoomDisplayName());
            Log.error(e);
            return null;
        }
    }

    /**
     * Filled lazily by getNames. Only a found folder is kept, so after a null result every later
     * call searches the registry and disk again.
     */
    private File handHistoryFolder = null;

    @Override
    public List<String> getNames() {
        if (handHistoryFolder == null) {
            handHistoryFolder = findHandHistoryFolder();
        }

        // Returns a mutable one-element list holding the absolute path, or an immutable empty list
        // when no folder was found.
        if (handHistoryFolder != null) {
            return Lists.newArrayList(handHistoryFolder.getAbsolutePath());
        } else {
            return ImmutableList.of();
        }
    }

    @Override
    public String getDisplayName() {
        return getRoomDisplayName();
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        // The layout is shared by every room of the same network and is chosen by table size.
        return Preferences.getInstance().getNetworkPreferredSeat(getPokerNetwork(), tableSize);
    }

    /**
     * A missing HHEnableLog value counts as enabled through the default of true.
     */
    private boolean isHandHistoryLogEnabled() {
        return readRegistryFlag("HHEnableLog", true);
    }

    /**
     * Returns the string value named key, or null when the key or value is absent, when the
     * registry is unavailable, or on any other failure, which is logged.
     */
    private String readRegistryString(String key) {
        WinReg.HKEYByReference result = null;
        try {
            final String baseKey = "Software\\" + registrySubKey;
            if (!Advapi32Util.registryKeyExists(WinReg.HKEY_CURRENT_USER, baseKey)) {
                return null;
            }
            // Once assigned, the handle is closed in the finally block on every path, including
            // the early return just below.
            result = Advapi32Util.registryGetKey(WinReg.HKEY_CURRENT_USER, baseKey, WinNT.KEY_READ);

            if (!Advapi32Util.registryValueExists(WinReg.HKEY_CURRENT_USER, baseKey, key)) {
                return null;
            }
            return Advapi32Util.registryGetStringValue(result.getValue(), key);
        } catch (LinkageError e) {
            // Off Windows there is no registry, so the key is missing.
            return null;
        } catch (Exception e) {
            Log.error("PartyPoker Can't read registry key " + key + " for " + getRoomDisplayName() + ": " + e.getMessage());
            Log.error(e);
        } finally {
            if (result != null) {
                Advapi32Util.registryCloseKey(result.getValue());
            }
        }
        return null;
    }

    /**
     * Reads a binary registry value as a flag: true only when its bytes equal the fixed sequence
     * below. A missing base key gives false, a missing value gives defaultValue, and a read
     * failure is logged as a warning and gives false.
     */
    private boolean readRegistryFlag(String key, boolean defaultValue) {
        WinReg.HKEYByReference result = null;
        try {
            final String baseKey = "Software\\" + registrySubKey;
            if (!Advapi32Util.registryKeyExists(WinReg.HKEY_CURRENT_USER, baseKey)) {
                return false;
            }
            result = Advapi32Util.registryGetKey(WinReg.HKEY_CURRENT_USER, baseKey, WinNT.KEY_READ);

            if (!Advapi32Util.registryValueExists(WinReg.HKEY_CURRENT_USER, baseKey, key)) {
                return defaultValue;
            }
            byte[] value = Advapi32Util.registryGetBinaryValue(result.getValue(), key);
            // Arrays.equals needs the same length and every byte equal, so any other content gives
            // false.
            byte[] EXPECTED = new byte[]{117, 110, 81, 68, 121, 87, 100, 79, 53, 116, 65, 61, 10};
            return Arrays.equals(value, EXPECTED);
        } catch (Exception e) {
            Log.warning("PartyPoker: Can't read registry key " + key + " for " + getRoomDisplayName() + ": " + e.getMessage());
        } finally {
            if (result != null) {
                Advapi32Util.registryCloseKey(result.getValue());
            }
        }
        return false;
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        // A new task is built on each call, so separate calls do not share a check result.
        return ImmutableList.of(new HandHistoryEnabledTask());
    }

    /**
     * Reports whether the client logs hand histories. check must run before the text methods,
     * because they read the flag that check stores.
     */
    private class HandHistoryEnabledTask extends DiagnosticTask {
        /**
         * Holds the result of the last check; false until check has run.
         */
        private final AtomicBoolean enabled = new AtomicBoolean();

        @Override
        public boolean check() {
            // Reads the registry on every call, so a change to the client's setting shows up at
            // the next check.
            boolean enabledValue = isHandHistoryLogEnabled();
            enabled.set(enabledValue);
            setStatus(enabled.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
            return enabled.get();
        }

        @Override
        public String getTaskName() {
            return "PartyPokerWinInfo - HandHistoryEnabledDiagnosticTask";
        }

        @Override
        public String getDescription() {
            return com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.savinghandhistories.description");
        }

        @Override
        public String getValueText() {
            if (enabled.get()) {
                return com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.yes");
            } else {
                return com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.no");
            }
        }

        @Override
        public String getHtmlSummary() {
            String enabledText = com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.enabled");
            String disabledText = com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.disabled");
            final String roomDisplayName = PartyPokerRoom.this.getDisplayName();
            // Three rows: the bold enabled or disabled status, an empty spacer row, then the
            // localized help text filled in with the room's display name.
            return "<table>"
                    + tableRow(com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.status"), "<b>" + (enabled.get() ? enabledText : disabledText) + "</b>")
                    + tableRow("", "")
                    + tableRow("", com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.partypokerwin.handhistory.help", roomDisplayName))
                    + "</table>";
        }

        @Override
        public String getShortMessage() {
            final String roomDisplayName = PartyPokerRoom.this.getDisplayName();
            return com.ixmemex.evlador.translations.Messages2.getMessage("diagnostics.savinghandhistories.shortmessage", roomDisplayName);
        }

    }

}
