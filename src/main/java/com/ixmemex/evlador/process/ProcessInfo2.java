/*
 * Immutable description of one operating-system process, plus static methods that list all
 * processes or describe the current one. On every call they choose WindowsProcessLister on Windows
 * and ProcessLister elsewhere. Several getters and list methods are aliases that return the same
 * field or result.
 */
package com.ixmemex.evlador.process;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.SystemUtils;

/**
 * One running process: its id, its executable path (Windows) or command (elsewhere), and the
 * version strings of its executable (Windows only).
 */
public final class ProcessInfo2 {

    private final long pid;
    private final String path;
    private final ImmutableMap<String, Object> versionInfo;

    public ProcessInfo2(long pid, String path, Map<String, String> versionInfo) {
        this.pid = pid;
        // path must not be null, or a NullPointerException is thrown. versionInfo is copied into
        // an ImmutableMap, which rejects a null map, key or value, so later changes to the
        // caller's map are not seen here.
        this.path = Objects.requireNonNull(path);
        this.versionInfo = ImmutableMap.copyOf(versionInfo);
    }

    public long getPid() {
        return pid;
    }

    public long getProcessId() {
        return pid;
    }

    public String getPath() {
        return path;
    }

    public String getExecutablePath() {
        return path;
    }

    /**
     * The file name of the executable, e.g. PokerStars.exe.
     */
    public String getName() {
        // The last path element as File splits it; off Windows, path holds a command, so this is
        // whatever follows the command's last separator.
        return new File(path).getName();
    }

    public Map<String, Object> getVersionInfo() {
        return versionInfo;
    }

    public static List<ProcessInfo2> listAll() {
        return SystemUtils.IS_OS_WINDOWS ? WindowsProcessLister.listProcesses() : ProcessLister.listProcesses();
    }

    public static List<ProcessInfo2> listProcesses() {
        return listAll();
    }

    public static List<ProcessInfo2> getProcesses() {
        return listAll();
    }

    public static List<ProcessInfo2> getRunningProcesses() {
        return listAll();
    }

    public static ProcessInfo2 current() {
        return SystemUtils.IS_OS_WINDOWS ? WindowsProcessLister.currentProcess() : ProcessLister.currentProcess();
    }

    @Override
    public String toString() {
        return "ProcessInfo2{pid=" + pid + ", path='" + path + "', versionInfo=" + versionInfo + '}';
    }
}
