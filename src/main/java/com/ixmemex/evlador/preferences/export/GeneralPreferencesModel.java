/*
 * Mutable holder for general preference values, read and written only through its getters and
 * setters. Every field has an object type rather than a primitive, so each starts out null, and
 * null can stand for a value that was never set. There is no validation: any value passed to a
 * setter, including null, is stored as given.
 */
package com.ixmemex.evlador.preferences.export;

import com.ixmemex.evlador.preferences.StatusBarInfo;

import java.time.LocalDate;

public class GeneralPreferencesModel {

    private Boolean handTrackingEnabled;
    private Boolean autoDetectHandHistoryFolders;
    /**
     * Stored as a LocalDate, so it holds a calendar date with no time of day and no zone.
     */
    private LocalDate ignoreBeforeDate;
    private String currencySymbol;
    /**
     * An Integer rather than an int, so null stays distinct from a bankroll of zero.
     */
    private Integer startingBankroll;
    private String language;
    private Integer playingDayStarts;
    private Boolean useSmartDates;
    private Boolean use24HourFormat;
    /**
     * StatusBarInfo is held by reference; this class does not copy it.
     */
    private StatusBarInfo statusBarInfo;

    public String getCurrencySymbol() { return currencySymbol; }

    public void setCurrencySymbol(String currencySymbol) { this.currencySymbol = currencySymbol; }

    /**
     * Although named like a boolean accessor, this returns the Boolean wrapper; a caller that
     * unboxes it into a boolean throws NullPointerException when the value was never set.
     */
    public Boolean isHandTrackingEnabled() {
        return handTrackingEnabled;
    }

    public void setHandTrackingEnabled(Boolean handTrackingEnabled) {
        this.handTrackingEnabled = handTrackingEnabled;
    }

    public Boolean isAutoDetectHandHistoryFolders() {
        return autoDetectHandHistoryFolders;
    }

    public void setAutoDetectHandHistoryFolders(Boolean autoDetectHandHistoryFolders) {
        this.autoDetectHandHistoryFolders = autoDetectHandHistoryFolders;
    }

    public LocalDate getIgnoreBeforeDate() {
        return ignoreBeforeDate;
    }

    public void setIgnoreBeforeDate(LocalDate ignoreBeforeDate) {
        this.ignoreBeforeDate = ignoreBeforeDate;
    }

    public Integer getStartingBankroll() {
        return startingBankroll;
    }

    public void setStartingBankroll(Integer startingBankroll) {
        this.startingBankroll = startingBankroll;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getPlayingDayStarts() {
        return playingDayStarts;
    }

    public void setPlayingDayStarts(Integer playingDayStarts) {
        this.playingDayStarts = playingDayStarts;
    }

    public Boolean isUseSmartDates() {
        return useSmartDates;
    }

    public void setUseSmartDates(Boolean useSmartDates) { this.useSmartDates = useSmartDates; }

    public Boolean isUse24HourFormat() { return use24HourFormat; }

    public void setUse24HourFormat(Boolean use24HourFormat) { this.use24HourFormat = use24HourFormat; }

    public StatusBarInfo getStatusBarInfo() { return statusBarInfo; }

    public void setStatusBarInfo(StatusBarInfo statusBarInfo) { this.statusBarInfo = statusBarInfo; }

}
