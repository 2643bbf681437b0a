/*
 * Holds one parse error for upload: the file, the error text and the hand history, plus upload
 * state that callers advance with setUploaded and incrementUploadAttempts. The application name
 * and system description are filled in lazily from the application settings and the OS on first
 * read, unless the full constructor supplied them. Reports sort by filename in descending order
 * through compareTo.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.OsInfo;
import com.evlador.parser.model.PokerNetwork;

import org.joda.time.DateTime;

/**
 * Uses the raw Comparable, so compareTo accepts any Object and casts it.
 */
public class ErrorReport implements Comparable {

    private final String hash;
    private final PokerNetwork pokerNetwork;
    private String username;
    private String appName;
    private String systemInfo;
    private final String filename;
    private final String errorText;
    private final String handHistoryText;
    private DateTime uploaded;
    private int uploadAttempts = 0;

    /**
     * For a new report: appName and systemInfo stay null so that their getters fill them on first
     * use, nothing is uploaded yet, and attempts start at zero.
     */
    public ErrorReport(String hash, PokerNetwork pokerNetwork, String filename, String errorText, String handHistoryText) {
        this.hash = hash;
        this.pokerNetwork = pokerNetwork;
        this.filename = filename;
        this.errorText = errorText;
        this.handHistoryText = handHistoryText;
        this.uploaded = null;
        this.uploadAttempts = 0;
    }

    /**
     * Restores a stored report with its saved application name, system info, upload time and
     * attempt count.
     */
    public ErrorReport(String hash, PokerNetwork pokerNetwork, String filename, String appName, String systemInfo, String errorText, String handHistoryText, DateTime uploaded, int uploadAttempts) {
        this.hash = hash;
        this.pokerNetwork = pokerNetwork;
        this.filename = filename;
        this.appName = appName;
        this.systemInfo = systemInfo;
        this.errorText = errorText;
        this.handHistoryText = handHistoryText;
        this.uploaded = uploaded;
        this.uploadAttempts = uploadAttempts;
    }

    /*
     * Comparable implementation - reverse order of filename
     */
    public int compareByFilename(final ErrorReport o) {
        // The operands are swapped to reverse the order: comparing filename "a" with "b" gives
        // "b".compareTo("a") > 0, so "b" sorts first.
        return o.getFilename().compareTo(getFilename());
    }

    public String getHash() {
        return hash;
    }

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
    }

    public String getFilename() {
        return filename;
    }

    public String getAppName() {
        // The current application name and version are cached on first read, so a report restored
        // with a saved name keeps it.
        if (appName == null) {
            appName = AppSettings.APP_NAME_WITH_VERSION;
        }
        return appName;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getHandHistoryText() {
        return handHistoryText;
    }

    public DateTime getUploaded() {
        return uploaded;
    }

    /**
     * A null value means the report has not been uploaded yet.
     */
    public void setUploaded(DateTime uploaded) {
        this.uploaded = uploaded;
    }

    public int getUploadAttempts() {
        return uploadAttempts;
    }

    /**
     * Counts failed or pending upload tries; nothing here resets or caps the value.
     */
    public void incrementUploadAttempts() {
        this.uploadAttempts++;
    }

    public String getUsername() {
        // Computed on every call from the license manager rather than from the username field.
        return LicenseManager.describeUser();
    }

    public String getSystemInfo() {
        // Filled once from the OS description and then reused, so toString shows null for
        // systemInfo until this getter has run.
        if (systemInfo == null) {
            systemInfo = OsInfo.describe();
        }
        return systemInfo;
    }

    @Override
    public String toString() {
        return "ErrorReportVO{" +
                "hash=" + hash +
                ", pokerNetwork=" + pokerNetwork +
                ", username='" + username + '\'' +
                ", systemInfo='" + systemInfo + '\'' +
                ", filename='" + filename + '\'' +
                ", errorText='" + errorText + '\'' +
                ", handHistoryText='" + handHistoryText + '\'' +
                ", uploaded=" + uploaded +
                ", uploadAttempts=" + uploadAttempts +
                '}';
    }

    @Override
    public int compareTo(Object o) {
        // Passing an object that is not an ErrorReport throws ClassCastException.
        return compareByFilename((ErrorReport) o);
    }
}
