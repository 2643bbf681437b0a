/*
 * Lists macOS processes as OSProcess values. runningProcesses asks the shared workspace for its
 * running applications through Cocoa bindings. currentProcess finds this JVM's own entry in a
 * cross-platform process table. Both give each result an empty version map.
 */
package com.ixmemex.evlador.process;

import com.ixmemex.evlador.jna.mac.EnhancedNSArray;
import com.ixmemex.evlador.jna.mac.NSRunningApplication;
import com.ixmemex.evlador.jna.mac.NSWorkspace;
import com.google.common.collect.ImmutableMap;
import com.jezhumble.javasysmon.JavaSysMon;
import com.jezhumble.javasysmon.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.rococoa.cocoa.foundation.NSObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSArray;
import org.rococoa.cocoa.foundation.NSAutoreleasePool;
import org.rococoa.cocoa.foundation.NSURL;

public class MacProcessQuery {

    public static List<OSProcess> runningProcesses() {
        final List<OSProcess> list = new ArrayList<>();
        // Cocoa objects created while walking the application list are autoreleased into this
        // pool; draining it in the finally block frees them even if a cast or call throws.
        final NSAutoreleasePool pool = NSAutoreleasePool.new_();
        try {
            final NSArray allAppsArray = NSWorkspace.CLASS.sharedWorkspace().runningApplications();
            for (final NSObject o : new EnhancedNSArray(allAppsArray)) {
                final NSRunningApplication nsRunningApplication = Rococoa.cast(o, NSRunningApplication.class);
                final NSURL nsurl = nsRunningApplication.bundleURL();
                // Entries without a bundle URL are left out, so the result can be shorter than the
                // running-application list.
                if (nsurl == null) {
                    continue;
                }
                // The name is the last path segment minus its suffix: /Applications/Foo Bar.app
                // becomes Foo Bar.app, then Foo Bar.
                final String appName = StringUtils.removeEnd(StringUtils.substringAfterLast(nsurl.path(), "/"), ".app");
                final long pid = nsRunningApplication.processIdentifier();
                list.add(new OSProcess(pid, appName, ImmutableMap.of()));
            }
        } finally {
            pool.drain();
        }
        return list;
    }

    public static OSProcess currentProcess() {
        final JavaSysMon monitor = new JavaSysMon();
        ProcessInfo []  table = new JavaSysMon().processTable();
        final int currentPid = monitor.currentPid();
        // Linear scan for the entry whose pid matches; returns null when the table has no such
        // entry.
        for (ProcessInfo processInfo : table) {
            if (processInfo.getPid() == currentPid) {
                return new OSProcess(currentPid, processInfo.getCommand(), ImmutableMap.of());
            }
        }
        return null;
    }


}
