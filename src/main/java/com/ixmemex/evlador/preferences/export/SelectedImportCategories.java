/*
 * Records which of the seven sections of PreferencesModel are chosen, with one boolean per section
 * under the same name. The fields are primitives, so every flag starts false and a new instance
 * selects nothing until setters are called with true. Unlike the model classes, no flag here can
 * be null.
 */
package com.ixmemex.evlador.preferences.export;

public class SelectedImportCategories {
    /**
     * Getters use the is prefix because the fields are primitive booleans, following the JavaBeans
     * naming for boolean properties.
     */
    private boolean general;
    private boolean hudGeneral;
    private boolean hudLayouts;
    private boolean hudColours;
    private boolean hudPlayerIcons;
    private boolean pokerRooms;
    private boolean sharkScope;

    public boolean isGeneral() {
        return general;
    }

    public void setGeneral(boolean general) {
        this.general = general;
    }

    public boolean isHudGeneral() {
        return hudGeneral;
    }

    public void setHudGeneral(boolean hudGeneral) {
        this.hudGeneral = hudGeneral;
    }

    public boolean isHudLayouts() {
        return hudLayouts;
    }

    public void setHudLayouts(boolean hudLayouts) {
        this.hudLayouts = hudLayouts;
    }

    public boolean isHudColours() {
        return hudColours;
    }

    public void setHudColours(boolean hudColours) {
        this.hudColours = hudColours;
    }

    public boolean isHudPlayerIcons() {
        return hudPlayerIcons;
    }

    public void setHudPlayerIcons(boolean hudPlayerIcons) {
        this.hudPlayerIcons = hudPlayerIcons;
    }

    public boolean isPokerRooms() {
        return pokerRooms;
    }

    public void setPokerRooms(boolean pokerRooms) {
        this.pokerRooms = pokerRooms;
    }

    public boolean isSharkScope() {
        return sharkScope;
    }

    public void setSharkScope(boolean sharkScope) {
        this.sharkScope = sharkScope;
    }
}
