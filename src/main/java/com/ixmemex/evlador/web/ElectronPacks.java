/*
 * Lookups of the pinned Electron pack; as written, getPinnedPack answers null, so getInstalledPath
 * does too.
 */
package com.ixmemex.evlador.web;

import java.io.File;

/**
 * The Electron packs, the downloadable builds of the Electron shell, pinned for this build by
 * operating system and architecture. None is pinned for this build: its shell is started by
 * {@link ElectronLauncher} without a download.
 */
final class ElectronPacks {

    private ElectronPacks() {
    }

    /** The pack pinned for this operating system and architecture, or null when none is. */
    static PackInfo getPinnedPack() {
        return null;
    }

    /** Where the pinned pack is installed, or null when it is not (or none is pinned). */
    static File getInstalledPath() {
        // The pinned-pack check comes first, so without a pinned pack the installer's folder is
        // never asked for.
        return getPinnedPack() == null ? null : ElectronPackInstaller.installedFolder();
    }

    /** A pinned pack's name and version. */
    interface PackInfo {

        String getName();

        String getVersion();
    }
}
