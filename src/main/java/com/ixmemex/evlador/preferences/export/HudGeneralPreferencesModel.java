/*
 * Mutable holder for the general HUD preferences: on/off switches, weighting numbers, window-size
 * limits, sampling sizes and a display scaling string. Every field has an object type, so each
 * starts as null until its setter is called, and the setters accept null and store values without
 * checks. The Boolean getters mix the is and get prefixes, so code that finds properties by
 * accessor name sees the two forms differently.
 */
package com.ixmemex.evlador.preferences.export;

import com.ixmemex.evlador.preferences.HeroStatsPreference;

public class HudGeneralPreferencesModel {

    /**
     * The Boolean fields start null rather than false, so "never set" stays distinct from "off".
     */
    private Boolean hudEnabled;
    private HeroStatsPreference heroStatsPreference;
    private Boolean opponentsStatsForCurrentTableOnly;
    private Boolean enableWeighting;
    /**
     * Weighting numbers are stored as given; this class checks no range or relation between the
     * threshold and the factor.
     */
    private Integer weightingThreshold;
    /**
     * A Double wrapper, so it can hold null as well as any double value, including NaN.
     */
    private Double weightingFactor;
    private Boolean resizeHudPanels;
    private Boolean showMuckedCards;
    private Boolean showCommunityCards;
    private Boolean showTableStats;
    private Boolean hideHudOnSmallWindows;
    /**
     * A plain Integer with no bounds check; its link to hideHudOnSmallWindows is not enforced
     * here.
     */
    private Integer minimumWindowWidthForHud;
    private Boolean showNoStatsForSeatMessage;
    private Boolean hudShowsProbabilities;
    private Boolean showHudOnPokerStarsReplayer;
    private Boolean useDwmApi;
    /**
     * Kept as one unparsed String; any splitting or number parsing happens in the code that reads
     * it.
     */
    private String displayScalingValues;
    private Boolean keepHudOnTopWhenPartiallyVisible;
    /**
     * An Integer, so null means no maximum was set rather than a limit of zero.
     */
    private Integer maximumHeroHandsSamplingSize;
    /**
     * The ring-game and tournament flags are independent fields, and setting one leaves the other
     * unchanged.
     */
    private Boolean hudIgnoreTableSizeRingGameQueries;
    private Boolean hudIgnoreTableSizeTournamentQueries;

    public HeroStatsPreference getHeroStatsPreference() {
        return heroStatsPreference;
    }

    /**
     * Returns the wrapper, so unboxing an unset value into a boolean throws NullPointerException;
     * the same holds for every Boolean getter in this class.
     */
    public Boolean isHudEnabled() {
        return hudEnabled;
    }

    public void setHudEnabled(Boolean hudEnabled) {
        this.hudEnabled = hudEnabled;
    }

    public void setHeroStatsPreference(HeroStatsPreference heroStatsPreference) {
        this.heroStatsPreference = heroStatsPreference;
    }

    public Boolean isOpponentsStatsForCurrentTableOnly() {
        return opponentsStatsForCurrentTableOnly;
    }

    public void setOpponentsStatsForCurrentTableOnly(Boolean opponentsStatsForCurrentTableOnly) {
        this.opponentsStatsForCurrentTableOnly = opponentsStatsForCurrentTableOnly;
    }

    public Boolean isEnableWeighting() {
        return enableWeighting;
    }

    public void setEnableWeighting(Boolean enableWeighting) {
        this.enableWeighting = enableWeighting;
    }

    public Integer getWeightingThreshold() {
        return weightingThreshold;
    }

    public void setWeightingThreshold(Integer weightingThreshold) {
        this.weightingThreshold = weightingThreshold;
    }

    public Double getWeightingFactor() {
        return weightingFactor;
    }

    public void setWeightingFactor(Double weightingFactor) {
        this.weightingFactor = weightingFactor;
    }


    public Boolean isResizeHudPanels() {
        return resizeHudPanels;
    }

    public void setResizeHudPanels(Boolean resizeHudPanels) {
        this.resizeHudPanels = resizeHudPanels;
    }

    public Boolean isShowMuckedCards() {
        return showMuckedCards;
    }

