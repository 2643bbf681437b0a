/*
 * Holds the sharkScope section of PreferencesModel: an enabled flag, email and hashedPassword
 * strings, four Integer settings, a zoom flag, a heroNameMode string and a list of
 * SharkScopeFilterModel entries. The fields are wrapper types, so each reads null until set, and
 * nothing here validates ranges or formats.
 */
package com.ixmemex.evlador.preferences.export;

import java.util.List;

public class SharkScopePreferencesModel {
    private Boolean enabled;
    private String email;
    /**
     * No hashing or encoding happens in this class; the string is stored and returned exactly as
     * passed.
     */
    private String hashedPassword;
    private Integer cacheExpiryHours;
    private Integer minimumHands;
    private Integer searchMode;
    private Integer cacheHeroStats;
    private Boolean zoom;
    private String heroNameMode;
    private List<SharkScopeFilterModel> filters;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHashedPassword() {
        return hashedPassword;
    }

    public void setHashedPassword(String hashedPassword) {
        this.hashedPassword = hashedPassword;
    }

    public Integer getCacheExpiryHours() {
        return cacheExpiryHours;
    }

    public void setCacheExpiryHours(Integer cacheExpiryHours) {
        this.cacheExpiryHours = cacheExpiryHours;
    }

    public Integer getMinimumHands() {
        return minimumHands;
    }

    public void setMinimumHands(Integer minimumHands) {
        this.minimumHands = minimumHands;
    }

    public Integer getSearchMode() {
        return searchMode;
    }

    /**
     * Unlike the other setters this one takes a primitive int, which autoboxes into the Integer
     * field. Passing a null Integer throws NullPointerException during unboxing, and once set the
     * field cannot return to null through this setter. getSearchMode still returns null before the
     * first call.
     */
    public void setSearchMode(int mode) {
        this.searchMode = mode;
    }

    public Integer getCacheHeroStats() {
        return cacheHeroStats;
    }

    public void setCacheHeroStats(Integer cacheHeroStats) {
        this.cacheHeroStats = cacheHeroStats;
    }

    public Boolean getZoom() {
        return zoom;
    }

    public void setZoom(Boolean zoom) {
        this.zoom = zoom;
    }

    public List<SharkScopeFilterModel> getFilters() {
        return filters;
    }

    public void setFilters(List<SharkScopeFilterModel> filters) {
        this.filters = filters;
    }

    public String getHeroNameMode() {
        return heroNameMode;
    }

    public void setHeroNameMode(String heroNameMode) {
        this.heroNameMode = heroNameMode;
    }
}
