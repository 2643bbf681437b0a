/*
 * Describes an iPoker network poker room and locates its hand history folders. getNames first
 * collects a legacy History folder under C:\Poker. Then, for each client, it adds every existing
 * <shell folder>\<name starting with the client's install folder>\data\<user folder>\History. It
 * looks under local app data and under Program Files on Windows XP, or the x86 Program Files
 * folder otherwise. Every table size gets the same PreferredSeat.of(1) layout, and no diagnostics
 * are offered.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.util.DirectoryFilter;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.sun.jna.platform.win32.Shell32Util;
import com.sun.jna.platform.win32.Win32Exception;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

public class IPokerHandHistoryLocator extends PokerRoomInfo {

    private static final PreferredSeat tableSettings = PreferredSeat.of(1);

    private final String displayName21;
    private final String clientFolder;

    /**
     * clientFolder2 goes to the base class, while clientFolder is used only to build the legacy
     * path in getNames.
     */
    public IPokerHandHistoryLocator(String pokerRoom, boolean canScanForText, String displayName21, String clientFolder2, String clientFolder, PokerRoomClient... clients) {
        super(PokerNetwork.IPOKER, pokerRoom, clientFolder2, canScanForText, clients);
        this.displayName21 = displayName21;
        this.clientFolder = clientFolder;
    }

    @Override
    public List<String> getNames() {
        List<String> folders = new ArrayList<>();

        // For example, clientFolder "Room" gives C:\Poker\Room\History, which is added only when
        // it exists.
        final String legacyPath = "C:\\Poker\\" + this.clientFolder + "\\History";
        if (new File(legacyPath).exists()) {
            folders.add(legacyPath);
        }

        // CSIDL_LOCAL_APPDATA
        folders.addAll(collectFolderPaths(28));

        if (SystemUtils.IS_OS_WINDOWS_XP) {
            // CSIDL_PROGRAM_FILES
            folders.addAll(collectFolderPaths(38));
        } else {
            // CSIDL_PROGRAM_FILESX86
            folders.addAll(collectFolderPaths(42));
        }

        // The order is the legacy folder, then local app data, then the Program Files folder, and
        // the returned list cannot be modified.
        return ImmutableList.copyOf(folders);
    }

    private List<String> collectFolderPaths(int folderId) {
        final List<String> folders = new ArrayList<>();
        String folderPath;

        try {
            folderPath = Shell32Util.getFolderPath(folderId);
        } catch (LinkageError e) {
            // Off Windows there are no shell folders.
            return ImmutableList.of();
        } catch (Win32Exception e) {
            // A shell folder that cannot be resolved contributes nothing, but the other locations
            // are still collected.
            Log.warning("Unable to detect folder path: " + folderId);
            return ImmutableList.of();
        }

        File profileDir = new File(folderPath);
        for (final PokerRoomClient client : getClients()) {
            // This is a prefix match, so install folder "Room" also matches "Room Beta". listFiles
            // returns null when the folder is missing or unreadable, which skips this client.
            File[] clientAppDirs = profileDir.listFiles((dir, name) -> name.startsWith(client.getInstallFolder()));
            if (clientAppDirs != null) {
                for (File clientAppDir : clientAppDirs) {
                    final File dataDir = new File(clientAppDir, "data");
                    if (dataDir.exists()) {
                        // Each entry under data that DirectoryFilter accepts is treated as a user
                        // folder that may hold a History folder.
                        final File[] userDirs = dataDir.listFiles(new DirectoryFilter());
                        if (null != userDirs) {
                            for (File userDir : userDirs) {
                                final File historyDir = new File(userDir, "History");
                                if (historyDir.exists()) {
                                    folders.add(historyDir.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
            }
        }
        return folders;
    }

    @Override
    public String getDisplayName() {
        return displayName21;
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        return tableSettings;
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return ImmutableList.of();
    }

}
