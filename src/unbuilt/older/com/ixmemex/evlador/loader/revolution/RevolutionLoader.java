/*
 * Loader for the Revolution poker client, built on PokerTableInfo, which takes its settings from
 * the client's per-user preferences store. The constructor derives the store path from the local
 * application data folder and userFolder and wraps it in a RevolutionPreferencesReader. That
 * reader then supplies the hand history location, the seat number and the options checked by the
 * two diagnostics. Process detection is delegated to RevolutionProcessMatcher with the given
 * process description.
 */
package com.ixmemex.evlador.loader.revolution;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerTableInfo;
import com.ixmemex.evlador.loader.RoomClient;
import com.ixmemex.evlador.model.PreferredSeat;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.annotation.Nullable;

public class RevolutionLoader extends PokerTableInfo {

    private final RevolutionPreferencesReader preferences;
    private final String userFolder;

    public RevolutionLoader(String handHistoryName, String sharkScopeName, String programFilesSubFolder, String windowsProcessName, String userFolder) {
        super(PokerNetwork.REVOLUTION, handHistoryName, sharkScopeName, false, RoomClient.createWindows("PokerClient.exe", programFilesSubFolder, "", "", PokerNetwork.REVOLUTION, new RevolutionProcessMatcher(windowsProcessName)));
        this.userFolder = userFolder;
        // preferencesFile() reads userFolder, so that field must be assigned first, as on the line
        // above.
        this.preferences = new RevolutionPreferencesReader(preferencesFile());
    }
    
    private File preferencesFile() {
        // The store path is fixed once the reader is built; it lies under CPN and the user folder.
        return new File(appDataPath() + "/CPN/" + userFolder + "/e73c29c1f0e09aa2c7ca14bb59820ff66cea3506.store");
    }

    @Override
    public List<String> getHandHistoryPaths() {
        try {
            // A folder named in preferences is returned as is, without checking that it exists;
            // only the default "Hand History" folder is checked.
            String folder = preferences.readHandHistoryFolder();
            if (folder != null) {
                return ImmutableList.of(folder);
            } else {
                File defaultFolder = new File(appDataPath() + "/CPN/" + userFolder + "/Hand History");
                if (defaultFolder.exists()) {
                    return ImmutableList.of(defaultFolder.getAbsolutePath());
                }
            }

        } catch (IOException e) {
            // An unreadable store is logged and treated as having no known folder, giving an empty
            // list.
            Log.warning("Unable to read Revolution Poker preferences: " + e);
        }
        return ImmutableList.of();
    }

    private String appDataPath() {
        // LOCALAPPDATA is preferred; without it, the path is built from HOMEPATH and the older
        // Local Settings layout.
        if (System.getenv().containsKey("LOCALAPPDATA")) {
            return System.getenv("LOCALAPPDATA");
        } else {
            return System.getenv("HOMEPATH") + "/Local Settings/Application Data";
        }
    }

    @Override
    public String getDisplayName() {
        return getDisplayName2();
    }

    private boolean isAlwaysSeatMeInSeat() {
        return preferences.isAlwaysSeatMeInSeatEnabled();
    }

    @Override
    public PreferredSeat getPreferredSeat(TableSize tableSize) {
        // e.g. on a six-seat table a stored 7, or a negative value from a byte above 127, lies
        // outside 1..6 and gives SEAT_NEGATIVE_ONE; a missing key or store gives the default 1, so
        // seat 1.
        int seat = preferences.getSimpleSeatMeInSeatNumber(tableSize);
        if (seat >= 1 && seat <= tableSize.maxPlayers()) {
            return PreferredSeat.of(seat);
        } else {
            return PreferredSeat.SEAT_NEGATIVE_ONE;
        }
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return ImmutableList.<DiagnosticTask>of(
                new HandHistoryEnabledTask(this),
                new PreferredSeatTask(this, new Predicate<Void>() {
                    @Override
                    public boolean apply(@Nullable Void aVoid) {
                        return isAlwaysSeatMeInSeat();
                    }
                })
        );
    }

    public boolean isHandHistorySaved() {
        return preferences.isHandHistorySaveEnabled();
    }
}
