/*
 * Each of the four suits has a one-character code, two render colours chosen by selection state,
 * and a Unicode symbol. The static block fills a two-way map from suit to code once, at class
 * load, and valueOf(char) reads the inverse of that map to turn a code back into a suit.
 */
package com.evlador.parser.model;

import com.google.common.collect.BiMap;
import com.google.common.collect.EnumHashBiMap;

public enum Suit {

    CLUBS('c', "green", "#90EE90", '\u2663'),       // Light Green
    DIAMONDS('d', "blue", "#B0C4FF", '\u2666'),     // Light Blue
    HEARTS('h', "red", "#FFA07A", '\u2665'),        // Light Salmon
    SPADES('s', "black", "white", '\u2660')  ;

    private final char text;
    private final String unselectedRenderColor;
    private final String selectedRenderColor;
    private final char symbol;
    private static final BiMap<Suit, Character> textMap;

    static {
        textMap = EnumHashBiMap.create(Suit.class);
        for (Suit suit : Suit.values()){
            textMap.put(suit, suit.getText());
        }
    }
    private Suit(char text, String unselectedRenderColor, String selectedRenderColor, char symbol) {
        this.text = text;
        this.unselectedRenderColor = unselectedRenderColor;
        this.selectedRenderColor = selectedRenderColor;
        this.symbol = symbol;
    }

    public char getText() {
        return text;
    }
    
    @Override
    public String toString() {
        return String.valueOf(text);
    }

    /**
     * Lookup matches the exact character, so only 'c', 'd', 'h' and 's' resolve; any other
     * character, upper case included, gives null.
     */
    public static Suit valueOf(char suit) {
        return textMap.inverse().get(suit);
    }

    public String getRenderColor(boolean selected) {
        return selected ?  selectedRenderColor: unselectedRenderColor;
    }

    public String getSymbol() {
        return String.valueOf(symbol);
    }
}
