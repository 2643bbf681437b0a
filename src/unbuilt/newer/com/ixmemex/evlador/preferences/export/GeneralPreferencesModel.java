/*
 * Carries the general preference values as a bean, with one getter and one setter per field and no
 * logic between them.
 */
package com.ixmemex.evlador.preferences.export;

import java.time.LocalDate;

public class GeneralPreferencesModel {

    /**
     * Every field uses a wrapper type, so each starts null, and a reader must tell an unset value
     * apart from false or zero.
     */
    private Boolean handTrackingEnabled;
    private Boolean autoDetectHandHistoryFolders;
    /**
     * LocalDate holds a calendar day with no time of day or zone.
     */
    private LocalDate ignoreBeforeDate;
    private String currencySymbol;
    /**
     * An Integer, so only whole amounts can be held here.
     */
    private Integer startingBankroll;
    private String language;
    private Integer playingDayStarts;
    private Boolean useSmartDates;
    private Boolean use24HourFormat;

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    /**
     * The is-prefixed getters return the Boolean wrapper and may return null, so unboxing the
     * result into a boolean throws NullPointerException when the field was never set.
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

    public void setUseSmartDates(Boolean useSmartDates) {
        this.useSmartDates = useSmartDates;
    }

    public Boolean isUse24HourFormat() {
        return use24HourFormat;
    }

    public void setUse24HourFormat(Boolean use24HourFormat) {
        this.use24HourFormat = use24HourFormat;
    }
}
