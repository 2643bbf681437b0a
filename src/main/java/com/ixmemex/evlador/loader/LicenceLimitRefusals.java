package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.licence.LicenceKeyEncoder;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/// Remembers the hand-history files the loader refused under the installed licence, so they
/// can be handed to the loader again once the licence has changed, and builds the links to the
/// upgrade page for an edition.
public final class LicenceLimitRefusals {

    /// The highest number of refused hand-history files remembered.
    static final int MAX_REFUSED_FILES = 500;

    /**
     * Not final so setRefusedFilesFile can point it elsewhere.
     */
    private static File REFUSED_FILES_FILE = new File(com.ixmemex.evlador.util.AppConstants.APP_DATA_DIR, "licence_refused_files.txt");

    private LicenceLimitRefusals() {
    }

    /// The licences an installation can run under, weakest first.
    public enum Licence {
        MICRO_STAKES,
        SMALL_STAKES,
        FULL;

        /// The licence this installation runs under.
        public static Licence current() {
            // Micro-stakes is checked first, so it wins when both micro and small-stakes flags are
            // set.
            if (AppConstants.MICRO_STAKES_BUILD || Preferences.getBoolean(UserDefaults.TESTDET)) {
                return MICRO_STAKES;
            } else if (AppConstants.SMALL_STAKES_BUILD || Preferences.getBoolean(UserDefaults.TADQQSST)) {
                return SMALL_STAKES;
            } else {
                return FULL;
            }
        }
    }

    /// The purchasable editions, weakest first, each with the product name used on the
    /// upgrade page.
    public enum Edition {
        SMALL_STAKES("small_stakes"),
        FULL("full");

        /// The buy-ins the small-stakes edition accepts are at most this many cents.
        private static final long SMALL_STAKES_MAX_BUY_IN_CENTS = 3000;

        /// The big blinds the small-stakes edition accepts are at most this many cents.
        private static final long SMALL_STAKES_MAX_BIG_BLIND_CENTS = 100;

        private final String product;

        Edition(String product) {
            this.product = product;
        }

        /// The product name the upgrade page is keyed by.
        public String getProduct() {
            return product;
        }

        /// The edition that accepts a tournament with the given buy-in in cents: the
        /// small-stakes edition for a micro-stakes licence and a buy-in within its limit,
        /// otherwise the full edition.
        public static Edition forTournament(Licence licence, long buyInCents) {
            // A buy-in of exactly 3000 cents still fits the small-stakes edition. Any licence
            // other than micro-stakes always gets FULL.
            return licence == Licence.MICRO_STAKES && buyInCents <= SMALL_STAKES_MAX_BUY_IN_CENTS ? SMALL_STAKES : FULL;
        }

        /// The edition that accepts a game at the given big blind in cents — the ring game
        /// counterpart to [#forTournament].
        public static Edition forRingGame(Licence licence, long bigBlindCents) {
            return licence == Licence.MICRO_STAKES && bigBlindCents <= SMALL_STAKES_MAX_BIG_BLIND_CENTS ? SMALL_STAKES : FULL;
        }

        /// The larger of this edition and the given one, which may be `null`.
        public Edition orLarger(Edition other) {
            // Relies on the declaration order of the constants; reordering them changes which
            // edition is larger.
            return other != null && other.ordinal() > this.ordinal() ? other : this;
        }
    }

