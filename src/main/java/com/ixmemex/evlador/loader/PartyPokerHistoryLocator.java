/*
 * Locates a PartyPoker-family room's hand history folder and checks whether the client is saving
 * hands, both through the current user's registry key Software\<registrySubKey>. getNames reads
 * the AppPath value, takes its parent folder and searches depth-first with findFileNamed for a
 * folder named HandHistory, caching the first folder found. The diagnostic reads the binary
 * HHEnableLog value through readRegistryFlag and reports pass or fail. Seat layout comes from user
 * preferences for the network and table size, and the room code is its display name.
 */
package com.ixmemex.evlador.loader;

import static com.sun.jna.platform.win32.WinReg.HKEY_CURRENT_USER;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.translations.Translations;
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

public class PartyPokerHistoryLocator extends PokerRoomInfo {
  private final String registrySubKey;

  public PartyPokerHistoryLocator(final String displayName,
                                  final boolean hudSupport,
                                  final String registrySubKey,
                                  final String obfuscatedName,
                                  final PokerRoomClient... pokerRoomClients) {
    super(PokerNetwork.PARTY_POKER,
            displayName,
            obfuscatedName,
            hudSupport,
            pokerRoomClients);

    this.registrySubKey = registrySubKey;
  }


  /**
   * Depth-first, pre-order search with no depth limit: each entry accepted by DirectoryFilter is
   * compared by exact name before descending into it, and the first match in listFiles order wins;
   * null means not found or the folder is missing or unreadable.
   */
  private static File findFileNamed(final File startingFolder, final String targetFileName) {
    if (!startingFolder.exists()) {
      return null;
    }
    final File[] listing = startingFolder.listFiles(new DirectoryFilter());
    if (listing == null) {
      return null;
    }
    for (final File file : listing) {
      if (file.getName().equals(targetFileName)) {
        return file;
      }
      final File fileInSubFolder = findFileNamed(file, targetFileName);
      if (fileInSubFolder != null) {
        return fileInSubFolder;
      }
    }
    return null;
  }

  private File locateHistoryFolder() {
    // A missing key or value, or a registry error, yields null here and hence no folder.
    final String appPath = readRegistryString("AppPath");
    if (appPath == null) {
      return null;
    }
    final File folder = new File(appPath).getParentFile();
    try {
      // Any exception during the search, including one from a path without a parent, is logged and
      // treated as not found.
      return findFileNamed(folder, "HandHistory");
    } catch (Exception e) {
      Log.error("Unable to find hand history folder for " + getDisplayName());
      Log.error(e);
    }
    return null;
  }

  /**
   * Holds the folder once found; only a non-null result is kept, so while nothing is found each
   * getNames call reads the registry and searches again.
   */
  private File historyFolder = null;

  @Override
  public List<String> getNames() {
    if (historyFolder == null) {
      // Once set, the cached folder is returned without checking that it still exists.
      historyFolder = locateHistoryFolder();
    }
    if (historyFolder != null) {
      return Lists.newArrayList(historyFolder.getAbsolutePath());
    }
    return ImmutableList.of();
  }

  @Override
  public String getCode() {
    return getDisplayName();

  }

  @Override
  public PreferredSeat getLayout(final TableSize tableSize) {
    // Layout follows the user's saved preference for this network and table size rather than a
    // fixed seat.
    return Preferences.getInstance().getNetworkPreferredSeat(getPokerNetwork(), tableSize);
  }

  private boolean isHandHistoryLogEnabled() {
    // Passing true means a key present without the HHEnableLog value counts as enabled; a missing
    // key or a read error still counts as disabled.
    return readRegistryFlag("HHEnableLog", true);
  }

  private String readRegistryString(final String key) {
    WinReg.HKEYByReference keyByReference = null;
    try {
      // The value is read only when both the key and the named value exist; every other path falls
      // through to null.
      if (Advapi32Util.registryKeyExists(HKEY_CURRENT_USER, "Software\\" + registrySubKey)) {
        keyByReference = Advapi32Util.registryGetKey(HKEY_CURRENT_USER, "Software\\" + registrySubKey, WinNT.KEY_QUERY_VALUE | WinNT.KEY_READ);
        if (Advapi32Util.registryValueExists(HKEY_CURRENT_USER, "Software\\" + registrySubKey, key)) {
          return Advapi32Util.registryGetStringValue(keyByReference.getValue(), key);
        }
      }
    } catch (final Exception exception) {
      Log.error("PartyPoker Can't read registry key " + key + " for " + getDisplayName() + ": " + exception.getMessage());
      Log.error(exception);
    } finally {
      // The handle opened above is closed on every exit, including the return from inside the try.
      if (keyByReference != null) {
        Advapi32Util.registryCloseKey(keyByReference.getValue());
      }
    }
    return null;
  }

