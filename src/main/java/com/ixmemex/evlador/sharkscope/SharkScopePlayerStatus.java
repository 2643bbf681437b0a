/*
 * Lists the lookup states a player can be in, each paired with a translated description and an
 * icon file name.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.translations.Translations;

public enum SharkScopePlayerStatus
{
    /**
     * Each Translations.get call runs once, when the enum class is initialized, so descriptions
     * stay in the language active at that moment.
     */
    NOT_FOUND_OR_OPTED_OUT(Translations.get("sharkscope.playerstatus.notfoundoroptedout"), "ss_not_found.png"),
    NOT_AVAILABLE(Translations.get("sharkscope.playerstatus.notavailable"), "ss_not_available.png"),
    MINIMUM_HANDS_NOT_REACHED(Translations.get("sharkscope.playerstatus.toofewhands"), "ss_not_available.png"),
    MANUAL_ON_DEMAND_SEARCH_ONLY(Translations.get("sharkscope.on-demand.search.only"), "ss_not_available.png"),
    NOT_OPTED_IN(Translations.get("sharkscope.playerstatus.notoptedin"), "ss_not_opted_in.png"),
    NOT_SUPPORTED(Translations.get("sharkscope.playerstatus.notsupported"), "ss_not_supported.png"),
    /**
     * This constant has a null icon name, so callers of getIconName must handle null. Three
     * constants share the not-available icon and two share the quota-warning icon.
     */
    SHARKSCOPE_ERROR(Translations.get("sharkscope.playerstatus.error"), null),
    FOUND(Translations.get("sharkscope.playerstatus.found"), "ss_found.png"),
    LOADING(Translations.get("sharkscope.playerstatus.loading"), "ss_fetching.png"),
    DAILY_QUOTA_EXCEEDED(Translations.get("sharkscope.playerstatus.dailyquotaexceeded"), "ss_quota_warning.png"),
    PASSWORD_REFUSED(Translations.get("sharkscope.block.password"), "ss_quota_warning.png");

    private final String description;
    private final String iconName;

    SharkScopePlayerStatus(final String description, final String iconName)
    {
        this.description = description;
        this.iconName = iconName;
    }

    public String getIconName()
    {
        return iconName;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Returning the description makes the translated text appear wherever a constant is converted
     * to a string or concatenated.
     */
    @Override
    public String toString()
    {
        return description;
    }
}
