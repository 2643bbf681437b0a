/*
 * Lists the .sshud files of the hudLibrary folder in the settings directory as ready-made HUD
 * configurations, with title and description read from each file. The singleton scans the folder
 * when built. refresh swaps in a new immutable entry list, isOutOfDate tells when to call it
 * again, and read returns a file's text by an entry's id for parsing elsewhere.
 */
package com.ixmemex.evlador.hudconfig;

import com.ixmemex.evlador.util.AppConstants;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The HUD configurations offered ready-made: the {@code .sshud} files of the {@code hudLibrary}
 * folder in the settings directory.
 */
public final class HudLibrary {

    /**
     * Created when the class loads, and the constructor scans the folder straight away.
     */
    private static final HudLibrary INSTANCE = new HudLibrary(new File(AppConstants.settingsDirectory, "hudLibrary"));

    private final File folder;
    /**
     * Volatile and replaced whole, so readers without the lock see either the old or the new
     * complete list.
     */
    private volatile ImmutableList<HudLibraryEntry> entries = ImmutableList.of();
    /**
     * When the last scan finished; file modification times are compared against it.
     */
    private volatile long refreshedAt = 0;

    /** One configuration of the library. */
    public static final class HudLibraryEntry {
        private final String id;
        private final String title;
        private final String description;

        HudLibraryEntry(String id, String title, String description) {
            this.id = id;
            this.title = title;
            this.description = description;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }

    HudLibrary(File folder) {
        this.folder = folder;
        refresh();
    }

    public static HudLibrary getInstance() {
        return INSTANCE;
    }

    /** Reads the folder again. */
    public synchronized void refresh() {
        // Synchronized, so two refreshes never build lists at the same time; getEntries needs no
        // lock.
        List<HudLibraryEntry> found = new ArrayList<>();
        for (File file : files()) {
            // The file name without its extension is the fallback title, so "Tight.sshud" gives
            // "Tight"; the filter ignores case, so ".SSHUD" is cut the same way.
            String title = file.getName().substring(0, file.getName().length() - ".sshud".length());
            String description = "";
            try {
                JsonElement element = JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
                if (element.isJsonObject()) {
                    JsonObject config = element.getAsJsonObject();
                    // A title in the document replaces the file-name title; the description
                    // defaults to empty.
                    title = config.has("title") ? config.get("title").getAsString() : title;
                    description = config.has("description") ? config.get("description").getAsString() : "";
                }
            } catch (Exception e) {
                // Unreadable files are still listed; loading one reports its problems.
                Log.warning("Could not read HUD library file " + file + ": " + e.getMessage());
            }
            // The id is the bare file name, which read resolves inside the folder.
            found.add(new HudLibraryEntry(file.getName(), title, description));
        }
        // Recorded before the new list is published, and later compared with file times by
        // isOutOfDate.
        refreshedAt = System.currentTimeMillis();
        entries = ImmutableList.copyOf(found);
    }

    public List<HudLibraryEntry> getEntries() {
        return entries;
    }

    /** True when files were added, removed or changed in the folder since the last refresh. */
    public boolean isOutOfDate() {
        File[] files = files();
        // Example: three entries and four files means out of date; so does any file modified after
        // the last refresh.
        return files.length != entries.size() || Arrays.stream(files).anyMatch(f -> f.lastModified() > refreshedAt);
    }

    /** The configuration text of an entry. */
    public String read(String id) throws IOException {
        // Reads the file fresh on each call, not from the cached entries.
        return Files.readString(new File(folder, id).toPath(), StandardCharsets.UTF_8);
    }

    private File[] files() {
        // Keeps names ending in .sshud in any letter case.
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".sshud"));
        // listFiles gives null when the folder is missing or unreadable, which yields an empty
        // library rather than a failure.
        if (files == null) {
            return new File[0];
        }
        // Sorted by path, so entries keep a stable order across refreshes.
        Arrays.sort(files);
        return files;
    }
}
