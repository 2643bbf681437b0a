/*
 * Keeps a process-ID-to-name table up to date in the background and matches running processes to
 * poker room clients. One eagerly built instance owns a ProcessCache. The ProcessCache constructor
 * starts a scanner thread that calls refresh every ten seconds, and it also runs one refresh on
 * the calling thread. On Windows, names come from a Toolhelp process snapshot. On other systems
 * they come from PsProcessTable command lines resolved through ProcessNames, and that path also
 * publishes a separate snapshot filtered by ProcessMatcher, which isRunning, getIosAppNames and
 * Mac room matching read. Windows room matching instead lists processes fresh through ProcessInfo2
 * on each call.
 */
package com.ixmemex.evlador.process;

import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomMatcher;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.jezhumble.javasysmon.JavaSysMon;
import com.jezhumble.javasysmon.ProcessInfo;
import com.evlador.parser.logger.Log;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Tlhelp32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public final class ProcessMonitor {

    /**
     * Built during class initialization, so the first use of ProcessMonitor starts the scanner
     * thread and blocks for one full synchronous scan.
     */
    private static final ProcessMonitor INSTANCE = ProcessMonitor.create();
    private final ProcessCache snapshot;

    private static class ProcessCache {

        /**
         * Live pid-to-name table; it is a concurrent map so readers can query it while the scanner
         * thread updates it in place.
         */
        private final Map<Long, String> processNames = Maps.newConcurrentMap();
        /**
         * Replaced as a whole only by publishSnapshot, which only nativeSnapshot calls, so readers
         * always see one complete immutable map; volatile makes each new reference visible to
         * other threads.
         */
        private volatile Map<Long, String> processSnapshot = ImmutableMap.of();
        /**
         * Bundles already logged; add returns false for a repeat, which limits each bundle to one
         * log line for the life of the program.
         */
        private final Set<String> announcedIosApps = Sets.newConcurrentHashSet();
        /**
         * Each flag lets its warning fire at most once, so a failure that keeps happening does not
         * fill the log every ten seconds.
         */
        private volatile boolean initWarned = false;
        private volatile boolean updateWarned = false;
        private volatile boolean javaSysMonWarned = false;
        private volatile boolean noJniWarned = false;

        private ProcessCache() {
            ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor(ThreadFactories.named("Process Scanner"));
            // The Throwable is caught inside the task because a ScheduledExecutorService cancels
            // all later runs of a periodic task once a run throws; without the catch, one failure
            // would stop every future update.
            executorService.scheduleWithFixedDelay(() -> {
                try {
                    refresh();
                } catch (Throwable t) {
                    if (!updateWarned) {
                        updateWarned = true;
                        Log.warning("Process scanner background update failed: " + t.getMessage());
                    }
                }
            }, 10, 10, TimeUnit.SECONDS);
            // Runs after scheduling so the table is filled before the constructor returns, rather
            // than staying empty until the first background run ten seconds later.
            try {
                refresh();
            } catch (Throwable t) {
                if (!initWarned) {
                    initWarned = true;
                    Log.warning("Process scanner initial population failed: " + t.getMessage());
                }
            }
        }

        /**
         * Updates the map in place rather than swapping it: pids missing from the new snapshot are
         * removed first, then every entry is put. Example: table {1=a, 2=b} and snapshot {2=c,
         * 3=d} removes 1, then puts 2=c and 3=d, leaving {2=c, 3=d}. A reader during a refresh may
         * see a mix of old and new entries, but sees an empty table only when the snapshot itself
         * is empty.
         */
        private void refresh() {
            Map<Long, String> map = takeSnapshot();
            // Iterates over a copy of the keys so removals do not happen inside a live view of the
            // same map.
            for (long pid : new ArrayList<>(processNames.keySet())) {
                if (!map.containsKey(pid)) {
                    processNames.remove(pid);
                }
            }
            for (Map.Entry<Long, String> e : map.entrySet()) {
                String value = e.getValue();
                Long key = e.getKey();
                processNames.put(key, value);
            }
        }

        private Map<Long, String> takeSnapshot() {
            if (SystemUtils.IS_OS_WINDOWS) {
                return windowsSnapshot();
            } else {
                return nonWindowsSnapshot();
            }
        }

        private Map<Long, String> nonWindowsSnapshot() {
            // macOS: the process list is read without JNI.
            return nativeSnapshot();
        }

        /**
         * publishSnapshot receives the filtered raw commands before any name is resolved, so the
         * published snapshot is updated even when no name resolves. Entries whose resolved name is
         * null or empty are dropped. Any failure returns an empty map, which refresh then turns
         * into an empty table.
         */
        private Map<Long, String> nativeSnapshot() {
            Map<Long, String> map = new HashMap<>();
            try {
                Map<Long, String> commands = PsProcessTable.listProcesses();
                publishSnapshot(ProcessMatcher.filterClients(commands));
                for (Map.Entry<Long, String> e : commands.entrySet()) {
                    // Passing null as the short name makes resolveName derive the name from the
                    // command line alone.
                    String name = ProcessNames.resolveName(e.getValue(), null);
                    if (name == null || name.isEmpty()) {
                        continue;
                    }
                    map.put(e.getKey(), name);
                }
            } catch (Throwable t) {
                if (!noJniWarned) {
                    noJniWarned = true;
                    Log.warning("No-JNI macOS process list unavailable (" + t.getMessage() + "). Using empty process snapshot.");
                }
                return Collections.emptyMap();
            }
            return map;
        }

        private Map<Long, String> javaSysMonSnapshot() {
            Map<Long, String> map = new HashMap<>();
            try {
                JavaSysMon jsm = new JavaSysMon();
                for (ProcessInfo pi : jsm.processTable()) {
                    String name = ProcessNames.resolveName(pi.getCommand(), pi.getName());
                    if (name == null || name.isEmpty()) {
                        continue;
                    }
                    map.put((long) pi.getPid(), name);
                }
            } catch (Throwable t) {
                if (!javaSysMonWarned) {
                    javaSysMonWarned = true;
                    Log.warning("JavaSysMon macOS process snapshot unavailable (" + t.getMessage() + "). Using empty process snapshot.");
                }
                return Collections.emptyMap();
            }
            return map;
        }

        @NotNull
        private Map<Long, String> windowsSnapshot() {
            Map<Long, String> map = new HashMap<>();
            WinNT.HANDLE handle = Kernel32.INSTANCE.CreateToolhelp32Snapshot(Tlhelp32.TH32CS_SNAPPROCESS, new WinDef.DWORD(0L));
            Tlhelp32.PROCESSENTRY32.ByReference lppe = new Tlhelp32.PROCESSENTRY32.ByReference();
            while (Kernel32.INSTANCE.Process32Next(handle, lppe)) {
                // The pid is read as an int and widened to long to fit the map's key type; the exe
                // name comes from the fixed-size szExeFile character buffer.
                long oldKey = lppe.th32ProcessID.intValue();
                String oldValue = Native.toString(lppe.szExeFile);
                map.put(oldKey, oldValue);
            }
            Kernel32.INSTANCE.CloseHandle(handle);
            return map;
        }

        private void publishSnapshot(Map<Long, String> commands) {
            // Guava's copyOf throws on null keys or values; because this runs inside
            // nativeSnapshot's try, such a failure ends in that method's empty-map fallback.
            processSnapshot = ImmutableMap.copyOf(commands);
            for (String command : commands.values()) {
                String bundle = ProcessMatcher.extractBundleName(command);
                // Skips commands that have no bundle name and bundles already announced, so only
                // the first sighting of each bundle is logged.
                if (bundle == null || !announcedIosApps.add(bundle)) {
                    continue;
                }
                if (ProcessMatcher.isKnownClient(bundle)) {
                    Log.warning("iPhone/iPad app running on this Mac: \"" + bundle + "\" (" + command + "). It looks like a poker room's iPhone/iPad app, which the HUD cannot work with: the poker room's Mac app is needed.");
                } else {
                    Log.info("iPhone/iPad app running on this Mac: \"" + bundle + "\" (" + command + ").");
                }
            }
        }

        /**
         * Returns an immutable copy so callers can iterate over it without seeing the scanner's
         * concurrent updates.
         */
        public Map<Long, String> snapshotNames() {
            return ImmutableMap.copyOf(processNames);
        }

        /**
         * Returns null when the pid was not present in the latest refresh.
         */
        public String nameOf(long pid) {
            return processNames.get(pid);
        }
    }

    private ProcessMonitor() {
        this.snapshot = new ProcessCache();
    }

    private static ProcessMonitor create() {
        return new ProcessMonitor();
    }

    public static ProcessMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * The int is widened to long at this call, so the lookup matches the map's Long keys.
     */
    public String getProcessName(int pid) {
        return snapshot.nameOf(pid);
    }

    /** True when {@code pid} is in the last published process snapshot. */
    public boolean isRunning(long pid) {
        return snapshot.processSnapshot.containsKey(pid);
    }

    /**
     * Lists each known-client bundle once, in the snapshot's iteration order; the list is empty
     * when nothing has been published.
     */
    public List<String> getIosAppNames() {
        List<String> names = new ArrayList<>();
        for (String command : snapshot.processSnapshot.values()) {
            String bundle = ProcessMatcher.extractBundleName(command);
            if (ProcessMatcher.isKnownClient(bundle) && !names.contains(bundle)) {
                names.add(bundle);
            }
        }
        return names;
    }

    public Collection<String> getProcessNames() {
        return snapshot.snapshotNames().values();
    }

    /**
     * Chooses the strategy by OS: the Windows branch lists processes fresh on every call, while
     * other systems reuse the cached tables.
     */
    public Map<Long, PokerRoomClient> matchRooms(Set<PokerRoomClient> allClients) {
        if (SystemUtils.IS_OS_WINDOWS) {
            return matchWindowsRooms(allClients);
        } else {
            return matchMacRooms(allClients);
        }
    }

    @NotNull
    private Map<Long, PokerRoomClient> matchWindowsRooms(Set<PokerRoomClient> allClients) {
        Map<Long, PokerRoomClient> discoveredRooms = new HashMap<>();
        // Each process gets at most one client: the first one, in the set's iteration order, whose
        // matcher accepts it. When several clients match, the winner therefore depends on the
        // set's order.
        for (ProcessInfo2 pi2 : ProcessInfo2.listAll()) {
            for (PokerRoomClient _client : allClients) {
                if (_client.getProcessMatcher().match(pi2, _client)) {
                    long foundPid = pi2.getPid();
                    discoveredRooms.put(foundPid, _client);
                    break;
                }
            }
        }
        return discoveredRooms;
    }

    @NotNull
    private Map<Long, PokerRoomClient> matchMacRooms(Set<PokerRoomClient> allClients) {
        // Passes the pids of the published snapshot as the set to exclude, so the names table from
        // refresh is matched only for pids outside that snapshot.
        return matchProcesses(snapshot.snapshotNames(), snapshot.processSnapshot.keySet(), allClients);
    }

    /**
     * Package-private and static so it can be called directly with plain maps. Example: names
     * {5=A, 7=B}, excluded {7}, and only A resolving to client C gives {5=C}; pids that find no
     * client are left out.
     */
    static Map<Long, PokerRoomClient> matchProcesses(Map<Long, String> processNames,
                                                     Set<Long> iosPids,
                                                     Set<PokerRoomClient> allClients) {
        Map<Long, PokerRoomClient> discoveredRooms = new HashMap<>();
        for (Map.Entry<Long, String> e : processNames.entrySet()) {
            long pid = e.getKey();
            if (iosPids.contains(pid)) {
                continue;
            }
            PokerRoomClient _client = PokerRoomMatcher.findByName(e.getValue(), allClients);
            if (_client != null) {
                discoveredRooms.put(pid, _client);
            }
        }
        return discoveredRooms;
    }

    /**
     * Looked up through ProcessInfo2 on every call; nothing is cached here.
     */
    public long getCurrentPid() {
        return ProcessInfo2.current().getPid();
    }
}
