/*
 * Holds one parse-error report whose hash, network, file name, error text and hand-history text
 * are fixed at construction, while upload time and attempt count change as uploads are tried.
 * Username and system info, when not supplied, are filled lazily from the application and the OS
 * on first read and then cached. Reports sort by file name in descending order.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.OsInfo;
import com.evlador.parser.model.PokerNetwork;

import org.joda.time.DateTime;

public class ErrorReportVO implements Comparable {

    private final String hash;
    private final PokerNetwork pokerNetwork;
    private String username;
    private String defaultUsername;
    private String systemInfo;
    private final String filename;
    private final String errorText;
    private final String handHistoryText;

    private DateTime uploaded;
    private int uploadAttempts = 0;

    /**
     * For a new report: not yet uploaded (null) and zero attempts; username and system info are
     * left null for lazy filling.
     */
    public ErrorReportVO(String hash, PokerNetwork pokerNetwork, String filename, String errorText, String handHistoryText) {
        this.hash = hash;
        this.pokerNetwork = pokerNetwork;
        this.filename = filename;
        this.errorText = errorText;
        this.handHistoryText = handHistoryText;
        this.uploaded = null;
        this.uploadAttempts = 0;
    }

    /**
     * Restores a stored report; the given username goes into defaultUsername, and a null username
     * or systemInfo is filled on first read.
     */
    public ErrorReportVO(String hash, PokerNetwork pokerNetwork, String filename, String username, String systemInfo, String errorText, String handHistoryText, DateTime uploaded, int uploadAttempts) {
        this.hash = hash;
        this.pokerNetwork = pokerNetwork;
        this.filename = filename;
        this.defaultUsername = username;
        this.systemInfo = systemInfo;
        this.errorText = errorText;
        this.handHistoryText = handHistoryText;
        this.uploaded = uploaded;
        this.uploadAttempts = uploadAttempts;
    }

    /**
     * Compares the other's file name against this one, reversing natural order so "b" sorts before
     * "a"; a null file name throws NullPointerException.
     */
    public int compareByFilename(ErrorReportVO o) {
        return o.getFilename().compareTo(this.getFilename());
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

    public String getUsername() {
        // Caches AppConstants.userName on the first call when none was given, so later changes to
        // that value do not affect this report.
        if (defaultUsername == null) {
            defaultUsername = AppConstants.userName;
        }
        return defaultUsername;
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

    public void setUploaded(DateTime uploaded) {
        this.uploaded = uploaded;
    }

    public int getUploadAttempts() {
        return uploadAttempts;
    }

    public void incrementUploadAttempts() {
        this.uploadAttempts++;
    }

    public String getClientVersion() {
        return LicenseManager.getDisplayName();
    }

    public String getSystemInfo() {
        // Computed once by OsInfo.describe and cached.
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
        // Accepts only ErrorReportVO; any other type throws ClassCastException.
        return compareByFilename((ErrorReportVO) o);
    }
}