    public void setShowMuckedCards(Boolean showMuckedCards) {
        this.showMuckedCards = showMuckedCards;
    }

    /**
     * Uses the get prefix where most other Boolean getters here use is; renaming it changes the
     * accessor name seen by any code that matches properties by name.
     */
    public Boolean getShowCommunityCards() {
        return showCommunityCards;
    }

    public void setShowCommunityCards(Boolean showCommunityCards) {
        this.showCommunityCards = showCommunityCards;
    }

    public Boolean isShowTableStats() {
        return showTableStats;
    }

    public void setShowTableStats(Boolean showTableStats) {
        this.showTableStats = showTableStats;
    }

    public Boolean isHideHudOnSmallWindows() {
        return hideHudOnSmallWindows;
    }

    public void setHideHudOnSmallWindows(Boolean hideHudOnSmallWindows) {
        this.hideHudOnSmallWindows = hideHudOnSmallWindows;
    }

    public Integer getMinimumWindowWidthForHud() {
        return minimumWindowWidthForHud;
    }

    public void setMinimumWindowWidthForHud(Integer minimumWindowWidthForHud) {
        this.minimumWindowWidthForHud = minimumWindowWidthForHud;
    }

    public Boolean isShowNoStatsForSeatMessage() {
        return showNoStatsForSeatMessage;
    }

    public void setShowNoStatsForSeatMessage(Boolean showNoStatsForSeatMessage) {
        this.showNoStatsForSeatMessage = showNoStatsForSeatMessage;
    }

    public Boolean isHudShowsProbabilities() {
        return hudShowsProbabilities;
    }

    public void setHudShowsProbabilities(Boolean hudShowsProbabilities) {
        this.hudShowsProbabilities = hudShowsProbabilities;
    }

    public Boolean isShowHudOnPokerStarsReplayer() {
        return showHudOnPokerStarsReplayer;
    }

    public void setShowHudOnPokerStarsReplayer(Boolean showHudOnPokerStarsReplayer) {
        this.showHudOnPokerStarsReplayer = showHudOnPokerStarsReplayer;
    }

    public Boolean isUseDwmApi() {
        return useDwmApi;
    }

    public void setUseDwmApi(Boolean useDwmApi) {
        this.useDwmApi = useDwmApi;
    }

    public String getDisplayScalingValues() {
        return displayScalingValues;
    }

    public void setDisplayScalingValues(String displayScalingValues) {
        this.displayScalingValues = displayScalingValues;
    }

    /**
     * Another get-prefixed Boolean accessor, like getShowCommunityCards.
     */
    public Boolean getKeepHudOnTopWhenPartiallyVisible() {
        return keepHudOnTopWhenPartiallyVisible;
    }

    public void setKeepHudOnTopWhenPartiallyVisible(Boolean keepHudOnTopWhenPartiallyVisible) {
        this.keepHudOnTopWhenPartiallyVisible = keepHudOnTopWhenPartiallyVisible;
    }

    public Integer getMaximumHeroHandsSamplingSize() {
        return maximumHeroHandsSamplingSize;
    }

    public void setMaximumHeroHandsSamplingSize(Integer maximumHeroHandsSamplingSize) {
        this.maximumHeroHandsSamplingSize = maximumHeroHandsSamplingSize;
    }

    /**
     * The tournament accessors come before the ring-game ones, the reverse of the field order; the
     * two pairs are otherwise alike.
     */
    public Boolean getHudIgnoreTableSizeTournamentQueries() {
        return hudIgnoreTableSizeTournamentQueries;
    }

    public void setHudIgnoreTableSizeTournamentQueries(Boolean hudIgnoreTableSizeTournamentQueries) {
        this.hudIgnoreTableSizeTournamentQueries = hudIgnoreTableSizeTournamentQueries;
    }

    public Boolean getHudIgnoreTableSizeRingGameQueries() {
        return hudIgnoreTableSizeRingGameQueries;
    }

    public void setHudIgnoreTableSizeRingGameQueries(Boolean hudIgnoreTableSizeRingGameQueries) {
        this.hudIgnoreTableSizeRingGameQueries = hudIgnoreTableSizeRingGameQueries;
    }


}