    /// The upgrade page for an edition. The user name and licence key are carried to it only
    /// when both are given.
    public static String buildUpgradeUrl(Edition edition, String name, String licenseKey) {
        StringBuilder url = new StringBuilder(com.ixmemex.evlador.util.AppConstants.websiteUrl())
                .append("/upgrade?product=").append(edition.getProduct());
        if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(licenseKey)) {
            // The name is Base64url encoded and then URL-encoded, so padding '=' is sent as %3D.
            url.append("&u=").append(URLEncoder.encode(Base64.getUrlEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8))
                    .append("&l=").append(URLEncoder.encode(LicenceKeyEncoder.encode(licenseKey), StandardCharsets.UTF_8));
        }
        return url.toString();
    }

    /// The upgrade page for an edition, with the stored user name and licence key carried to it.
    public static String upgradeUrl(Edition edition) {
        return buildUpgradeUrl(edition, Preferences.getString(UserDefaults.USERNAME), Preferences.getString(UserDefaults.LICENSE_KEY));
    }

    /// Records that the given file was refused under the given licence. Records made under
    /// another licence are dropped, the file moves to the end of the list, and only the most
    /// recent [#MAX_REFUSED_FILES] files are kept.
    public static synchronized void recordRefusal(File file, Licence licence) {
        RefusalState state = RefusalState.load();
        if (state.licence != licence) {
            state.refusedFiles.clear();
            state.licence = licence;
        }
        // Removing first moves a path already present to the end of the insertion order.
        state.refusedFiles.remove(file.getAbsolutePath());
        state.refusedFiles.add(file.getAbsolutePath());
        while (state.refusedFiles.size() > MAX_REFUSED_FILES) {
            // Evicts from the front of the set, which holds the oldest records.
            state.refusedFiles.remove(state.refusedFiles.iterator().next());
        }
        state.save();
    }

    /// The files refused under an earlier licence when it differs from the given one; the
    /// record is then deleted. Empty when nothing is recorded or the licence is unchanged.
    public static synchronized List<File> refusedFilesFor(Licence licence) {
        RefusalState state = RefusalState.load();
        // The licence is null when there is no record file or its first line is not a licence
        // name.
        if (state.licence == null || state.licence == licence) {
            return List.of();
        } else {
            List<File> files = new ArrayList<File>();
            for (String file : state.refusedFiles) {
                files.add(new File(file));
            }
            // The record is deleted before the files are returned, so each refused file is handed
            // back at most once.
            clearRefusedFiles();
            return files;
        }
    }

    /// Hands each still existing file refused under an earlier licence to the loader, in the
    /// order they were recorded.
    public static void forEachRefusedFile(FileLoader loader) {
        for (File file : refusedFilesFor(Licence.current())) {
            // Files moved or deleted since they were refused are skipped.
            if (file.isFile()) {
                loader.importFile(file);
            }
        }
    }

    /// Deletes the record of refused files.
    static synchronized void clearRefusedFiles() {
        if (REFUSED_FILES_FILE.exists() && !REFUSED_FILES_FILE.delete()) {
            Log.warning("Cannot delete " + REFUSED_FILES_FILE);
        }
    }

    /// Sets the file the refused files are recorded in.
    static synchronized void setRefusedFilesFile(File file) {
        REFUSED_FILES_FILE = file;
    }

    private static final class RefusalState {

        private Licence licence;
        private final Set<String> refusedFiles = new LinkedHashSet<String>();

        static RefusalState load() {
            RefusalState state = new RefusalState();
            if (!REFUSED_FILES_FILE.isFile()) {
                return state;
            }
            final List<String> lines;
            try {
                lines = Files.readAllLines(REFUSED_FILES_FILE.toPath(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                Log.warning("Cannot read " + REFUSED_FILES_FILE + ": " + e.getMessage());
                return state;
            }
            if (lines.isEmpty()) {
                return state;
            }
            try {
                // The first line names the licence. An unknown name discards the whole record.
                state.licence = Licence.valueOf(lines.get(0));
            } catch (IllegalArgumentException e) {
                // A fresh state keeps the licence null, so refusedFilesFor treats the record as
                // empty.
                return new RefusalState();
            }
            for (String file : lines.subList(1, lines.size())) {
                if (!file.isEmpty()) {
                    state.refusedFiles.add(file);
                }
            }
            return state;
        }

        void save() {
            List<String> lines = new ArrayList<String>();
            // The format is the licence name, then one absolute path per line. The licence is
            // never null here because recordRefusal sets it before saving.
            lines.add(licence.name());
            lines.addAll(refusedFiles);
            try {
                // The path is made absolute so a bare relative file name still has a parent
                // directory to create.
                Files.createDirectories(REFUSED_FILES_FILE.getAbsoluteFile().getParentFile().toPath());
                Files.write(REFUSED_FILES_FILE.toPath(), lines, StandardCharsets.UTF_8);
            } catch (IOException e) {
                Log.warning("Cannot write " + REFUSED_FILES_FILE + ": " + e.getMessage());
            }
        }
    }
}
