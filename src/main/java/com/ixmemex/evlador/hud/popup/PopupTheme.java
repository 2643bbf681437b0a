/*
 * Defines two fixed colour sets for the popup HUD, chosen by HudColors.isDark(). It also formats
 * the title and tooltip, which only the dark set enriches, and defines two Swing button subclasses
 * with custom rounded painting. Callers get a theme from current() and use its colorTransform,
 * formatTitle and buildTooltip. The tooltip is HTML built from translation keys and filled with
 * stat values, the net result and optional biggest-pot lines. Money arrives in hundredths and is
 * shown as chips for tournaments and in the preferred currency otherwise.
 */
package com.ixmemex.evlador.hud.popup;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.HudColors;
import com.ixmemex.evlador.model.BiggestPot;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicToggleButtonUI;

/**
 * Visual token set for the popup HUD. Active instance is selected from
 * {@link HudColors#isDark()}.
 */
final class PopupTheme {

    /** Theme used when the HUD is not dark. */
    static final PopupTheme PLAIN = new PopupTheme(
            false,
            ChartType.BACKGROUND,
            ChartType.BORDER,
            ChartType.TEXT,
            ChartType.MUTED_TEXT,
            ChartType.SELECTED_TEXT,
            ChartType.ACCENT);

    /** Neutral dark for the {@link HudColors#isDark()} gate. */
    static final PopupTheme DARK = new PopupTheme(
            true,
            new Color(0x212121),  // background
            new Color(0x212121),  // border
            new Color(0xf2f2ef),  // textColor
            new Color(0x8d8c86),  // mutedTextColor
            new Color(0xf2f2ef),  // selectedTextColor
            new Color(0xb8b7b0)); // accentColor

    /** Weaker secondary text. */
    static final Color SUBDUED_TEXT = new Color(0x343433);

    /** Label color of an unselected toggle button. */
    static final Color UNSELECTED_TEXT = new Color(0xd8d7d2);

    /** Overlay painted on a hovered toggle button. */
    static final Color HOVER_OVERLAY = new Color(255, 255, 255, 20);

    final boolean dark;
    final Color background;
    final Color border;
    final Color textColor;
    final Color mutedTextColor;
    final Color selectedTextColor;
    final Color accentColor;

    private PopupTheme(boolean dark, Color background, Color border, Color textColor, Color mutedTextColor, Color selectedTextColor, Color accentColor) {
        this.dark = dark;
        this.background = background;
        this.border = border;
        this.textColor = textColor;
        this.mutedTextColor = mutedTextColor;
        this.selectedTextColor = selectedTextColor;
        this.accentColor = accentColor;
    }

    /**
     * The dark flag is read on every call, so a later switch affects later callers. A caller that
     * already holds PLAIN or DARK keeps that instance.
     */
    static PopupTheme current() {
        return HudColors.isDark() ? DARK : PLAIN;
    }

    /** Component color transform: identity in light mode, the HudColors remapping in dark mode. */
    UnaryOperator<Color> colorTransform() {
        return dark ? HudColors::remapColor : UnaryOperator.identity();
    }

    /** Popup title; dark mode adds the hand count. */
    String formatTitle(String displayName, String trimmedStatus, int tableSize, long handsPlayed) {
        // Dark example: "Name · status · 6-max · " followed by the translated hands text. The
        // light form is "Name status 6-Max", separated by plain spaces and with a capital M.
        if (dark) {
            return displayName + " \u00b7 " + trimmedStatus + " \u00b7 " + tableSize + "-max \u00b7 "
                    + Translations.get("hud.popup.hands", NumberFormats.abbreviateNumber(handsPlayed));
        }
        return displayName + " " + trimmedStatus + " " + tableSize + "-Max";
    }

    String buildTooltip(PlayerStatistics stats) {
        // Delegates with an empty list, so no biggest-pots section is appended.
        return buildTooltip(stats, List.of());
    }

