/*
 * Diagnostic that compares the running AppSettings.VERSION with the newest version reported by
 * UpdateChecker2. getLatestVersion starts a one-time background lookup and returns the cached
 * result, which stays null until that lookup finishes. runCheck and getReport both read through
 * it, and an unknown latest version counts as passing. checkLatestVersion instead fetches
 * synchronously and fills the same cache, while the passed flag set by runCheck drives the status
 * line in getReport.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.update.UpdateChecker2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ThreadFactories;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public class VersionCheckDiagnostic extends DiagnosticTask {

    private final String currentVersion = AppSettings.VERSION;

    private final AtomicReference<String> latestVersion = new AtomicReference<>(null);
    private final AtomicBoolean checked = new AtomicBoolean(false);
    /**
     * Starts true, so getReport shows the correct status before runCheck has run.
     */
    private final AtomicBoolean passed = new AtomicBoolean(true);

    public boolean checkLatestVersion() {
        String version = UpdateChecker2.getVersion();
        latestVersion.set(version);
        // A null result counts as up to date, the same rule runCheck applies.
        return version == null || isUpToDate(version);
    }

    @Override
    public boolean runCheck() {
        // The first call only starts the background fetch, so an early runCheck may see null and
        // pass; later calls see the fetched value.
        String version = getLatestVersion();
        boolean upToDate = version == null || isUpToDate(version);
        passed.set(upToDate);
        setStatus(passed.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        return passed.get();
    }

    @Override
    public String getName() {
        return "VersionCheckTask";
    }

    // compares only the major and minor parts of the versions
    private boolean isUpToDate(String latest) {
        // Both versions need at least two dot-separated numeric parts, otherwise parsing throws
        // ArrayIndexOutOfBoundsException or NumberFormatException. For example, local 2.5.1
        // against latest 2.6 has equal majors and 5 < 6, so it is not up to date.
        String[] splitLocal = StringUtils.split(currentVersion, '.');
        int localMajor = Integer.parseInt(splitLocal[0]);
        int localMinor = Integer.parseInt(splitLocal[1]);
        String[] splitLatest = StringUtils.split(latest, '.');
        int latestMajor = Integer.parseInt(splitLatest[0]);
        int latestMinor = Integer.parseInt(splitLatest[1]);
        return localMajor > latestMajor || (localMajor == latestMajor && localMinor >= latestMinor);
    }

    @Override
    public String getDescription() {
        return Messages2.getMessage("diagnostics.versioncheck.description");
    }

    @Override
    public String getDetails() {
        return Messages2.getMessage("diagnostics.versioncheck.submessage", currentVersion);
    }

    @Override
    public String getReport() {
        String correct = Messages2.getMessage("diagnostics.correct");
        String incorrect = Messages2.getMessage("diagnostics.versioncheck.incorrect");
        String link = "<a href='" + AppSettings.getLocalisedProductUrl() + "'>" + Messages2.getMessage("diagnostics.versioncheck.downloadlatestversion") + "</a>";
        String latest = getLatestVersion();
        if (latest == null) {
            // A null latest version, whether the fetch is still running or returned nothing, is
            // shown as Unknown in the newest-version row.
            latest = "Unknown";
        }

        return "<table>" +
                tableRow(Messages2.getMessage("diagnostics.status"), "<b>" + (passed.get() ? " " + correct : incorrect) + "</b>") +
                tableRow("", "") +
                tableRow(Messages2.getMessage("diagnostics.versioncheck.yourversion"), currentVersion) +
                tableRow(Messages2.getMessage("diagnostics.versioncheck.newestversion"), latest) +
                tableRow("", "") +
                tableRow("", Messages2.getMessage("diagnostics.versioncheck.advice")) +
                tableRow("", "") +
                tableRow("", link) +
                "</table>";
    }

    @Override
    public String getFailureMessage() {
        return Messages2.getMessage("diagnostics.versioncheck.incorrect");
    }

    // starts the background lookup on first call; returns null until it has finished
    public String getLatestVersion() {
        // getAndSet ensures that only one caller, even across threads, starts the fetch.
        if (!checked.getAndSet(true)) {
            fetchLatestVersionAsync();
        }
        return latestVersion.get();
    }

    private void fetchLatestVersionAsync() {
        // The lookup runs on its own single-thread executor with a named thread, and its result
        // reaches callers only through latestVersion.
        ExecutorService service = Executors.newSingleThreadExecutor(ThreadFactories.create("Version Check"));
        service.execute(new Runnable() {
            @Override
            public void run() {
                latestVersion.set(UpdateChecker2.getVersion());
            }
        });
    }
}
