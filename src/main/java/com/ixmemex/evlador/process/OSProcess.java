/*
 * Immutable description of an operating-system process, holding its pid, command and a version
 * map, plus static lookups that dispatch on the running OS. Windows data comes from
 * WindowsProcesses and macOS data from MacProcessQuery. On other systems listAll returns an empty
 * list, while the current-process query throws. The current process is looked up lazily and kept
 * in a volatile field.
 */
package com.ixmemex.evlador.process;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OSProcess {

    private final long pid;
    @NotNull private final String command;
    @NotNull private final Map<String, String> versionInformation;

    /**
     * A null command or version map fails at once with NullPointerException, which is what lets
     * the getters promise non-null results.
     */
    public OSProcess(final long pid, final String command, final Map<String, String> versionInformation) {
        this.pid = pid;
        this.command = Objects.requireNonNull(command);
        this.versionInformation = Objects.requireNonNull(versionInformation);
    }

    public long getPid() {
        return this.pid;
    }

    @NotNull
    public String getCommand() {
        return this.command;
    }

    @NotNull
    public Map<String, String> getVersionInformation() {
        return this.versionInformation;
    }

    @Override
    public String toString() {
        return "OSProcess{" +
                "pid=" + this.pid +
                ", command='" + this.command + '\'' +
                ", versionInformation=" + this.versionInformation +
                '}';
    }

    @Nullable
    public static OSProcess findByExecutableName(final String pokerNetworkExecutableName) {
        // Matching is case-insensitive on the file-name part of each command: a command
        // C:\Games\Client.exe yields client.exe, which equals the argument Client.EXE after
        // lowercasing; the first match in listing order wins.
        final String s = pokerNetworkExecutableName.toLowerCase(Locale.ENGLISH);
        for (final OSProcess p : OSProcess.listAll()) {
            if (new File(p.getCommand()).getName().toLowerCase(Locale.ENGLISH).equals(s)) {
                return p;
            }
        }
        return null;
    }

    private static volatile OSProcess currentInstance = null;

    public static OSProcess getCurrent() {
        // A null result is not stored, so a failed lookup is retried on the next call.
        if (currentInstance == null) {
            currentInstance = queryCurrent();
        }
        return currentInstance;
    }

    private static OSProcess queryCurrent() {
        if (SystemUtils.IS_OS_WINDOWS) {
            return WindowsProcesses.getCurrentProcess();
        } else if (SystemUtils.IS_OS_MAC) {
            return MacProcessQuery.currentProcess();
        }
        throw new NotImplementedException("Feature not implemented");
    }

    public static List<OSProcess> listAll() {
        if (SystemUtils.IS_OS_WINDOWS) {
            return WindowsProcesses.listProcesses();
        } else if (SystemUtils.IS_OS_MAC) {
            return MacProcessQuery.runningProcesses();
        }
        return ImmutableList.of();
    }
}
