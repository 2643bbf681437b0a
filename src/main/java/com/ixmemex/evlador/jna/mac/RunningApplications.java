/*
 * Takes a snapshot of running macOS applications as a map from process ID to a display name. Each
 * name is the bundle folder name without ".app", or else the executable's file name. Entries with
 * no name or a negative process ID are left out.
 */
package com.ixmemex.evlador.jna.mac;

import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.rococoa.cocoa.foundation.NSObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSArray;
import org.rococoa.cocoa.foundation.NSAutoreleasePool;
import org.rococoa.cocoa.foundation.NSURL;

public class RunningApplications {

    public Map<Long, String> getRunningApplicationsSnapshot() {
        Map<Long, String> namesByPid = Maps.newConcurrentMap();
        // The pool collects Cocoa objects autoreleased during enumeration, and the finally block
        // drains it even if a call throws.
        NSAutoreleasePool pool = NSAutoreleasePool.new_();
        try {
            NSArray apps = NSWorkspace.CLASS.sharedWorkspace().runningApplications();
            for (NSObject appObj : new EnhancedNSArray(apps)) {
                NSRunningApplication app = Rococoa.cast(appObj, NSRunningApplication.class);
                String name = resolveApplicationLabel(app);
                if (name != null && app.processIdentifier() >= 0) {
                    namesByPid.put((long) app.processIdentifier(), name);
                }
            }
        } finally {
            pool.drain();
        }
        return namesByPid;
    }

    private static String resolveApplicationLabel(NSRunningApplication app) {
        NSURL bundleUrl = app.bundleURL();
        if (bundleUrl != null) {
            // For example, /Applications/Safari.app becomes Safari. A path with no slash gives an
            // empty string, which is still kept as the name.
            return StringUtils.removeEnd(StringUtils.substringAfterLast(bundleUrl.path(), "/"), ".app");
        }
        // Without a bundle URL, fall back to the executable's file name.
        NSURL executableUrl = app.executableURL();
        if (executableUrl == null) {
            return null;
        }
        String execPath = executableUrl.path();
        if (execPath == null || execPath.isEmpty()) {
            return null;
        }
        return StringUtils.substringAfterLast(execPath, "/");
    }
}
