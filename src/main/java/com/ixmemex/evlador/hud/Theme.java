/*
 * Lists HUD themes with a display text. HudLayout builds its layout file paths from getText, and
 * CLASSIC and PS_CLASSIC share the text "Classic", so both resolve to the same layout folder.
 */
package com.ixmemex.evlador.hud;

public enum Theme {

    RACETRACK("Racetrack"),
    CLASSIC("Classic"),
    PS_CLASSIC("Classic"),
    BLACK("Black"),
    NOIMAGES("No Images"),
    SLICK("Slick"),
    NOVA("Nova"),
    MERCURY("Mercury"),
    SHINY("Shiny"),
    MARINE("Marine"),
    STARS("Stars"),
    ORDINARY("Hyper-Simple"),
    SALOON("Saloon"),
    TECHNO("Techno"),
    AZURE("Azure"),
    RENAISSANCE("Renaissance"),
    DEFAULT("Default");

    private final String text;

    Theme(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

}