  /**
   * Three outcomes: the stored value is compared with the expected bytes when present,
   * defaultValue is returned when the key exists without the value, and false is returned when the
   * key is missing or reading fails.
   */
  private boolean readRegistryFlag(final String key, boolean defaultValue) {
    WinReg.HKEYByReference keyByReference = null;
    try {
      if (Advapi32Util.registryKeyExists(HKEY_CURRENT_USER, "Software\\" + registrySubKey)) {
        keyByReference = Advapi32Util.registryGetKey(HKEY_CURRENT_USER, "Software\\" + registrySubKey, WinNT.KEY_QUERY_VALUE | WinNT.KEY_READ);
        if (Advapi32Util.registryValueExists(HKEY_CURRENT_USER, "Software\\" + registrySubKey, key)) {
          byte[] actualValue = Advapi32Util.registryGetBinaryValue(keyByReference.getValue(), key);
          // The flag counts as set only when the stored value equals this exact byte sequence.
          byte[] expectedValue = {0x75, 0x6e, 0x51, 0x44, 0x79, 0x57, 0x64, 0x4f, 0x35, 0x74, 0x41, 0x3d, 0x0a};
          return Arrays.equals(actualValue, expectedValue);
        }
        return defaultValue;
      }
    } catch (final Exception exception) {
      // Unlike readRegistryString, failures here are logged as warnings without the stack trace.
      Log.warning("PartyPoker: Can't read registry key " + key + " for " + getDisplayName() + ": " + exception.getMessage());
    } finally {
      if (keyByReference != null) {
        Advapi32Util.registryCloseKey(keyByReference.getValue());
      }
    }
    return false;
  }

  @Override
  public List<DiagnosticTask> getDiagnostics() {
    return ImmutableList.of(new HandHistoryEnabledDiagnostic());
  }

  private class HandHistoryEnabledDiagnostic extends DiagnosticTask {
    /**
     * Result of the latest runCheck; getValue and getDetailHtml report it, so before the first
     * check they show no and disabled.
     */
    private final AtomicBoolean enabled = new AtomicBoolean();

    @Override
    public boolean runCheck() {
      boolean handHistoryLogEnabled = PartyPokerHistoryLocator.this.isHandHistoryLogEnabled();
      enabled.set(handHistoryLogEnabled);
      // Status follows the flag directly: PASSED when the registry flag matches, FAILED otherwise.
      setStatus(enabled.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
      return enabled.get();
    }

    @Override
    public String getId() {
      return "PartyPokerWinInfo - HandHistoryEnabledDiagnosticTask";
    }

    @Override
    public String getDescription() {
      return Translations.translate("diagnostics.savinghandhistories.description");
    }

    @Override
    public String getValue() {
      return enabled.get() ? Translations.translate("diagnostics.yes") : Translations.translate("diagnostics.no");
    }

    @Override
    public String getDetailHtml() {
      final String enabledText = Translations.translate("diagnostics.enabled");
      final String disabledText = Translations.translate("diagnostics.disabled");
      final String networkName = PartyPokerHistoryLocator.this.getCode();

      // Builds a status row, an empty spacer row and a help row naming the room, using formatRow
      // from DiagnosticTask.
      return "<table>"
              + formatRow(Translations.translate("diagnostics.status"), "<b>" + (enabled.get() ? enabledText : disabledText) + "</b>")
              + formatRow("", "")
              + formatRow("", Translations.translate("diagnostics.partypokerwin.handhistory.help", networkName))
              + "</table>";
    }

    @Override
    public String getShortMessage() {
      final String networkName = PartyPokerHistoryLocator.this.getCode();
      // getCode returns the display name, so the message names the room as the user sees it.
      return Translations.translate("diagnostics.savinghandhistories.shortmessage", networkName);
    }
  }

}
