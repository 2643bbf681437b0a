package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.skins.SkinFileInfo;
import com.google.common.base.Charsets;
import com.google.common.io.Resources;
import com.evlador.parser.logger.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the skin-pack file list this build works against.
 * <p>
 * Files whose names carry an {@code @} marker are left out of the list. When trial copies are
 * preferred, a trial copy ({@code name@ring1}) replaces its release counterpart. The build type
 * is read from the {@code config/build-type.txt} resource.
 */
final class SkinFileSelector {

    /**
     * Marker that identifies a trial copy; the release copy has the same name without it.
     */
    static final String TRIAL_SUFFIX = "@ring1";

    private SkinFileSelector() {
    }

    /**
     * {@code true} when the build type read from {@code config/build-type.txt} is a pre-release one
     * ({@code dev}, {@code nightly} or {@code beta}); {@code false} when it cannot be read.
     */
    static boolean isDevelopmentBuild() {
        // Any failure returns false, such as a missing resource or an unreadable one. An empty
        // file makes readFirstLine yield null, which is also false.
        try {
            return isPreReleaseBuildType(
                Resources.asCharSource(Resources.getResource("config/build-type.txt"), Charsets.UTF_8)
                    .readFirstLine());
        } catch (Exception ex) {
            Log.warning("Room data ring: the build type could not be read: " + ex.getMessage());
            return false;
        }
    }

    /**
     * {@code true} for build types that accept trial-tier skin packs: development ({@code dev}),
     * nightly, and beta builds. Case-insensitive.
     */
    static boolean isPreReleaseBuildType(String buildType) {
        if (buildType == null) {
            return false;
        }
        // Trimming and Locale.ROOT let " Beta\n" match "beta" whatever the default locale's case
        // rules are.
        return switch (buildType.trim().toLowerCase(Locale.ROOT)) {
            case "dev", "nightly", "beta" -> true;
            default -> false;
        };
    }

    /**
     * Selects the file set to work against, keyed by file name.
     * <p>
     * When {@code preferTrial} is set, a trial copy {@code name@ring1} overrides the release copy
     * {@code name} if that one is present; trial copies are dropped whenever the flag is not set.
     */
    static Map<String, SkinFileInfo> selectSkinFiles(Collection<SkinFileInfo> remoteSkinFiles, boolean preferTrial) {
        // Insertion order follows the remote list. A trial copy replaces only the value under its
        // base key, so it keeps the release copy's position.
        Map<String, SkinFileInfo> selected = new LinkedHashMap<>();
        for (SkinFileInfo skinFileInfo : remoteSkinFiles) {
            // Only release copies seed the map. Any name containing "@" is held back, and a null
            // name passes through as a null key.
            if (skinFileInfo.getFilename() == null || !skinFileInfo.getFilename().contains("@")) {
                selected.put(skinFileInfo.getFilename(), skinFileInfo);
            }
        }
        if (preferTrial) {
            for (SkinFileInfo skinFileInfo : remoteSkinFiles) {
                final String filename = skinFileInfo.getFilename();
                if (filename == null || !filename.endsWith(TRIAL_SUFFIX)) {
                    continue;
                }
                // For example, "rooms.xml@ring1" (15 chars) minus the 6-char suffix gives
                // "rooms.xml".
                final String baseName = filename.substring(0, filename.length() - TRIAL_SUFFIX.length());
                // A trial copy with no release counterpart is never added. Other "@" names stay
                // excluded.
                if (selected.containsKey(baseName)) {
                    Log.info("Room data ring 1: using the trial copy of " + baseName);
                    selected.put(baseName, skinFileInfo);
                }
            }
        }
        return selected;
    }

    /**
     * Builds the local file list from the selected set, using each map key as the file name, so a
     * chosen trial copy carries the name of its release copy.
     *
     * @param selectedFiles the files chosen by {@link #selectSkinFiles(Collection, boolean)}
     *
     * @return the file list, with filenames taken from the map keys
     */
    static List<SkinFileInfo> toSkinFileList(Map<String, SkinFileInfo> selectedFiles) {
        List<SkinFileInfo> skinFileInfoList = new ArrayList<>();
        // A new info object is built so that a chosen trial copy is stored under its release name.
        selectedFiles.forEach((filename, info) ->
            skinFileInfoList.add(new SkinFileInfo(info.getId(), filename, info.getModified(), info.getHash())));
        return skinFileInfoList;
    }
}
