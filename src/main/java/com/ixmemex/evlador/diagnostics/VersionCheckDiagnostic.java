/*
 * Runs a diagnostic that compares this build's version with the latest one reported by AppUpdater,
 * and renders the result as an HTML table. The latest version is fetched once, in the background,
 * on the first getLatestVersion call. It is kept in an atomic reference that checkLatestVersion
 * can also fill synchronously. run and getDetails read that reference, and passed carries run's
 * verdict into getDetails. A latest version that is still unknown (null) counts as passing.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.update.AppUpdater;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.ThreadFactories;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public class VersionCheckDiagnostic extends DiagnosticTask {

    private final String currentVersion = AppConstants.VERSION;
    private final AtomicReference<String> latestVersion = new AtomicReference<String>(null);
    private final AtomicBoolean fetchStarted = new AtomicBoolean(false);
    private final AtomicBoolean passed = new AtomicBoolean(true);

    /**
     * Fetches on the calling thread and stores the result, so later getLatestVersion calls see it
     * even before the background fetch finishes. Unlike run, it leaves the status and passed
     * untouched.
     */
    public boolean checkLatestVersion() {
        String validateResult = AppUpdater.getLatestVersion();
        latestVersion.set(validateResult);
        return validateResult == null || isCurrentAtLeast(validateResult);
    }


    @Override
    public boolean run() {
        // On the first call this only starts the fetch and returns what is already stored. That
        // value is null unless checkLatestVersion ran, in which case that first run passes.
        String version = getLatestVersion();
        passed.set(version == null || isCurrentAtLeast(version));

        setStatus(passed.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        return passed.get();
    }

    @Override
    public String getName() {
        return "VersionCheckTask";
    }


    /** Compares the first two dot-separated numbers of the current and the given version. */
    private boolean isCurrentAtLeast(String latest) {
        // Both strings need at least two numeric dot-separated parts, otherwise Integer.parseInt
        // or the array index throws. Parts after the second are ignored.
        String[] currentParts = StringUtils.split(currentVersion, '.');
        int currentSemester = Integer.parseInt(currentParts[0]);
        int currentYear = Integer.parseInt(currentParts[1]);

        String[] latestParts = StringUtils.split(latest, '.');
        int latestSemester = Integer.parseInt(latestParts[0]);
        int latestYear = Integer.parseInt(latestParts[1]);

        // Example: current 3.2 against latest 3.4 gives 3 == 3 and 2 < 4, so false. Against latest
        // 2.9 it gives 3 > 2, so true.
        return (currentSemester > latestSemester) ||
                (currentSemester == latestSemester && currentYear >= latestYear);
    }

    @Override
    public String getDescription() {
        return Translations.get("diagnostics.versioncheck.description");
    }

    @Override
    public String getSubMessage() {
        return Translations.get("diagnostics.versioncheck.submessage", currentVersion);
    }

    @Override
    public String getDetails() {
        String correctString = Translations.get("diagnostics.correct");
        String details = Translations.get("diagnostics.versioncheck.incorrect");

        String buyLink = Translations.get("diagnostics.versioncheck.downloadlatestversion");
        buyLink = "<a href='" + AppConstants.getDownloadUrl() + "'>" + buyLink + "</a>";

        // This local shadows the field. It shows Unknown until the background fetch has delivered
        // a value.
        String latestVersion = getLatestVersion();
        if (latestVersion == null) {
            latestVersion = "Unknown";
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append("<table>");
        // The status cell reflects the last run. passed starts true, so before any run it reads as
        // correct.
        buffer.append(tableRow(Translations.get("diagnostics.status"), "<b>" + (passed.get() ? " " + correctString : details) + "</b>"));
        buffer.append(tableRow("", ""));
        buffer.append(tableRow(Translations.get("diagnostics.versioncheck.yourversion"), currentVersion));
        buffer.append(tableRow(Translations.get("diagnostics.versioncheck.newestversion"), latestVersion));
        buffer.append(tableRow("", ""));
        buffer.append(tableRow("", Translations.get("diagnostics.versioncheck.advice")));
        buffer.append(tableRow("", ""));
        buffer.append(tableRow("", buyLink));
        buffer.append("</table>");
        return buffer.toString();
    }

    @Override
    public String getFailureMessage() {
        return Translations.get("diagnostics.versioncheck.incorrect");
    }

    public String getLatestVersion() {
        // getAndSet lets exactly one caller start the fetch, even when several threads race here.
        if (!fetchStarted.getAndSet(true)) {
            fetchLatestVersionAsync();
        }
        return latestVersion.get();
    }

    private void fetchLatestVersionAsync() {
        ExecutorService executor;
        executor = Executors.newSingleThreadExecutor(ThreadFactories.named("Version Check"));
        // Each fetch gets its own single-thread executor. The task writes straight into
        // latestVersion, so readers see the value only once it lands.
        executor.execute(() -> latestVersion.set(AppUpdater.getLatestVersion()));
    }
}
