/*
 * Reads the kernel-reported major version, build number and OS bitness once, by calling
 * RtlGetVersion in ntdll through JNA, and caches them for all later calls to
 * getWindowsVersionInfo.
 */
package com.ixmemex.evlador.jna.win;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.win32.StdCallLibrary;

/**
 * The Windows version as the kernel reports it (GetVersionEx reports 6.2 to programs without a
 * compatibility manifest).
 */
public final class WindowsVersionInfo {

    interface NtDll extends StdCallLibrary {
        NtDll INSTANCE = Native.load("ntdll", NtDll.class);

        int RtlGetVersion(WinNT.OSVERSIONINFOEX versionInfo);
    }

    /**
     * volatile, so a thread sees a fully built object once another has published it; two threads
     * racing on first use may each build one, with equal values.
     */
    private static volatile WindowsVersionInfo instance;

    private final int majorVersion;
    private final int build;
    private final boolean is64bit;

    private WindowsVersionInfo(int majorVersion, int build, boolean is64bit) {
        this.majorVersion = majorVersion;
        this.build = build;
        this.is64bit = is64bit;
    }

    public static WindowsVersionInfo getWindowsVersionInfo() {
        if (instance == null) {
            WinNT.OSVERSIONINFOEX info = new WinNT.OSVERSIONINFOEX();
            NtDll.INSTANCE.RtlGetVersion(info);
            // A 32-bit JVM on 64-bit Windows sees the 64-bit architecture in this variable.
            boolean is64bit = Platform.is64Bit() || System.getenv("PROCESSOR_ARCHITEW6432") != null;
            // getMajor and getBuildNumber read the fields RtlGetVersion filled in.
            instance = new WindowsVersionInfo(info.getMajor(), info.getBuildNumber(), is64bit);
        }
        return instance;
    }

    public int majorVersion() {
        return majorVersion;
    }

    /**
     * The build tells apart releases that share major version 10; Windows 11, for example, reports
     * major 10 with build 22000 or higher.
     */
    public int build() {
        return build;
    }

    public boolean is64bit() {
        return is64bit;
    }
}
