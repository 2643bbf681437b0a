/*
 * Status of a player's SharkScope lookup, each with a translated description and an optional icon
 * file. Descriptions are looked up once, when the enum initializes. Icons load on the first
 * getIcon call and are then cached in the constant.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;

import javax.swing.Icon;

public enum SharkScopePlayerStatus {

    NOT_FOUND_OR_OPTED_OUT(Messages2.getMessage("sharkscope.playerstatus.notfoundoroptedout"), "ss_not_found.png"),
    NOT_AVAILABLE(Messages2.getMessage("sharkscope.playerstatus.notavailable"), "ss_not_available.png"),
    MINIMUM_HANDS_NOT_REACHED(Messages2.getMessage("sharkscope.playerstatus.toofewhands"), "ss_not_available.png"),
    MANUAL_ON_DEMAND_SEARCH_ONLY(Messages2.getMessage("sharkscope.on-demand.search.only"), "ss_not_available.png"),
    NOT_OPTED_IN(Messages2.getMessage("sharkscope.playerstatus.notoptedin"), "ss_not_opted_in.png"),
    NOT_SUPPORTED(Messages2.getMessage("sharkscope.playerstatus.notsupported"), "ss_not_supported.png"),
    /**
     * No icon name, so getIcon returns null for this status.
     */
    SHARKSCOPE_ERROR(Messages2.getMessage("sharkscope.playerstatus.error"), null),
    FOUND(Messages2.getMessage("sharkscope.playerstatus.found"), "ss_found.png"),
    LOADING(Messages2.getMessage("sharkscope.playerstatus.loading"), "ss_fetching.png"),
    DAILY_QUOTA_EXCEEDED(Messages2.getMessage("sharkscope.playerstatus.dailyquotaexceeded"), "ss_quota_warning.png");

    private final String description;
    /**
     * Mutable cache inside an enum constant, shared by every user of that constant.
     */
    private Icon icon = null;
    private final String iconName;

    SharkScopePlayerStatus(String description, String iconName) {
        this.description = description;
        this.iconName = iconName;
    }

    public Icon getIcon() {
        // If loadIcon returns null the cache stays empty, so the next call tries to load again.
        if (icon == null && iconName != null) {
            icon = Images.loadIcon(iconName);
        }
        return icon;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Returning the description lets components that render toString, such as lists and combo
        // boxes, show the translated text directly.
        return description;
    }

}
