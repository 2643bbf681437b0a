/*
 * Checks whether the usable space in the user's home location exceeds 1 MiB and reports the
 * reading as a diagnostic. runCheck stores the byte count and the pass flag in atomics, and the
 * sub-message and HTML details read those values afterwards. Until a reading succeeds they show
 * zero bytes and the initial true flag.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.util.NumberFormats;
import com.ixmemex.evlador.util.SystemInfo;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.logger.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import static com.ixmemex.evlador.util.AppSettings.APP_NAME;
import org.jetbrains.annotations.NotNull;

public class DiskSpaceCheckTask extends DiagnosticTask {

    /**
     * 0x100000 is 1,048,576 bytes, and the free space must be strictly greater than this to pass.
     */
    private static final long MIN_FREE_BYTES = 0x100000;

    /**
     * Starts true and changes only on a successful reading, so after a failed reading it keeps the
     * previous result.
     */
    private final AtomicBoolean sufficientSpace = new AtomicBoolean(true);

    private final AtomicLong freeSpace = new AtomicLong();

    @Override
    public boolean runCheck() {
        try {
            long homeUsableSpace = SystemInfo.getHomeUsableSpace();
            freeSpace.set(homeUsableSpace);
            sufficientSpace.set(homeUsableSpace > MIN_FREE_BYTES);
            setStatus(sufficientSpace.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        } catch (Exception e) {
            Log.error("Cannot get available disk space", e);
            setStatus(DiagnosticStatus.UNSURE);
        }
        return getStatus().equals(DiagnosticStatus.PASSED);
    }

    @Override
    public String getName() {
        return "DiskSpaceCheckTask";
    }

    @Override
    public String getDescription() {
        return Messages2.getMessage("diagnostics.diskspacecheck.description");
    }

    @Override
    public String getSubMessage() {
        // Divides the byte count by 1,073,741,824. For example, 3,221,225,472 bytes becomes 3.0.
        return Messages2.getMessage("diagnostics.diskspacecheck.submessage", formatGigabytes(freeSpace.get() / 1073741824.0));
    }

    @NotNull
    private String formatGigabytes(double gigabytes) {
        return NumberFormats.dashIntegerFormat().format(gigabytes) + " GB";
    }

    @Override
    public String getDetailsHtml() {
        String correct = Messages2.getMessage("diagnostics.correct");
        String incorrect = Messages2.getMessage("diagnostics.diskspacecheck.incorrect");

        // The status row below is chosen from sufficientSpace rather than from the current status,
        // and the required row always shows formatGigabytes(1).
        String buildVersion = formatGigabytes(freeSpace.get() / 1073741824.0);
        String javaVersion = formatGigabytes(1);

        return "<table>" +
                tableRow(Messages2.getMessage("diagnostics.status") , "<b>" + (sufficientSpace.get() ? " " + correct : incorrect) + "</b>") +
                tableRow("", "") +
                tableRow(Messages2.getMessage("diagnostics.diskspacecheck.freediskspace"), buildVersion) +
                tableRow(Messages2.getMessage("diagnostics.diskspacecheck.requireddiskspace"), javaVersion) +
                tableRow("", "") +
                tableRow("", Messages2.getMessage("diagnostics.diskspacecheck.advice", APP_NAME)) +
                "</table>";
    }

    @Override
    public String getFailureMessage() {
        return Messages2.getMessage("diagnostics.diskspacecheck.incorrect");
    }
}
