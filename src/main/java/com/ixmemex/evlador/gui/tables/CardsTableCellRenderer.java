/*
 * Renders a table cell holding a Cards value as HTML, with each card shown as its rank followed by
 * a suit symbol in a monospaced font and a colour chosen by suit. getTableCellRendererComponent
 * turns the cell value into that HTML through formatCards and formatCard and hands it to the base
 * renderer as the text to show. SuitLookup picks the day or night palette once, when the renderer
 * is built, and finds a suit's style by the suit's text character. The brighter selected colour is
 * used only when the row is selected and its window is active.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.ThemeManager;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CardsTableCellRenderer extends BaseCellRenderer {

    /**
     * Returned for a null or empty card list, so the cell still gets HTML holding one non-breaking
     * space rather than an empty string.
     */
    public static final String EMPTY_HTML = "<html>&nbsp;";
    /**
     * Filled in formatCard with the colour string, the card's rank and the suit symbol, in that
     * order; rank and symbol are joined with no separator.
     */
    public static final String CELL_FORMAT = "<font face=monospaced color=%s>%s%s</font>";
    private final SuitLookup suits;

    public CardsTableCellRenderer() {
        // The palette is read from ThemeManager only here, so switching night view later does not
        // change a renderer that already exists.
        suits = new SuitLookup(ThemeManager.getInstance().isNightViewMode());
        setHorizontalTextPosition(SwingConstants.LEFT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null cell skips formatting and lets the base renderer handle the null value directly.
        if (value == null) {
            return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        }

        // The selected colours apply only while the table's window has focus; in an inactive
        // window a selected row keeps the unselected colours.
        boolean windowIsActive = SwingUtilities.getWindowAncestor(table).isActive();
        // Any non-null value is cast to Cards, so this renderer must only be installed on columns
        // whose values are Cards.
        String s = formatCards((Cards) value, isSelected, windowIsActive);
        return super.getTableCellRendererComponent(table, s, isSelected, hasFocus, row, column);
    }

    private String formatCards(Cards cards, boolean isSelected, boolean windowIsActive) {
        if ((cards == null) || (cards.getCards().length == 0)) {
            return EMPTY_HTML;
        }

        StringBuffer buf = new StringBuffer("<html>");
        Card[] ca = cards.getCards();
        for (int i = 0; i < ca.length; i++) {
            // Null entries are dropped, and the separator check below still uses the index in the
            // full array.
            if (ca[i] == null) continue;

            buf.append(formatCard(ca[i], isSelected, windowIsActive));
            // A single space goes between cards, e.g. two cards give "<html><font ...>..</font>
            // <font ...>..</font>".
            if (i < ca.length - 1) {
                buf.append(" ");
            }
        }

        return buf.toString();
    }

    private String formatCard(Card card, boolean isSelected, boolean windowIsActive) {
        // A suit text with no matching style makes findByText throw, and the exception leaves the
        // renderer uncaught.
        SuitStyle suitStyle = suits.findByText(card.suit().getText());
        // For example, rank A with suit text 'h' in day mode, unselected, gives a font tag with
        // color=#FF0000 wrapping "A" and the HEARTS symbol.
        return String.format(CELL_FORMAT, suitStyle.getRenderColor(isSelected && windowIsActive), card.rank(), suitStyle.getSymbol());
    }

    static interface SuitStyle {

        char getText();

        char getSymbol();

        String getRenderColor(boolean isSelected);
    }

    static class SuitLookup {

        private final SuitStyle[] suits;

        public SuitLookup(boolean isNightViewMode) {
            suits = isNightViewMode ? NightSuitRenderer.values() : DaySuitRenderer.values();
        }

        /**
         * A linear scan over the four styles of the chosen palette, matched on the suit's text
         * character.
         */
        public SuitStyle findByText(char suitText) {
            for (SuitStyle s : suits) {
                if (s.getText() == suitText) {
                    return s;
                }
            }
            throw new IllegalArgumentException("No suit for text: " + suitText);
        }
    }

    /**
     * The day and night palettes share the same text characters, symbols and selected colours and
     * differ only in their unselected colours.
     */
    public static enum DaySuitRenderer implements SuitStyle {

        CLUBS('c', "#008000", "#90EE90", '\u2663'),
        DIAMONDS('d', "#0000FF", "#B0C4FF", '\u2666'),
        HEARTS('h', "#FF0000", "#FFA07A", '\u2665'),
        SPADES('s', "#000000", "#FFFFFF", '\u2660');

        private final char text;
        private final String unselectedRenderColor;
        private final String selectedRenderColor;
        private final char symbol;

        private DaySuitRenderer(char text, String unselectedRenderColor, String selectedRenderColor, char symbol) {
            this.text = text;
            this.unselectedRenderColor = unselectedRenderColor;
            this.selectedRenderColor = selectedRenderColor;
            this.symbol = symbol;
        }

        @Override
        public char getSymbol() {
            return symbol;
        }

        @Override
        public char getText() {
            return text;
        }

        @Override
        public String getRenderColor(boolean isSelected) {
            return isSelected ? selectedRenderColor : unselectedRenderColor;
        }
    }

    Color heartColor = new Color(238, 116, 116);
    Color diamondColor = new Color(76, 123, 231);
    Color clubColor = new Color(64, 158, 64);
    Color spadeColor = new Color(182, 182, 182, 255);

    public static enum NightSuitRenderer implements SuitStyle {

        CLUBS('c', "#409E40", "#90EE90", '\u2663'),
        DIAMONDS('d', "#4C7BE7", "#B0C4FF", '\u2666'),
        HEARTS('h', "#EE7474", "#FFA07A", '\u2665'),
        SPADES('s', "#B6B6B6", "#FFFFFF", '\u2660');

        private final char text;
        private final String unselectedRenderColor;
        private final String selectedRenderColor;
        private final char symbol;

        private NightSuitRenderer(char text, String unselectedRenderColor, String selectedRenderColor, char symbol) {
            this.text = text;
            this.unselectedRenderColor = unselectedRenderColor;
            this.selectedRenderColor = selectedRenderColor;
            this.symbol = symbol;
        }

        @Override
        public char getText() {
            return text;
        }

        @Override
        public char getSymbol() {
            return symbol;
        }

        @Override
        public String getRenderColor(boolean isSelected) {
            return isSelected ? selectedRenderColor : unselectedRenderColor;
        }
    }
}