    /** Tooltip HTML for dark mode; null in light mode, without statistics or without hands against the player. */
    String buildTooltip(PlayerStatistics stats, List<BiggestPot> biggestPots) {
        // The null check on stats comes before getSatIn in this condition, so getSatIn is never
        // called on null.
        if (!dark || stats == null || stats.getSatIn() == 0) {
            return null;
        }
        // The bold VPIP and 3-bet values and the abbreviated shared-hand count fill the first
        // translation's placeholders. The formatted net result fills the second.
        StringBuilder html = new StringBuilder("<html>")
                .append(Translations.get("hud.popup.againstyou"
                        , "<b>" + HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.apply(stats, true, false, false) + "</b>"
                        , "<b>" + HUDStatistic.THREE_BET_PERCENTAGE.apply(stats, true, false, false) + "</b>"
                        , NumberFormats.abbreviateNumber(stats.getSatIn()))).append("<br>")
                .append(Translations.get("hud.popup.againstyou.result", "<b>" + formatMoney(stats.getNetWon(), stats.isTournament()) + "</b>"));
        if (!biggestPots.isEmpty()) {
            html.append("<br><br>").append(Translations.get("hud.popup.biggestpots"));
            // One formatter serves the whole list, using a medium localized date in the default
            // locale. A pot with a null date gets an empty date slot.
            DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.getDefault());
            for (BiggestPot pot : biggestPots) {
                // Only a positive amount gets an added plus sign. Zero and negative amounts are
                // shown as the formatter renders them.
                String amount = formatMoney(pot.getAmountWon(), stats.isTournament());
                html.append("<br>").append(Translations.get(
                        "hud.popup.biggestpots.line"
                        , pot.getDate() == null ? "" : formatter.format(pot.getDate())
                        , "<b>" + formatMoney(pot.getPotSize(), stats.isTournament()) + "</b>"
                        , "<b>" + (pot.getAmountWon() > 0 ? "+" : "") + amount + "</b>"));
            }
        }
        return html.append("</html>").toString();
    }

    /**
     * Values are stored in hundredths. In an English-style locale, 123456 becomes 1234.56, and a
     * tournament shows it rounded by %,.0f as "1,235" followed by the chips label. Cash games use
     * the currency format for the stored currency symbol.
     */
    private static String formatMoney(long hundredths, boolean tournament) {
        double amount = hundredths / 100.0;
        if (tournament) {
            return String.format(Locale.getDefault(), "%,.0f %s", amount, Translations.get("allinequitychart.chips"));
        }
        return NumberFormats.getCurrencyFormat(Preferences.getString(UserDefaults.CURRENCY_SYMBOL)).format(amount);
    }

    /** Flat rounded-rect button. */
    static final class ThemedButton extends JButton {
        ThemedButton(String label, String tooltip, float fontSize) {
            super(label);
            setUI(new BasicButtonUI());
            setOpaque(false);
            setContentAreaFilled(false);
            setBorderPainted(false);
            setFocusPainted(false);
            setRolloverEnabled(true);
            setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
            // The text is always DARK's colour, even while PLAIN is the current theme.
            setForeground(DARK.textColor);
            setFont(getFont().deriveFont(fontSize));
            setToolTipText(tooltip);
            getAccessibleContext().setAccessibleName(tooltip);
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Drawing happens on a copy of the graphics, so the antialiasing hint and fill colour
            // do not leak into super.paintComponent, which then draws the label over the fill.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // A disabled button keeps the base fill even under the mouse. Hover only raises the
            // white alpha from 20 to 36.
            g2.setColor(isEnabled() && getModel().isRollover() ? BUTTON_HOVER_BG : BUTTON_BG);
            g2.fill(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), 14, 14));
            g2.dispose();
            super.paintComponent(g);
        }
    }

    /**
     * Same value as HOVER_OVERLAY: white at alpha 20 of 255.
     */
    static final Color BUTTON_BG = new Color(255, 255, 255, 20);

    static final Color BUTTON_HOVER_BG = new Color(255, 255, 255, 36);

    /** Toggle pill button, painted only when selected or hovered. */
    static final class ThemedToggleButton extends JToggleButton {
        ThemedToggleButton(Action action) {
            super(action);
            setUI(new BasicToggleButtonUI());
            setOpaque(false);
            setContentAreaFilled(false);
            setBorderPainted(false);
            setFocusPainted(false);
            setRolloverEnabled(true);
            setBorder(BorderFactory.createEmptyBorder(5, 12, 5, 12));
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setForeground(UNSELECTED_TEXT);
            // Content fill is off, so this listener is what flips the label between white when
            // selected and UNSELECTED_TEXT otherwise.
            addItemListener(e -> setForeground(isSelected() ? Color.WHITE : UNSELECTED_TEXT));
        }

        @Override
        protected void paintComponent(Graphics g) {
            // When the button is neither selected nor hovered, nothing is filled, and because it
            // is non-opaque the parent's background shows through.
            if (isSelected() || getModel().isRollover()) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // The header colour is read at each paint, so a change in HudColors shows on the
                // next repaint.
                g2.setColor(isSelected() ? HudColors.getHeaderColor() : HOVER_OVERLAY);
                g2.fill(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), 14, 14));
                g2.dispose();
            }
            super.paintComponent(g);
        }
    }

}
