/*
 * Builds lists of ProcessInfo2 records (pid, name, empty map) for the running processes and for
 * this JVM's own process. The public list comes from PsProcessTable's pid-to-command map, with
 * each command reduced to a name by ProcessNames.resolveName and nameless entries dropped. A
 * second routine builds the same kind of list from JavaSysMon's process table. currentProcess
 * tries JavaSysMon and falls back to ProcessHandle.
 */
package com.ixmemex.evlador.process;

import com.google.common.collect.ImmutableMap;
import com.jezhumble.javasysmon.JavaSysMon;
import com.jezhumble.javasysmon.ProcessInfo;
import com.evlador.parser.logger.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcessLister {

    /**
     * Failures inside the listing are logged and give an empty or partial list rather than an
     * exception.
     */
    public static List<ProcessInfo2> listProcesses() {
        return listViaProcessHandle();
    }

    private static List<ProcessInfo2> listViaProcessHandle() {
        // Process table from PsProcessTable (ProcessHandle, falling back to ps);
        // each entry carries the resolved process name.
        List<ProcessInfo2> result = new ArrayList<>();
        try {
            Map<Long, String> table = PsProcessTable.listProcesses();
            for (Map.Entry<Long, String> entry : table.entrySet()) {
                String command = entry.getValue();
                // The pid map carries no separate name, so null is passed as the second argument.
                String basename = ProcessNames.resolveName(command, null);
                // Entries whose command yields no name are left out, so the list can be shorter
                // than the table.
                if (basename == null || basename.isEmpty()) {
                    continue;
                }
                result.add(new ProcessInfo2(entry.getKey(), basename, ImmutableMap.of()));
            }
        } catch (Throwable e) {
            Log.warning("No-JNI process listing failed: " + e.getMessage());
        }
        return result;
    }

    private static List<ProcessInfo2> listViaJavaSysMon() {
        // Process listing via JavaSysMon's processTable().
        List<ProcessInfo2> result = new ArrayList<>();
        try {
            ProcessInfo[] processes = new JavaSysMon().processTable();
            for (ProcessInfo info : processes) {
                String command = info.getCommand();
                String in = info.getName();
                String basename = ProcessNames.resolveName(command, in);
                if (basename == null || basename.isEmpty()) {
                    continue;
                }
                result.add(new ProcessInfo2(info.getPid(), basename, ImmutableMap.of()));
            }
        } catch (Throwable e) {
            Log.warning("JavaSysMon process listing failed: " + e.getMessage());
        }
        return result;
    }

    public static ProcessInfo2 currentProcess() {
        // Use JavaSysMon when it works; otherwise fall back to ProcessHandle.
        try {
            JavaSysMon sysMon = new JavaSysMon();
            ProcessInfo[] processes = sysMon.processTable();
            // currentPid is an int compared against each table entry; if none matches, the loop
            // ends and the ProcessHandle fallback runs.
            int pid = sysMon.currentPid();
            for (ProcessInfo processInfo : processes) {
                if (processInfo.getPid() == pid) {
                    // Unlike the list methods, this stores the full command rather than a name
                    // from resolveName.
                    return new ProcessInfo2(pid, processInfo.getCommand(), ImmutableMap.of());
                }
            }
        } catch (Throwable t) {
            // fall through to the ProcessHandle fallback below
        }
        return fallbackCurrentProcess();
    }

    private static ProcessInfo2 fallbackCurrentProcess() {
        ProcessHandle handle = ProcessHandle.current();
        long pid = handle.pid();
        // If the OS reports no command, the launcher path property is used, else java.home plus
        // '/bin/java', e.g. '/opt/jdk/bin/java'; with no java.home this gives '/bin/java'.
        String command = handle.info().command()
            .orElseGet(() -> {
                String launcher = System.getProperty("java.launcher.path");
                if (launcher != null && !launcher.isEmpty()) {
                    return launcher;
                }
                return System.getProperty("java.home", "") + "/bin/java";
            });
        return new ProcessInfo2(pid, command, ImmutableMap.of());
    }
}
