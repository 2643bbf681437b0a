/*
 * Enumerates Windows processes through a toolhelp snapshot and describes each one by opening it
 * and reading its full image path and version information. listProcesses runs queryProcess for
 * each pid, logging and skipping processes that fail. getCurrentProcess applies queryProcess to
 * this process's own id. Snapshot and process handles are closed after use.
 */
package com.ixmemex.evlador.process;

import com.ixmemex.evlador.jna.win.Kernel32;
import com.ixmemex.evlador.jna.win.ProcessImageName;
import com.ixmemex.evlador.jna.win.ProcessVersionInformation;
import com.google.common.collect.ImmutableMap;
import com.evlador.parser.logger.Log;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.platform.win32.Tlhelp32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.Nullable;

class WindowsProcesses {

    static List<OSProcess> listProcesses()  {
        // execute windows system call
        final WinNT.HANDLE snapshot = Kernel32.INSTANCE.CreateToolhelp32Snapshot(Tlhelp32.TH32CS_SNAPPROCESS, new WinDef.DWORD(0));

        // if the snapshot was a success, extract information
        if (!snapshot.equals(WinBase.INVALID_HANDLE_VALUE)) {
            final Tlhelp32.PROCESSENTRY32.ByReference processentry32ByReference = new Tlhelp32.PROCESSENTRY32.ByReference();
            final List<OSProcess> processes = new ArrayList<>();

            // Each pid is queried separately. An exception, including the one queryProcess raises
            // on failure, only logs a warning, so one inaccessible process does not abort the
            // listing. Pids for which queryProcess returns null are dropped.
            while (Kernel32.INSTANCE.Process32Next(snapshot, processentry32ByReference)) {
                final int pid = processentry32ByReference.th32ProcessID.intValue();
                try {
                    final OSProcess osProcess = queryProcess(pid);
                    if (osProcess != null) {
                        processes.add(osProcess);
                    }
                } catch (Exception e) {
                    Log.warning("Unable to fetch info for OS process where pid=" + pid);
                }
            }

            Kernel32.INSTANCE.CloseHandle(snapshot);

            return processes;
        }

        // Reached only when the snapshot handle is invalid.
        throw new RuntimeException("Unable to fetch snapshot (query getlasterror for more info)");
    }

    @Nullable
    private static OSProcess queryProcess(final int pid) {
        // Pid 0 is never opened and yields null.
        if (pid != 0) {
            final int flags;
            // Windows XP gets the broader query and memory-read rights because the limited query
            // right is only recognised on later versions.
            if (SystemUtils.IS_OS_WINDOWS_XP) {
                flags = WinNT.PROCESS_QUERY_INFORMATION | WinNT.PROCESS_VM_READ;
            } else {
                flags = WinNT.PROCESS_QUERY_LIMITED_INFORMATION;
            }
            final WinNT.HANDLE proc = Kernel32.INSTANCE.OpenProcess(flags, false, pid);
            // A null handle, for example when access is denied, makes the method return null, so
            // the caller skips the process.
            if (proc != null) {
                final String imageName;
                final ImmutableMap<String, String> versionInformation;
                try {
                    imageName = ProcessImageName.getFullProcessImageName(proc);
                    if (imageName == null) {
                        return null;
                    }
                    versionInformation = ProcessVersionInformation.getVersionInformation(imageName);
                } catch (Exception e) {
                    // Failures are rethrown with the system's message for the last error code; the
                    // finally block still closes the handle.
                    throw new RuntimeException("Can't obtain process info: " + Kernel32Util.formatMessageFromLastErrorCode(Native.getLastError()), e);
                } finally {
                    Kernel32.INSTANCE.CloseHandle(proc);
                }

                return new OSProcess(pid, imageName, versionInformation);
            }
        }

        return null;
    }

    private static int currentProcessId() {
        return Kernel32.INSTANCE.GetCurrentProcessId();
    }

    public static OSProcess getCurrentProcess() {
        return queryProcess(currentProcessId());
    }

}
