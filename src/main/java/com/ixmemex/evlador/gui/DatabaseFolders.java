package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseFolderInfo;
import com.ixmemex.evlador.services.DatabaseMaintenanceService;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.FileChooser;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for choosing a database folder {@link File} by verifying the database file on disk.
 * Uses the {@link com.ixmemex.evlador.services.DatabaseFolderInfo} service.
 */
public final class DatabaseFolders {

    private DatabaseFolders() {
    }

    /**
     * @param parent A component to use as the parent GUI for showing dialogs.
     * @return The verified database folder, possibly after asking the user to confirm.
     *         Returns null if no folder was chosen or the user canceled.
     */
    public static File chooseDatabaseFolder(Component parent) {
        // A blank result means no folder was chosen, so nothing is checked.
        String currentDatabaseFolder = new FileChooser().chooseFolder(null);

        if (StringUtils.isBlank(currentDatabaseFolder)) {
            return null;
        }

        DatabaseFolderInfo info = DatabaseFolderInfo.of(new File(currentDatabaseFolder));
        return confirmFolder(parent, info) ? info.getFolder() : null;
    }

    /**
     * @param parent A component to use as the parent GUI for showing dialogs.
     * @param info   Information about the folder, including state and file object. May be missing.
     * @return Whether the folder can be used, possibly after asking the user to confirm.
     *         Returns false if the user canceled.
     */
    public static boolean confirmFolder(Component parent, DatabaseFolderInfo info) {
        // A switch expression over the enum must cover every state, so adding a state fails
        // compilation until it is handled here and in describeState.
        return switch (info.getState()) {
            case OPEN -> true;
            // The user can only acknowledge these states; the result is always false.
            case MISSING, NEWER_DATABASE -> {
                // we don't let user override this one
                MessageDialogs.showMessage(parent, describeState(info), info.getFolder().getPath(),
                        Translations.get("button.ok"));
                yield false;
            }
            // For these states the user decides: OK gives true, Cancel gives false.
            case DATABASE, OLD_DATABASE_ONLY, NOTHING -> {
                yield MessageDialogs.confirm(parent, describeState(info), info.getFolder().getPath(),
                        Translations.get("button.ok"), Translations.get("button.cancel"));
            }
        };
    }

    /**
     * Checks the database version in the default database location.
     *
     * @param parent A component to use as the parent GUI for showing dialogs.
     * @return Whether the folder can be used, possibly after asking the user to confirm.
     *         Returns false if the user canceled.
     */
    public static boolean checkNewerDatabase(Component parent) {
        DatabaseFolderInfo info = DatabaseFolderInfo.of(new File(AppConstants.DEFAULT_DATABASE_FOLDER));
        // Only a newer database in the default folder prompts the user. Since confirmFolder always
        // returns false for that state, this returns false after showing the message.
        return (info.getState() != DatabaseFolderInfo.State.NEWER_DATABASE) ||
                confirmFolder(parent, info);
    }

    static String describeState(DatabaseFolderInfo info) {
        return switch (info.getState()) {
            case OPEN -> Translations.get("database.folder.open", info.getFolder().getPath());
            case MISSING -> Translations.get("database.folder.missing.message", info.getFolder().getPath());
            case NEWER_DATABASE -> Translations.get("database.folder.newer", AppConstants.APP_NAME);
            // A database with no readable version gets the "unknown" message instead of a version
            // number.
            case DATABASE -> info.getVersion() == null ?
                    Translations.get("database.folder.unknown", AppConstants.APP_NAME) :
                    Translations.get("database.folder.found", AppConstants.APP_NAME, formatVersion(info.getVersion()));
            case OLD_DATABASE_ONLY -> Translations.get("database.folder.old", AppConstants.APP_NAME);
            case NOTHING -> Translations.get("database.folder.none", AppConstants.APP_NAME);
        };
    }

    public static List<String> listFolderOptions() {
        // A blank preference falls back to the default folder.
        String nextFolder = Preferences.getString(UserDefaults.DATABASE_LOCATION);
        return buildFolderDetails(DatabaseMaintenanceService.getInstance().getDatabasePath(),
                StringUtils.isBlank(nextFolder) ? AppConstants.DEFAULT_DATABASE_FOLDER : nextFolder,
                StatusBar.getHandCount(),
                com.ixmemex.evlador.services.DatabaseFolderInfo.getCurrentVersion());
    }

    static List<String> buildFolderDetails(String currentFolder, String nextFolder, int nHands, int v) {
        List<String> result = new ArrayList<>();

        result.add(Translations.get("database.folder.open", currentFolder));
        // A negative hand count leaves out the details line.
        if (nHands >= 0) {
            result.add(Translations.get("database.folder.details", nHands, formatVersion(v)));
        }
        // Comparing File objects uses the platform's path rules, not plain string equality. The
        // next-folder line appears only when the folders differ.
        if (!(new File(currentFolder)).equals(new File(nextFolder))) {
            result.add(Translations.get("database.folder.next", nextFolder));
        }

        return result;
    }

    /**
     * Formats a database version number for display.
     *
     * @param version Original version.
     * @return Formatted version.
     */
    private static String formatVersion(int version) {
        // Version 5 displays as "2.5".
        return "2." + version;
    }

}
