/*
 * Starts the install4j updater in this process, in a frame of its own, and logs its progress. The
 * entry is used only for the version named in the log.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.evlador.parser.logger.Log;

/**
 * Hands an available update to the install4j updater, which downloads and installs it in a window
 * of its own.
 */
public class UpdateDownloader {

    /** The install4j id of the updater application. */
    private static final String UPDATER_APPLICATION_ID = "348";

    public static void download(UpdateDescriptorEntry entry) {
        Log.info("Starting the updater for version " + entry.getNewVersion());
        // The callbacks only write to the log; nothing here reports the updater's result back to
        // the caller.
        ApplicationLauncher.launchApplicationInProcess(UPDATER_APPLICATION_ID, null, new ApplicationLauncher.Callback() {
            @Override
            public void exited(int exitValue) {
                Log.info("Updater exited: " + exitValue);
            }

            @Override
            public void prepareShutdown() {
                Log.info("Updater prepares the shutdown");
            }
        }, ApplicationLauncher.WindowMode.FRAME, null);
    }
}
