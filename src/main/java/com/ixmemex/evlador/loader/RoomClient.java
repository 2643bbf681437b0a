package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.jna.win.WindowsProcessMatcher;
import com.evlador.parser.model.PokerNetwork;

import java.util.Objects;

public final class RoomClient {

    private final PokerNetwork pokerNetwork;
    private final String applicationName;
    private final String processName;
    private final String uninstallName;
    private final String programFilesSubFolder;
    private final String copyrightFragment;
    private final WindowsProcessMatcher processMatcher;

    private RoomClient(PokerNetwork pokerNetwork, String applicationName,
                       String processName, String uninstallName,
                       String programFilesSubFolder, String copyrightFragment,
                       WindowsProcessMatcher processMatcher) {
        this.pokerNetwork = pokerNetwork;
        this.applicationName = applicationName;
        this.processName = processName;
        this.uninstallName = uninstallName;
        this.programFilesSubFolder = programFilesSubFolder;
        this.copyrightFragment = copyrightFragment;
        this.processMatcher = processMatcher;
    }

    public static RoomClient create(String processName,
                                    String applicationName, PokerNetwork network) {
        return new RoomClient(network, applicationName,
                processName, processName, null, null,
                new PokerClientMatcher());
    }

    /**
     * Windows client whose identifying names and matcher all come from the caller. applicationName
     * gets a fixed placeholder, so clients from this factory differ only through their other
     * fields.
     */
    public static RoomClient createWindows(String processName, String uninstallName,
                                           String programFilesSubFolder, String copyrightFragment, PokerNetwork network,
                                           WindowsProcessMatcher processMatcher) {
        return new RoomClient(network, "no_application_name_field_in_windows",
                processName, uninstallName, programFilesSubFolder, copyrightFragment,
                processMatcher);
    }

    /**
     * Only the process name is known. It fills applicationName, processName and uninstallName
     * alike, so createSimple("x.exe", n) has all three equal to "x.exe".
     */
    public static RoomClient createSimple(String processName, PokerNetwork network) {
        return new RoomClient(network, processName,
                processName, processName, null, null,
                new PokerClientMatcher());
    }

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getProcessName() {
        return processName;
    }

    public String getUninstallName() {
        return uninstallName;
    }

    @Override
    public boolean equals(Object o) {
        // pokerNetwork and processName are compared without null checks, so both must be non-null;
        // the other four fields may be null.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoomClient that = (RoomClient) o;

        if (!Objects.equals(applicationName, that.applicationName)) return false;
        if (!Objects.equals(copyrightFragment, that.copyrightFragment)) return false;
        if (!pokerNetwork.equals(that.pokerNetwork)) return false;
        if (!processName.equals(that.processName)) return false;
        if (!Objects.equals(programFilesSubFolder, that.programFilesSubFolder))
            return false;
        return Objects.equals(uninstallName, that.uninstallName);

    }

    @Override
    public int hashCode() {
        // Mixes the same six fields as equals with the multiplier 31, a null field counting as 0,
        // so equal clients share a hash.
        int result = pokerNetwork.hashCode();
        result = 31 * result + (applicationName != null ? applicationName.hashCode() : 0);
        result = 31 * result + processName.hashCode();
        result = 31 * result + (uninstallName != null ? uninstallName.hashCode() : 0);
        result = 31 * result
                + (programFilesSubFolder != null ? programFilesSubFolder.hashCode() : 0);
        result = 31 * result + (copyrightFragment != null ? copyrightFragment.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The label reads PokerRoomClient, and processMatcher is left out.
        return "PokerRoomClient{" + "pokerNetwork=" + pokerNetwork + ", applicationName='"
                + applicationName + '\'' + ", processName='" + processName + '\''
                + ", uninstallName='" + uninstallName + '\'' + ", programFilesSubFolder='"
                + programFilesSubFolder + '\'' + ", copyrightFragment='" + copyrightFragment
                + '\'' + '}';
    }

    public String getProgramFilesSubFolder() {
        return programFilesSubFolder;
    }

    public String getCopyrightFragment() {
        return copyrightFragment;
    }

    public WindowsProcessMatcher getProcessMatcher() {
        return processMatcher;
    }

}
