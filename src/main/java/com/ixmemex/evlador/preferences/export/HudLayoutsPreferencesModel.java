/*
 * Holds the HUD layout section of an exported preferences set. It has shared display settings
 * (font, background colour, opacity and three on/off flags) plus two parallel groups, one for ring
 * games and one for tournaments. Each group is a list of HudLayoutModel entries and a String for
 * the active one. Every field is a plain property with a matching getter and setter, and no call
 * order is required. Fields use wrapper and object types, so each stays null until its setter
 * runs, which lets a reader tell an unset value apart from false or 0.
 */
package com.ixmemex.evlador.preferences.export;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

public class HudLayoutsPreferencesModel {
    private Font font;
    private Color backgroundColor;
    /**
     * Stored as given with no range enforced here, so any Integer is accepted, including null,
     * zero or a negative value.
     */
    private Integer opacity;
    private Boolean statisticLabels;
    private Boolean showPlayerNames;
    private Boolean showHandCount;
    /**
     * The active entries are free Strings, and nothing in this class checks that one matches an
     * entry in the corresponding list.
     */
    private String activeRingGameHudConfiguration;
    private String activeTournamentHudConfiguration;
    private List<HudLayoutModel> ringGameHudConfigurations;
    private List<HudLayoutModel> tournamentHudConfigurations;

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Integer getOpacity() {
        return opacity;
    }

    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
    }

    public Boolean getStatisticLabels() {
        return statisticLabels;
    }

    public void setStatisticLabels(Boolean statisticLabels) {
        this.statisticLabels = statisticLabels;
    }

    public Boolean getShowPlayerNames() {
        return showPlayerNames;
    }

    public void setShowPlayerNames(Boolean showPlayerNames) {
        this.showPlayerNames = showPlayerNames;
    }

    public Boolean getShowHandCount() {
        return showHandCount;
    }

    public void setShowHandCount(Boolean showHandCount) {
        this.showHandCount = showHandCount;
    }

    /**
     * The list getters and setters pass the same reference straight through, so changes made to a
     * returned list show up in this model without another setter call.
     */
    public List<HudLayoutModel> getRingGameHudConfigurations() {
        return ringGameHudConfigurations;
    }

    public void setRingGameHudConfigurations(List<HudLayoutModel> ringGameHudConfigurations) {
        this.ringGameHudConfigurations = ringGameHudConfigurations;
    }

    public List<HudLayoutModel> getTournamentHudConfigurations() {
        return tournamentHudConfigurations;
    }

    public void setTournamentHudConfigurations(List<HudLayoutModel> tournamentHudConfigurations) {
        this.tournamentHudConfigurations = tournamentHudConfigurations;
    }

    public String getActiveRingGameHudConfiguration() {
        return activeRingGameHudConfiguration;
    }

    public void setActiveRingGameHudConfiguration(String activeRingGameHudConfiguration) {
        this.activeRingGameHudConfiguration = activeRingGameHudConfiguration;
    }

    public String getActiveTournamentHudConfiguration() {
        return activeTournamentHudConfiguration;
    }

    public void setActiveTournamentHudConfiguration(String activeTournamentHudConfiguration) {
        this.activeTournamentHudConfiguration = activeTournamentHudConfiguration;
    }
}
