/*
 * As written, every query here answers null, so installedPack is null too and install always
 * throws IllegalStateException without calling the LongConsumer.
 */
package com.ixmemex.evlador.web;

import java.io.File;
import java.util.function.LongConsumer;

/**
 * Downloads and installs the Electron pack pinned for this build. As no pack is pinned (see
 * {@link ElectronPacks}), none is offered and none is installed.
 */
final class ElectronPackInstaller {

    private ElectronPackInstaller() {
    }

    /** The pack that can be downloaded here, or null when there is none. */
    static Pack availablePack() {
        return null;
    }

    /** The pack installed here, or null when there is none. */
    static Pack installedPack() {
        // Reports the available pack only when an installed folder exists.
        return installedFolder() == null ? null : availablePack();
    }

    /** The folder of the installed pack, or null. */
    static File installedFolder() {
        return null;
    }

    /**
     * Downloads and installs the available pack, reporting the running byte total.
     *
     * @throws IllegalStateException when no pack is available
     */
    static void install(LongConsumer bytesDone) {
        // With no pack the only outcome is the exception, so callers should check availablePack
        // first.
        if (availablePack() == null) {
            throw new IllegalStateException("No Electron pack is available for this build");
        }
    }

    /** A pack that can be downloaded. */
    interface Pack {

        long sizeBytes();
    }
}
