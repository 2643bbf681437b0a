/*
 * Finds a running macOS application whose bundle path contains a given text. It records that text
 * together with the application's process id and bundle path. The static finder asks the shared
 * NSWorkspace for its running applications through Rococoa. It returns an immutable holder, or
 * null when nothing matches.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.jna.mac.EnhancedNSArray;
import com.ixmemex.evlador.jna.mac.NSRunningApplication;
import com.ixmemex.evlador.jna.mac.NSWorkspace;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.Nullable;
import org.rococoa.cocoa.foundation.NSObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSArray;
import org.rococoa.cocoa.foundation.NSAutoreleasePool;
import org.rococoa.cocoa.foundation.NSURL;

public class RunningApplication {

    private final String matchText;
    private final int processId;
    private final Path bundlePath;

    public RunningApplication(String matchText, int processId, Path bundlePath) {
        this.matchText = matchText;
        this.processId = processId;
        this.bundlePath = bundlePath;
    }

    @Nullable
    public static RunningApplication findByPathFragment(String partOfPath) {
        // Cocoa objects created during the scan are autoreleased into this pool, and the finally
        // block drains it on every exit, including the early return from inside the loop.
        NSAutoreleasePool nsAutoreleasePool = NSAutoreleasePool.new_();
        try {
            NSWorkspace sharedWorkspace = NSWorkspace.CLASS.sharedWorkspace();
            NSArray runningApplications = sharedWorkspace.runningApplications();
            EnhancedNSArray enhancedNSArray = new EnhancedNSArray(runningApplications);
            for (NSObject nsObject : enhancedNSArray) {
                NSRunningApplication nsRunningApplication = Rococoa.cast(nsObject, NSRunningApplication.class);
                NSURL url = nsRunningApplication.bundleURL();
                // Applications with no bundle URL are skipped, and the first match in workspace
                // order wins, so a short fragment can match whichever application the workspace
                // lists first.
                if (url != null && url.path().contains(partOfPath)) {
                    return new RunningApplication(partOfPath, nsRunningApplication.processIdentifier(), Paths.get(nsRunningApplication.bundleURL().path()));
                }
            }
            return null;
        } finally {
            nsAutoreleasePool.drain();
        }
    }

    public String getMatchText() {
        return matchText;
    }

    public int getProcessId() {
        return processId;
    }

    public Path getBundlePath() {
        return bundlePath;
    }
}
