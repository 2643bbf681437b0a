/*
 * Produces card colours in two forms: as a palette record for Swing and as a CSS :root block of
 * custom properties for the web screens. The CSS always uses the four-colour palette. In night
 * view it swaps the spade colour for light grey and the card background for dark grey, and the
 * other entries are the same in both modes.
 */
package com.ixmemex.evlador.cards;

import com.ixmemex.evlador.ThemeManager;

import java.awt.Color;

/**
 * The colours cards are drawn in: the suit colours (two-colour or four-colour deck) and the card
 * face, for the Swing card popups and, as CSS, for the web screens' theme.
 */
public final class ThemeStyles {

    private static final Color RED = new Color(0xCC, 0x00, 0x00);
    private static final Color BLUE = new Color(0x00, 0x55, 0xCC);
    private static final Color GREEN = new Color(0x00, 0x88, 0x00);
    private static final Color BLACK = Color.BLACK;

    /** The colours of a card: one per suit, the face and its border. */
    public record CardPalette(Color heartColor, Color diamondColor, Color clubColor, Color spadeColor,
                              Color backgroundColor, Color borderColor) {
    }

    private ThemeStyles() {
    }

    /** The card palette; a four-colour deck draws diamonds blue and clubs green. */
    public static CardPalette create(boolean fourColour) {
        // Hearts, spades, face and border are the same for both decks. create(false) gives red
        // diamonds and black clubs, and create(true) gives blue diamonds and green clubs.
        return new CardPalette(RED, fourColour ? BLUE : RED, fourColour ? GREEN : BLACK, BLACK, Color.WHITE,
                Color.GRAY);
    }

    /** The card colours of the current theme as CSS custom properties, night view included. */
    public static String currentCss() {
        CardPalette palette = create(true);
        boolean night = ThemeManager.getInstance().isNightViewMode();
        // Starts and ends with a newline, so the block sits on its own lines when joined to other
        // CSS text.
        return "\n:root {"
                + " --card-hearts: " + css(palette.heartColor()) + ";"
                + " --card-diamonds: " + css(palette.diamondColor()) + ";"
                + " --card-clubs: " + css(palette.clubColor()) + ";"
                + " --card-spades: " + css(night ? Color.LIGHT_GRAY : palette.spadeColor()) + ";"
                + " --card-background: " + css(night ? Color.DARK_GRAY : palette.backgroundColor()) + ";"
                + " --card-border: " + css(palette.borderColor()) + "; }\n";
    }

    private static String css(Color color) {
        // Produces lowercase six-digit hex and drops alpha. For example, Color.GRAY (128,128,128)
        // becomes #808080.
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
