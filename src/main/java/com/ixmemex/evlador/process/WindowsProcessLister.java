/*
 * Lists running Windows processes as ProcessInfo2 records, each holding a pid, full image path and
 * version information. listProcesses walks a Toolhelp snapshot and opens each process by pid
 * through queryProcess, which also backs currentProcess.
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

class WindowsProcessLister {

	static List<ProcessInfo2> listProcesses () {
		WinNT.HANDLE snapshot = Kernel32.INSTANCE.CreateToolhelp32Snapshot(Tlhelp32.TH32CS_SNAPPROCESS, new WinDef.DWORD(0L));

		// An invalid snapshot handle aborts the whole listing with an exception.
		if ( snapshot.equals(WinBase.INVALID_HANDLE_VALUE)) {
			throw new RuntimeException("Unable to fetch snapshot (query getlasterror for more info)");
		}

		Tlhelp32.PROCESSENTRY32.ByReference lppe = new Tlhelp32.PROCESSENTRY32.ByReference();
		List<ProcessInfo2> all = new ArrayList<>();

		while ( Kernel32.INSTANCE.Process32Next(snapshot, lppe)) {
			final int pid = lppe.th32ProcessID.intValue();
			// A failure on one process is logged and skipped, so the rest are still listed.
			try {
				ProcessInfo2 pi = queryProcess(pid);
				if ( pi != null) {
					all.add(pi);
				}
			} catch ( Exception e) {
				Log.warning("Unable to fetch info for OS process where pid=" + pid);
			}
		}

		Kernel32.INSTANCE.CloseHandle(snapshot);
		return all;
	}

	@Nullable
	private static ProcessInfo2 queryProcess (int pid) {
		// Pid 0 is the System Idle Process, which cannot be opened, so it yields null and is left
		// out.
		if ( pid == 0) {
			return null;
		}

		// Windows XP gets query-information and VM-read access; later versions get
		// limited query-information access.
		int access;
		if ( SystemUtils.IS_OS_WINDOWS_XP) {
			access = WinNT.PROCESS_QUERY_INFORMATION | WinNT.PROCESS_VM_READ;
		} else {
			access = WinNT.PROCESS_QUERY_LIMITED_INFORMATION;
		}

		WinNT.HANDLE processHandle = Kernel32.INSTANCE.OpenProcess(access, false, pid);

		// A null handle means the process could not be opened, for example because access was
		// refused or it has exited; such processes are left out of the list.
		if ( processHandle == null) {
			return null;
		}

		String fullPath;
		ImmutableMap<String, String> rawVersion;
		// The finally block closes the handle on every path, including the null return and the
		// thrown exception. The last error code is read inside the catch, before CloseHandle can
		// overwrite it.
		try {
			fullPath = ProcessImageName.getFullProcessImageName(processHandle);
			if ( fullPath == null) {
				return null;
			}

			rawVersion = ProcessVersionInformation.getVersionInformation(fullPath);
		} catch ( Exception e) {
			throw new RuntimeException("Can't obtain process info: " + Kernel32Util.formatMessageFromLastErrorCode(Native.getLastError()), e);
		} finally {
			Kernel32.INSTANCE.CloseHandle(processHandle);
		}
		return new ProcessInfo2(pid, fullPath, rawVersion);
	}

	private static int currentPid() {
		return Kernel32.INSTANCE.GetCurrentProcessId();
	}

	/**
	 * Returns null when the current process cannot be queried.
	 */
	public static ProcessInfo2 currentProcess() {
		return queryProcess(currentPid());
	}
}
