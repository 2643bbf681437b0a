/*
 * Reads running applications from the shared workspace and derives each one's name from its bundle
 * file name. isRunning answers from a static name cache, which checkIfCurrent refills at most once
 * per second. getRunningApplicationsSnapshot queries afresh and maps process ids to names. Both
 * methods walk the array inside an autorelease pool that is drained even on failure.
 */
package com.ixmemex.evlador.jna.mac;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.rococoa.NSObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSArray;
import org.rococoa.cocoa.foundation.NSAutoreleasePool;
import org.rococoa.cocoa.foundation.NSURL;

public class RunningApplications {

    private static final int UPDATE_INTERVAL_MILLIS = 1000;

    /**
     * Static, so every instance shares one cache and one refresh time.
     */
    private static final Set<String> runningAppsCached = Sets.newConcurrentHashSet();

    private static long lastQueryTime = 0L;

    public Map<Long, String> getRunningApplicationsSnapshot() {
        final Map<Long, String> pidToName = Maps.newConcurrentMap();
        final NSAutoreleasePool pool = NSAutoreleasePool.new_();
        try {
            final NSArray apps = NSWorkspace.CLASS.sharedWorkspace().runningApplications();
            for (NSObject object : new EnhancedNSArray(apps)) {
                final NSRunningApplication app = Rococoa.cast(object, NSRunningApplication.class);
                final NSURL pathUrl = app.bundleURL();
                if (pathUrl == null) {
                    continue;
                }
                final String path = pathUrl.path();
                // For a bundle path ending in /Foo 7.app this gives Foo 7.app and then Foo 7,
                // while a path with no slash gives an empty name.
                final String filename = StringUtils.substringAfterLast(path, "/");
                final String appName = StringUtils.removeEnd(filename, ".app");
                // Negative process identifiers are left out of the map.
                if (app.processIdentifier() >= 0) {
                    pidToName.put((long) app.processIdentifier(), appName);
                }
            }
        } finally {
            pool.drain();
        }
        return pidToName;
    }

    public synchronized boolean isRunning(String applicationName) {
        checkIfCurrent();

        // Accept any of:
        //
        //   Poker Network
        //   Poker Network 7
        //   Poker Network-7
        //
        if (runningAppsCached.contains(applicationName)) {
            return true;
        }
        if (runningAppsCached.contains(applicationName + " ")) {
            return true;
        }
        // The suffixes cover only single digits, so Foo matches Foo 7 or Foo-7 but not Foo 10.
        for (int i = 1; i <= 9; i++) {
            if (runningAppsCached.contains(applicationName + " " + i)) {
                return true;
            }
            if (runningAppsCached.contains(applicationName + "-" + i)) {
                return true;
            }
        }
        return false;
    }

    private void checkIfCurrent() {
        // The initial zero time makes the first call refresh, and after that a refresh happens
        // once the last one is more than a second old.
        if (lastQueryTime < System.currentTimeMillis() - UPDATE_INTERVAL_MILLIS) {
            updateAppProcessIdMap();
            lastQueryTime = System.currentTimeMillis();
        }
    }

    private void updateAppProcessIdMap() {
        final Set<String> set = new HashSet<String>();
        final NSAutoreleasePool pool = NSAutoreleasePool.new_();
        try {
            final NSArray apps = NSWorkspace.CLASS.sharedWorkspace().runningApplications();
            for (NSObject object : new EnhancedNSArray(apps)) {
                final NSRunningApplication app = Rococoa.cast(object, NSRunningApplication.class);
                final NSURL pathUrl = app.bundleURL();
                if (pathUrl == null) {
                    continue;
                }
                final String path = pathUrl.path();
                final String filename = StringUtils.substringAfterLast(path, "/");
                final String appName = StringUtils.removeEnd(filename, ".app");
                set.add(appName);
            }
        } finally {
            pool.drain();
        }

        // The new set is built in full before the cache is swapped, so a failure while querying
        // leaves the old names in place.
        runningAppsCached.clear();
        runningAppsCached.addAll(set);
    }

}
