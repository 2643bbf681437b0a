/*
 * Builds the HUD's recent-hands popup: showRecentHandsMenu adds a header and, when RecentHands
 * holds hands, one scrollable row per hand from createHandRow. Each row has a star toggle that
 * writes back into RecentHands, the hero's hole cards and the board drawn as rounded CardLabel
 * tiles, and the hero's take as Money colored by its sign. The card helpers take a card's rank
 * from the first character of its toString and its suit from the last. highlightColor is shared
 * with HoverPanel, which paints it over a hovered row.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.cards.ThemeStyles;
import com.ixmemex.evlador.model.CurrencyType;
import com.ixmemex.evlador.model.Money;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Hand;
import com.evlador.parser.summary.HandSummary;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

final class CardHudPopups {

    private static final Color backgroundColor = new Color(24, 24, 22);
    /**
     * Mostly transparent white (alpha 18 of 255) that HoverPanel lays over a row while the pointer
     * is on it; package-private for that reason.
     */
    static final Color highlightColor = new Color(255, 255, 255, 18);
    /**
     * Colors for a positive take, a negative take and a starred hand; a zero take uses
     * HudColors.mutedColor instead.
     */
    private static final Color positiveColor = new Color(0x4ADE80);
    private static final Color negativeColor = new Color(0xF87171);
    private static final Color starColor = new Color(0xFBBF24);

    private CardHudPopups() {
    }

    /**
     * Uses the look and feel's label font resized to 12 points, or a plain 12-point sans-serif
     * font when UIManager has no Label.font entry.
     */
    private static Font defaultFont() {
        Font fontFromUI = UIManager.getFont("Label.font");
        return fontFromUI != null ? fontFromUI.deriveFont(12f) : new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    }

    /**
     * Builds a new popup on every call, so the hand list and star states reflect RecentHands at
     * the moment of the call.
     */
    static void showRecentHandsMenu(RecentHands recentHands, JComponent invoker) {
        JPopupMenu popup = new JPopupMenu();
        popup.setBorder(BorderFactory.createLineBorder(HudColors.gridColor));
        popup.setBackground(backgroundColor);

        JPanel body = new JPanel();
        body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
        body.setBackground(backgroundColor);
        body.setBorder(BorderFactory.createEmptyBorder(10, 12, 10, 12));

        JLabel header = new JLabel(Translations.get("hud.recenthandsstarforlaterreview"));
        header.setFont(defaultFont().deriveFont(Font.BOLD, 13f));
        header.setForeground(HudColors.lightColor);
        header.setAlignmentX(Component.LEFT_ALIGNMENT);
        header.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
        body.add(header);

        // With no hands, only a muted placeholder follows the header and no scroll pane is
        // created.
        if (recentHands.count() == 0) {
            JLabel empty = new JLabel(Translations.get("hud.nohandsyet"));
            empty.setFont(defaultFont());
            empty.setForeground(HudColors.mutedColor);
            empty.setAlignmentX(Component.LEFT_ALIGNMENT);
            body.add(empty);
        } else {
            JPanel list = new JPanel();
            list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
            list.setBackground(backgroundColor);

            for (HandSummary summary : recentHands.getHands()) {
                list.add(createHandRow(recentHands, summary));
            }

            JScrollPane scroll = new JScrollPane(list);
            scroll.setBorder(BorderFactory.createEmptyBorder());
            scroll.getViewport().setBackground(backgroundColor);
            scroll.setAlignmentX(Component.LEFT_ALIGNMENT);
            // Height fits up to six 34-pixel rows plus 4 pixels; three hands give 3 * 34 + 4 =
            // 106. The 34 matches the row height cap set in createHandRow.
            scroll.setPreferredSize(new Dimension(360, Math.min(6, recentHands.count()) * 34 + 4));
            body.add(scroll);
        }

        popup.add(body);
        // The popup is shown only while the invoker is on screen; otherwise it is built and then
        // dropped.
        if (invoker.isDisplayable() && invoker.isShowing()) {
            popup.show(invoker, 0, invoker.getHeight());
        }
    }

    private static JComponent createHandRow(RecentHands recentHands, HandSummary summary) {
        Hand hand = summary.getHand();
        JPanel row = new HoverPanel(new FlowLayout(FlowLayout.LEFT, 6, 4));
        row.setBackground(backgroundColor);
        row.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel star = new JLabel();
        star.setFont(defaultFont().deriveFont(15f));
        star.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        star.setToolTipText(Translations.get("hud.recenthandsstarforlaterreview"));
        // Re-reads the flag from RecentHands instead of caching it, so the glyph always matches
        // the stored state: a filled star in starColor when starred, an outline star in muted
        // color otherwise.
        Runnable refreshStar = () -> {
            boolean starred = recentHands.isStarred(summary);
            star.setText(starred ? "\u2605" : "\u2606");
            star.setForeground(starred ? starColor : HudColors.mutedColor);
        };
        refreshStar.run();
        star.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Toggles the stored flag, which also notifies the RecentHands star listener, then
                // redraws the glyph from the new state.
                recentHands.setStarred(summary, !recentHands.isStarred(summary));
                refreshStar.run();
            }
        });
        row.add(star);

        row.add(createCardsPanel(hand.getHeroHoleCards()));
        row.add(new JLabel(" "));
        row.add(createCardsPanel(hand.getBoard()));

        // The currency is chosen in order: tournament hands use tournament chips, otherwise
        // play-money hands use play money, otherwise real currency.
        Money money = Money.of(summary.getTakeForPlayer(hand.getHero()),
                hand.isTournament() ? CurrencyType.TOURNAMENT_CHIPS
                        : hand.isPlayMoney() ? CurrencyType.PLAY_MONEY
                                : CurrencyType.REAL_CURRENCY);
        JLabel amount = new JLabel(formatAmount(money));
        amount.setFont(defaultFont().deriveFont(Font.BOLD));
        int sign = amountSign(money);
        amount.setForeground(sign > 0 ? positiveColor : sign < 0 ? negativeColor : HudColors.mutedColor);
        row.add(amount);

        // Caps the row height at 34 so that BoxLayout does not stretch rows to fill the scroll
        // pane; the width can still grow.
        row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 34));
        return row;
    }

    /**
     * A null or empty array shows a single muted dash. Null entries in a non-empty array are
     * skipped, so an array holding only nulls gives an empty panel.
     */
    private static JComponent createCardsPanel(Card[] cards) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        panel.setOpaque(false);
        if (cards == null || cards.length == 0) {
            JLabel dashes = new JLabel("\u2014");
            dashes.setForeground(HudColors.mutedColor);
            panel.add(dashes);
            return panel;
        }
        for (Card card : cards) {
            if (card != null) {
                panel.add(new CardLabel(card));
            }
        }
        return panel;
    }

    /**
     * 'T' becomes "10", and h, d and s in either case map to their suit glyphs; any other suit
     * character gets the club glyph. A card printing as "Th" yields "10" followed by the heart
     * glyph. An empty toString throws StringIndexOutOfBoundsException.
     */
    static String cardToString(Card card) {
        String raw = card.toString();
        char rank = raw.charAt(0);
        char suit = raw.charAt(raw.length() - 1);
        String suitGlyph;
        switch (Character.toLowerCase(suit)) {
            case 'h': suitGlyph = "\u2665"; break;
            case 'd': suitGlyph = "\u2666"; break;
            case 's': suitGlyph = "\u2660"; break;
            default: suitGlyph = "\u2663"; break;
        }
        String rankGlyph = rank == 'T' ? "10" : String.valueOf(rank);
        return rankGlyph + suitGlyph;
    }

    static boolean isRedSuit(Card card) {
        String raw = card.toString();
        char suit = Character.toLowerCase(raw.charAt(raw.length() - 1));
        return suit == 'h' || suit == 'd';
    }

    /**
     * Only positive amounts get an explicit plus sign; zero and negative amounts keep the currency
     * type's own formatting.
     */
    static String formatAmount(Money money) {
        String formatted = money.getCurrencyType().format(money.getAmount());
        return money.getAmount() > 0 ? "+" + formatted : formatted;
    }

    static int amountSign(Money money) {
        return Long.signum(money.getAmount());
    }

    /**
     * Paints one card as a rounded tile, with its text centered in the suit color taken from its
     * own theme palette.
     */
    private static final class CardLabel extends JComponent {

        private final String text;
        private final Color suitColor;
        private final ThemeStyles.CardPalette suitPalette = ThemeStyles.create(true);

        CardLabel(Card card) {
            this.text = cardToString(card);
            String raw = card.toString();
            char suit = raw.charAt(raw.length() - 1);
            switch (Character.toLowerCase(suit)) {
                case 'h':
                    this.suitColor = suitPalette.heartColor();
                    break;
                case 'd':
                    this.suitColor = suitPalette.diamondColor();
                    break;
                case 'c':
                    this.suitColor = suitPalette.clubColor();
                    break;
                default:
                    this.suitColor = suitPalette.spadeColor();
                    break;
            }
            setFont(defaultFont().deriveFont(Font.BOLD, 11f));
            // Width is 28 when the text is longer than two characters, as for a ten ("10" plus the
            // glyph), and 22 otherwise; height is always 24.
            setPreferredSize(new Dimension(text.length() > 2 ? 28 : 22, 24));
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Paints on a copy of the Graphics so that the hints and colors set here do not carry
            // over to other painting; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setColor(suitPalette.backgroundColor());
            g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
            g2.setColor(suitPalette.borderColor());
            g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
            g2.setColor(suitColor);
            g2.setFont(getFont());
            FontMetrics fm = g2.getFontMetrics();
            // Centers the text: x splits the spare width evenly, and y centers the line height and
            // then adds the ascent, because drawString takes the baseline. For example, height 24,
            // line height 14 and ascent 11 give y = 5 + 11 = 16.
            int x = (getWidth() - fm.stringWidth(text)) / 2;
            int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
            g2.drawString(text, x, y);
            g2.dispose();
        }
    }
}
