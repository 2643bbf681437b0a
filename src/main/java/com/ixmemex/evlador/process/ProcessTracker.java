/*
 * Maps running processes to known poker room clients and keeps a background cache of process names
 * keyed by pid. A single tracker is built when the class loads; its cache reads the process list
 * at once and then rereads it on a scanner thread every ten seconds. On Windows, findProcesses
 * lists processes afresh and asks each client's matcher. On other systems it compares the cached
 * names with client display names. Name lookups read the same shared cache, so they reflect the
 * refreshes applied so far.
 */
package com.ixmemex.evlador.process;

import com.ixmemex.evlador.jna.mac.RunningApplications;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Tlhelp32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Provides utility methods for getting the names of running applications on windows and mac.
 */
public final class ProcessTracker {

    private final ProcessNameCache cache = new ProcessNameCache();

    private ProcessTracker() {
    }

    private static ProcessTracker create() {
        return new ProcessTracker();
    }

    /**
     * Building the instance builds its cache, which starts the scanner thread and runs a first
     * synchronous scan during class initialisation.
     */
    private static final ProcessTracker instance = create();

    public static ProcessTracker getInstance() {
        return instance;
    }

    /**
     * Returns null for a pid that was absent at the latest refresh; the int is widened to the
     * cache's long key.
     */
    public String getProcessName(final int processId) {
        return cache.getName(processId);
    }

    public Map<Long, PokerRoomClient> findProcesses(final Set<PokerRoomClient> pokerNetworks) {
        if (SystemUtils.IS_OS_WINDOWS) {
            return findProcessesWindows(pokerNetworks);
        } else {
            return findProcessesOther(pokerNetworks);
        }
    }

    @NotNull
    private Map<Long, PokerRoomClient> findProcessesWindows(final Set<PokerRoomClient> pokerNetworks) {
        final Map<Long, PokerRoomClient> resultMap = new HashMap<>();

        final List<ProcessInfo2> processes = ProcessInfo2.listAll();
        for (final ProcessInfo2 process : processes) {
            // The break keeps only the first client, in the set's iteration order, whose matcher
            // accepts the process, so each pid maps to at most one client.
            for (final PokerRoomClient pokerNetwork : pokerNetworks) {
                if (pokerNetwork.getProcessMatcher().match(process, pokerNetwork)) {
                    resultMap.put(process.getPid(), pokerNetwork);
                    break;
                }
            }
        }

        return resultMap;
    }

    @NotNull
    private Map<Long, PokerRoomClient> findProcessesOther(final Set<PokerRoomClient> pokerNetworks) {
        // Works on an immutable copy, so a refresh running on the scanner thread cannot change the
        // names mid-loop.
        final Map<Long, String> areas = cache.getSnapshot();
        final Map<Long, PokerRoomClient> resultMap = new HashMap<>();

        for (final Map.Entry<Long, String> area : areas.entrySet()) {
            final String processName = area.getValue();
            final String processNameLowerCase = processName.toLowerCase(Locale.ENGLISH);

            for (final PokerRoomClient pokerNetwork : pokerNetworks) {
                final String pokerNetworkName = pokerNetwork.getDisplayName().toLowerCase(Locale.ENGLISH);
                // A process name matches the display name Foo, ignoring case, when it is foo, foo
                // with a trailing space, or foo followed by a space or hyphen and a digit from 2
                // to 9, such as foo 3 or foo-9; foo 10 does not match.
                boolean matches = pokerNetworkName.equals(processNameLowerCase);
                matches |= (pokerNetworkName + " ").equals(processNameLowerCase);
                for (int i = 2; i < 10 ; i++) {
                    matches |= (pokerNetworkName + " " + i).equals(processNameLowerCase);
                    matches |= (pokerNetworkName + "-" + i).equals(processNameLowerCase);
                }

                if (matches) {
                    resultMap.put(area.getKey(), pokerNetwork);
                    break;
                }
            }
        }

        return resultMap;
    }

    private static class ProcessNameCache {

        private final Map<Long, String> processNames = Maps.newConcurrentMap();

        private ProcessNameCache() {
            // The first scheduled refresh runs ten seconds after construction, and each later one
            // ten seconds after the previous one ends; the direct refresh call below fills the
            // cache before the constructor returns.
            final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(ThreadFactories.create("Process Scanner"));
            scheduler.scheduleWithFixedDelay(this::refresh, 10, 10, TimeUnit.SECONDS);
            refresh();
        }

        private void refresh() {
            final Map<Long, String> snapshot = readProcesses();

            // Pids missing from the new snapshot are removed first, then every current entry is
            // written; the concurrent map permits removal while its key set is iterated. The two
            // passes are not atomic, so readers can see a half-applied refresh.
            for (final Long processId : this.processNames.keySet()) {
                if (!snapshot.containsKey(processId)) {
                    this.processNames.remove(processId);
                }
            }
            for (final Map.Entry<Long, String> entry : snapshot.entrySet()) {
                final String name = entry.getValue();
                final Long processId = entry.getKey();

                this.processNames.put(processId, name);
            }
        }

        private Map<Long, String> readProcesses() {
            final Map<Long, String> processMap;
            if (SystemUtils.IS_OS_WINDOWS) {
                processMap = snapshotWindows();
            } else if (SystemUtils.IS_OS_MAC) {
                processMap = snapshotMac();
            } else {
                processMap = snapshotOther();
            }
            return processMap;
        }

        private Map<Long, String> snapshotMac() {
            return new RunningApplications().getRunningApplicationsSnapshot();
        }

        /** Neither Windows nor macOS: each process's executable name. */
        private Map<Long, String> snapshotOther() {
            final Map<Long, String> processMap = new HashMap<>();
            // Processes whose command is not available to this JVM are skipped; the stored name is
            // the last path component of the command.
            ProcessHandle.allProcesses().forEach(process -> process.info().command()
                    .ifPresent(command -> processMap.put(process.pid(), new File(command).getName())));
            return processMap;
        }

        @NotNull
        private Map<Long, String> snapshotWindows() {
            final Map<Long, String> processMap = new HashMap<>();

            final WinNT.HANDLE snapshot = Kernel32.INSTANCE.CreateToolhelp32Snapshot(Tlhelp32.TH32CS_SNAPPROCESS, new WinDef.DWORD(0));
            final Tlhelp32.PROCESSENTRY32.ByReference processEntry = new Tlhelp32.PROCESSENTRY32.ByReference();

            while (Kernel32.INSTANCE.Process32Next(snapshot, processEntry)) {
                // The 32-bit process id becomes the map's long key; Native.toString reads the
                // executable name up to its terminating null character.
                final long processID = processEntry.th32ProcessID.intValue();
                final String processName = Native.toString(processEntry.szExeFile);

                processMap.put(processID, processName);
            }

            Kernel32.INSTANCE.CloseHandle(snapshot);

            return processMap;
        }

        public Map<Long, String> getSnapshot() {
            return ImmutableMap.copyOf(this.processNames);
        }

        public String getName(final long processId) {
            return this.processNames.get(processId);
        }

    }

    public long getCurrentPid() {
        return OSProcess.getCurrent().getPid();
    }

}
