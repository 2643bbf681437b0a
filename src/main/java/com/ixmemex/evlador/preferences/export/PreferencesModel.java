/*
 * Forms the root of an exported preferences set: a productName and a version string, then seven
 * section models named general, hudGeneral, hudLayouts, hudColours, hudPlayerIcons, pokerRooms and
 * sharkScope. These seven names match the flags in SelectedImportCategories one for one, so each
 * flag lines up with one section here. Every field is an independent property that can be null,
 * and nothing in this class reads the sections or checks the version against anything.
 */
package com.ixmemex.evlador.preferences.export;

public class PreferencesModel {
    private String productName;
    /**
     * Kept as a free String; it is not parsed or compared here, so any format is accepted.
     */
    private String version;
    /**
     * Section objects are held by reference, so edits made through a returned section affect this
     * model directly.
     */
    private GeneralPreferencesModel general;
    private HudGeneralPreferencesModel hudGeneral;
    private HudLayoutsPreferencesModel hudLayouts;
    private HudColoursPreferencesModel hudColours;
    private HudPlayerIconsPreferencesModel hudPlayerIcons;
    private PokerRoomsPreferencesModel pokerRooms;
    private SharkScopePreferencesModel sharkScope;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public GeneralPreferencesModel getGeneral() {
        return general;
    }

    public void setGeneral(GeneralPreferencesModel general) {
        this.general = general;
    }

    public HudGeneralPreferencesModel getHudGeneral() {
        return hudGeneral;
    }

    public void setHudGeneral(HudGeneralPreferencesModel hudGeneral) {
        this.hudGeneral = hudGeneral;
    }

    public HudLayoutsPreferencesModel getHudLayouts() {
        return hudLayouts;
    }

    public void setHudLayouts(HudLayoutsPreferencesModel hudLayouts) {
        this.hudLayouts = hudLayouts;
    }

    public HudColoursPreferencesModel getHudColours() {
        return hudColours;
    }

    public void setHudColours(HudColoursPreferencesModel hudColours) {
        this.hudColours = hudColours;
    }

    public HudPlayerIconsPreferencesModel getHudPlayerIcons() {
        return hudPlayerIcons;
    }

    public void setHudPlayerIcons(HudPlayerIconsPreferencesModel hudPlayerIcons) {
        this.hudPlayerIcons = hudPlayerIcons;
    }

    public PokerRoomsPreferencesModel getPokerRooms() {
        return pokerRooms;
    }

    public void setPokerRooms(PokerRoomsPreferencesModel pokerRooms) {
        this.pokerRooms = pokerRooms;
    }

    public SharkScopePreferencesModel getSharkScope() {
        return sharkScope;
    }

    public void setSharkScope(SharkScopePreferencesModel sharkScope) {
        this.sharkScope = sharkScope;
    }
}
