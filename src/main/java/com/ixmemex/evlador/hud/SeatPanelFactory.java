/*
 * Builds the Swing components for one HUD seat: a rounded backdrop holding an optional name row,
 * an optional tournament M-ratio bar, a five-column stat grid and a few-hands footer, plus a
 * one-label panel for seats without stats. buildSeatPanel drives the build, calling buildNameRow,
 * buildStatGrid and wrapWithPlayerType in that order and then attaching the mouse listeners. One
 * small-sample test, made from the colour-threshold preference, decides whether the quadrant
 * chart, the histogram bars and the footer appear. Spacing, borders and the custom-painted parts
 * all scale from the font through scaleForFont, so a larger font grows them together. The name and
 * icon labels given to the constructor are changed on every build rather than recreated, so all
 * builds from one factory share them.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.coloring.ColorStop;
import com.ixmemex.evlador.coloring.ColorTier;
import com.ixmemex.evlador.eval.RuleIcon;
import com.ixmemex.evlador.model.SeatContext;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.notes.NoteManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.PlayerStatus;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerStatus;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandStatsFields;
import com.ixmemex.evlador.statistics.OpponentRead;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.ColorUtils;
import com.ixmemex.evlador.util.Images;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.TableType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.geom.RoundRectangle2D;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

/**
 * Builds the filled seat panel (and the no-stats panel) for one seat: an
 * optional name row, the stat grid (with the player-type quadrant once the
 * sample is large enough) and a few-hands footer for small samples.
 *
 * The name label and icon label are passed in and reused on every build.
 */
final class SeatPanelFactory {

    /**
     * Supplies the rule icon and the note tooltip for the name row.
     */
    private final SeatDecorator iconDecorator;
    /**
     * Shared across builds: buildNameRow overwrites its text, font and colour each time. Because a
     * Swing component has only one parent, adding it to a new row removes it from the row of the
     * previous build.
     */
    private final JLabel nameLabel;
    /**
     * Shared like nameLabel. Its icon is reset to null when no rule icon applies, so an icon from
     * an earlier build does not linger. The tooltip client property is only ever set, not cleared.
     */
    private final JLabel iconLabel;

    SeatPanelFactory(SeatDecorator iconDecorator, JLabel nameLabel, JLabel iconLabel) {
        this.iconDecorator = iconDecorator;
        this.nameLabel = nameLabel;
        this.iconLabel = iconLabel;
    }

    // VPIP at or above this reads as "Loose"; aggression frequency at or above
    // AGGRESSIVE_THRESHOLD reads as "Aggressive".
    static final double LOOSE_THRESHOLD = 25.0;
    static final double AGGRESSIVE_THRESHOLD = 45.0;
    /** Hands at which the hand-count ring fills its circle. */
    static final int FULL_HAND_COUNT = 100;


    /**
     * Assembles the full seat panel from top to bottom. showFace adds the name row, the tournament
     * M-ratio bar and the small-sample footer. showMoveHandle matters only when showFace is false.
     * edit and showStatLabels are passed straight to each stat's apply call. seatClicks may be
     * null. Returns the rounded backdrop panel with everything already inside it.
     */
    JPanel buildSeatPanel(PlayerHud hud, List<HUDStatistic> stats, Font font,
                                 MouseAdapter mouseListener, SeatContext ctx,
                                 SeatClickListener seatClicks,
                                 boolean edit, boolean showStatLabels,
                                 boolean showAbbreviations, boolean showFace,
                                 boolean showMoveHandle) {
        // The backdrop colour is read from preferences on every build, so a preference change
        // takes effect the next time the seat is built.
        RoundedPanel panel = new RoundedPanel(HudColorUtil.toPanelColor(loadBackgroundColor()));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Insets are 5/8/6/8 pixels at a 10-point font and scale linearly with the font size. For
        // example, a 12-point font gives 6/10/7/10, because 8 × 1.2 = 9.6 rounds to 10.
        panel.setBorder(BorderFactory.createEmptyBorder(scaleForFont(font, 5),
                scaleForFont(font, 8), scaleForFont(font, 6), scaleForFont(font, 8)));

        // satIn is the SAT_IN fact count and goes to the rule-icon lookup. handsSatIn is the hand
        // total and is shown by the ring and the footer.
        long satIn = hud.getStats().get(HandPlayerFact.SAT_IN);
        long handsSatIn = hud.getStats().getHandTotal();
        // Players seen fewer times than the colour threshold count as a small
        // sample.
        boolean isSmallSample = hud.getStats().get(HandPlayerFact.TIMES_SEEN)
            < Preferences.getInt(UserDefaults.COLOR_THRESHOLD);

        // The name row comes first. The M-ratio bar follows only for tournament hands; a null
        // current hand skips it. A gap then separates the face from the stats.
        if (showFace) {
            panel.add(leftAlign(buildNameRow(hud, font, ctx, satIn, handsSatIn)));
            Hand currentHand = hud.getHand();
            if (currentHand != null && currentHand.isTournament()) {
                panel.add(Box.createVerticalStrut(scaleForFont(font, 3)));
                panel.add(leftAlign(new SampleBar(hud, font)));
            }
            panel.add(Box.createVerticalStrut(scaleForFont(font, 4)));
        }

        // The grid is built before the wrapper is chosen because wrapWithPlayerType takes it as a
        // child. The small-sample flag is passed in so the grid can also drop its histogram bars.
        JPanel statsRow = buildStatGrid(hud, stats, font, edit,
            showStatLabels, showAbbreviations, isSmallSample);
        // The player-type quadrant means little on a few hands, so small
        // samples skip it.
        JComponent statsContent =
            isSmallSample ? statsRow : wrapWithPlayerType(hud, statsRow, font);
        if (!showFace && showMoveHandle) {
            // Without the name row, a move glyph gives the panel a handle.
            JPanel row = new JPanel();
            row.setOpaque(false);
            row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
            JLabel moveHandle = new JLabel("\uf047");
            // The glyph size follows the font size but never drops below 10 points.
            moveHandle.setFont(new Font("FontAwesome", Font.PLAIN, Math.max(10, font.getSize())));
            moveHandle.setForeground(HudColorUtil.SECONDARY_TEXT);
            // The glyph gets the same seat click listener as the backdrop, so presses and drags on
            // it are handled like presses and drags on the panel.
            moveHandle.addMouseListener(seatClicks);
            moveHandle.addMouseMotionListener(seatClicks);
            row.add(moveHandle);
            row.add(Box.createHorizontalStrut(scaleForFont(font, 6)));
            row.add(statsContent);
            panel.add(leftAlign(row));
        } else {
            panel.add(leftAlign(statsContent));
        }
        // The footer appears only when the face is shown. It reports the abbreviated hand total at
        // 90% of the base font size, under a 3-pixel (scaled) gap.
        if (isSmallSample && showFace) {
            JLabel footerLabel = new JLabel(
                Translations.translate("hud.face.fewhands", com.ixmemex.evlador.util.NumberFormats.abbreviateCount(handsSatIn)));
            footerLabel.setFont(font.deriveFont(Font.PLAIN, font.getSize2D() * 0.9f));
            footerLabel.setForeground(HudColorUtil.SECONDARY_TEXT);
            panel.add(Box.createVerticalStrut(scaleForFont(font, 3)));
            panel.add(leftAlign(footerLabel));
        }

        // The stat grid takes the seat's mouse adapter; the panel itself takes
        // the seat click listener.
        statsRow.addMouseListener(mouseListener);
        statsRow.addMouseMotionListener(mouseListener);
        // The listeners go on statsRow itself, not on statsContent, so the quadrant column and the
        // move handle never receive the seat's mouse adapter. The hand cursor here takes
        // precedence over the move cursor set on the backdrop below.
        statsRow.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // A null seatClicks leaves the backdrop without click or drag handling. The move cursor is
        // still set on it.
        if (seatClicks != null) {
            panel.addMouseListener(seatClicks);
            panel.addMouseMotionListener(seatClicks);
        }
        panel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        return panel;
    }

    /**
     * Panel for a seat without stats: the same backdrop colour with tighter 4/8/4/8 padding and a
     * single muted message. The translation receives seatIndex as its argument.
     */
    JPanel buildNoStatsPanel(MouseAdapter mouseListener, int seatIndex,
                                    Font font) {
        RoundedPanel panel = new RoundedPanel(HudColorUtil.toPanelColor(loadBackgroundColor()));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(scaleForFont(font, 4),
                scaleForFont(font, 8), scaleForFont(font, 4), scaleForFont(font, 8)));
        JLabel label = new JLabel(
            Translations.translate("hud.nostatsforseatmessage", seatIndex));
        label.setFont(font);
        label.setForeground(HudColorUtil.SECONDARY_TEXT);
        panel.add(label);
        // The adapter is added to both the panel and the label, so presses and drags over the text
        // reach it as well as those over the padding.
        panel.addMouseListener(mouseListener);
        panel.addMouseMotionListener(mouseListener);
        label.addMouseListener(mouseListener);
        label.addMouseMotionListener(mouseListener);
        return panel;
    }

    /**
     * Lays out the face row from left to right: the hero pill, the name, the hand-count ring, the
     * rule icon, the note pencil, then the SharkScope reset and status icons. Each optional item
     * is preceded by the same font-scaled gap.
     */
    private JComponent buildNameRow(PlayerHud hud, Font font, SeatContext ctx, long satIn, long handsSatIn) {
        JPanel row = new JPanel();
        row.setOpaque(false);
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

        int gap = scaleForFont(font, 5);
        // Only the hero's seat gets the pill. It uses the accent fill, dark text and a bold font
        // at 80% of the base size.
        if (hud.isHero()) {
            row.add(new RoundedLabel(
                Translations.translate("hud.face.you"),
                HudColorUtil.accentColor(), new Color(0x111110),
                font.deriveFont(Font.BOLD, font.getSize2D() * 0.8f)));
            row.add(Box.createHorizontalStrut(gap));
        }

        SeatedPlayer seat = hud.getSeatedPlayer();
        nameLabel.setText(seat.getName());
        // The name is bold at 112% of the base size, so it stands out from the values in the stat
        // grid.
        nameLabel.setFont(font.deriveFont(Font.BOLD, font.getSize2D() * 1.12f));
        nameLabel.setForeground(HudColorUtil.PRIMARY_TEXT);
        row.add(nameLabel);

        // The ring appears only when the preference is on. It shows the abbreviated hand total,
        // and its arc fills proportionally up to FULL_HAND_COUNT hands.
        if (Preferences.getBoolean(UserDefaults.HUD_SHOW_HAND_COUNT_AFTER_PLAYER_NAME)) {
            row.add(Box.createHorizontalStrut(gap));
            row.add(new HandCountCircle(
                com.ixmemex.evlador.util.NumberFormats.abbreviateCount(handsSatIn), handsSatIn, font));
        }
        // The decorator is consulted only when the controller allows player icons for the seat's
        // network. Otherwise hudIcon stays null and the shared icon label is cleared.
        RuleIcon hudIcon = HudController.isHudPlayerIconAllowed(seat.getNetwork())
            ? iconDecorator.iconFor(hud, satIn, ctx) : null;
        if (hudIcon != null) {
            iconLabel.setIcon(Images.loadIcon(hudIcon.getIconName()));
            // The tooltip text joins the icon's localized name and its description with " - ". It
            // is stored as a client property under "mousePressTooltip" rather than set as a normal
            // tooltip.
            iconLabel.putClientProperty("mousePressTooltip",
                hudIcon.getLocalizedName() + " - " + hudIcon.getDescription());
            row.add(Box.createHorizontalStrut(gap));
            row.add(iconLabel);
        } else {
            iconLabel.setIcon(null);
        }
        // The pencil appears only when the note manager holds a note for this seat's player id.
        // The decorator supplies its tooltip text.
        if (NoteManager.getInstance().hasNote(seat.getId())) {
            JLabel noteLabel = new JLabel(Images.loadIcon("pencil.png"));
            SeatDecorator.decorate(noteLabel, iconDecorator.noteTooltip(seat.getId()), false);
            row.add(Box.createHorizontalStrut(gap));
            row.add(noteLabel);
        }
        if (Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            // When SharkScope is enabled, the status is dereferenced without a null check, so
            // getSharkScopeStatus must return an object whenever the preference is on.
            PlayerStatus sharkScopePlayerStatus = hud.getSharkScopeStatus();
            if (sharkScopePlayerStatus.hasReset()) {
                JLabel resetLabel = new JLabel(Images.loadIcon("sharkscope_reset.png"));
                DateTime resetTime = sharkScopePlayerStatus.getResetTime();
                // The reset date is printed with Joda's short date style, which follows the
                // default locale.
                SeatDecorator.decorate(resetLabel, Translations.translate("sharkscope.reseticon.tooltip", DateTimeFormat.shortDate().print(resetTime)), false);
                row.add(Box.createHorizontalStrut(gap));
                row.add(resetLabel);
            }
            SharkScopePlayerStatus playerStatus = sharkScopePlayerStatus.getStatus();
            Icon playerStatusIcon = Images.loadIcon(playerStatus.getIconName());
            // The status icon is added only when an image loads for the status's icon name. A
            // status whose icon does not load adds nothing to the row.
            if (playerStatusIcon != null) {
                JLabel sharkScopeIcon = new JLabel(playerStatusIcon);
                SeatDecorator.decorate(sharkScopeIcon, SeatDecorator.sharkTooltip(hud, playerStatus), true);
                row.add(Box.createHorizontalStrut(gap));
                row.add(sharkScopeIcon);
            }
        }
        return row;
    }

    /**
     * Builds one cell per stat in a GridBagLayout. Stat i lands at column i % 5 and row i / 5; for
     * example, index 7 goes to column 2, row 1. Each cell gets scaled bottom and right insets of 3
     * and 10 pixels.
     */
    private JPanel buildStatGrid(PlayerHud hud, List<HUDStatistic> stats,
                                 Font font, boolean edit, boolean showStatLabels,
                                 boolean showAbbreviations, boolean isSmallSample) {
        JPanel row = new JPanel(new GridBagLayout());
        row.setOpaque(false);
        Font valueFont = font.deriveFont(Font.BOLD, font.getSize2D() * 1.3f);
        Font labelFont = font.deriveFont(Font.BOLD, font.getSize2D() * 0.82f);
        // Each stat is a cell in a five-column grid: a big value, under which
        // — when shown — a small muted label naming the stat.
        for (int i = 0; i < stats.size(); i++) {
            HUDStatistic stat = stats.get(i);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = i % 5;
            gbc.gridy = i / 5;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new java.awt.Insets(0, 0,
                scaleForFont(font, 3), scaleForFont(font, 10));
            // NONE entries still take a grid slot, so the stats after them keep their column
            // positions.
            if (stat == HUDStatistic.NONE) {
                // An invisible 1x1 spacer keeps the grid position filled.
                row.add(Box.createRigidArea(new Dimension(1, 1)), gbc);
                continue;
            }
            String abbr = stat.getAbbreviation();
            String text;
            // Custom formulas take their text from the hud by abbreviation. Every other stat
            // formats itself through apply.
            if (stat.getCategory() == StatisticCategory.CUSTOM_FORMULAS)
                text = hud.getCustomFormula(abbr);
            else
                text = stat.apply(hud, false, edit, showStatLabels);
            // The sample-size dimmer (see hasEnoughSample) uses the colour
            // threshold: sparse samples leave the value secondary-coloured
            // rather than drawn in a data colour.
            boolean reliable = hasEnoughSample(stat, hud.getStats(),
                Preferences.getInt(UserDefaults.COLOR_THRESHOLD));
            // An unreliable sample keeps the value in the secondary text colour. Only reliable
            // ones use the stat's data colour.
            Color color = reliable
                ? HudColorUtil.toColor(stat.getColor(hud))
                : HudColorUtil.SECONDARY_TEXT;
            // Opponents' blendable stats may show a blended estimate instead,
            // prefixed with "~".
            long sampleSize = isBlendable(stat)
                ? hud.getStats().get(stat.getDenominator()) : Long.MAX_VALUE;
            String displayText = text;
            // Blending applies only to opponents and only when the preference is on. The
            // numerator, the denominator count and the table type go to the estimator. A null
            // result keeps the normal text; otherwise a blended 23.6 shows as "~24".
            if (isBlendable(stat) && !hud.isHero()
                    && Preferences.getBoolean(UserDefaults.HUD_BLENDED_ESTIMATES)) {
                final Double blended = OpponentRead.blendedEstimate(
                    stat, hud.getStats().get(stat.getNumerator()), sampleSize,
                    hud.getStats().isTournament() ? TableType.TOURNAMENTS : TableType.RING_GAMES);
                if (blended != null) {
                    displayText = "~" + Math.round(blended);
                }
            }
            // The colour chosen above still reflects the raw sample's reliability, even when the
            // text shows a blended estimate.
            JLabel label = new JLabel(displayText);
            label.setFont(valueFont);
            label.setForeground(color);
            // SharkScope's "XX" and "??" results render as FontAwesome glyphs
            // in the error colour instead of the raw tokens.
            if (stat.getCategory() == StatisticCategory.SHARKSCOPE
                    && ("XX".equals(text) || "??".equals(text))) {
                label.setFont(new Font("FontAwesome", Font.PLAIN, valueFont.getSize()));
                label.setText("XX".equals(text) ? "\uF023" : "\uF059");
                label.setForeground(SeatDecorator.ERROR_COLOR);
            }
            JPanel cell = new JPanel();
            cell.setOpaque(false);
            cell.setLayout(new BoxLayout(cell, BoxLayout.Y_AXIS));
            cell.add(leftAlign(label));
            // Colour-band bar with a marker at the value, for reliable
            // percentage stats outside small samples. Skipped for SharkScope
            // and formula cells.
            if (!isSmallSample && reliable
                    && stat.getScale() == HUDScale.PERCENTAGE
                    && stat.getCategory() != StatisticCategory.CUSTOM_FORMULAS
                    && stat.getCategory() != StatisticCategory.SHARKSCOPE) {
                List<ColorStop> stops = SeatDecorator.gradientStops(stat);
                // A bar needs at least one colour stop, because HistogramBar indexes the last
                // stop. This check guarantees that.
                if (stops != null && !stops.isEmpty()) {
                    double raw = stat.getValue(hud.getStats(), hud.getHand(),
                        hud.getSharkScopeStatus());
                    // A NaN value means there is nothing to mark, so the cell keeps only its value
                    // label.
                    if (!Double.isNaN(raw)) {
                        cell.add(Box.createVerticalStrut(scaleForFont(font, 3)));
                        cell.add(leftAlign(new HistogramBar(raw, stops, font)));
                    }
                }
            }
            if (showAbbreviations) {
                // Locale.ROOT keeps locale-specific case rules, such as the Turkish dotted i, from
                // changing the abbreviation's letters.
                JLabel label2 = new JLabel(abbr.toUpperCase(Locale.ROOT));
                label2.setFont(labelFont);
                label2.setForeground(HudColorUtil.SECONDARY_TEXT);
                cell.add(leftAlign(label2));
            }
            row.add(cell, gbc);
        }
        return row;
    }

    // Percentage stats with both a numerator and a denominator, custom
    // formulas excluded, are the ones that can be blended.
    private static boolean isBlendable(HUDStatistic stat) {
        // A stat counts as blendable only when it has a percentage scale, both a numerator and a
        // denominator field, and is not a custom formula. That is the only case where the
        // denominator holds a sample size that can be tested.
        return stat.getScale() == HUDScale.PERCENTAGE
            && stat.getNumerator() != null && stat.getDenominator() != null
            && stat.getCategory() != StatisticCategory.CUSTOM_FORMULAS;
    }

    /**
     * Whether a stat's sample is large enough for its value to be trusted.
     * Only blendable percentages have a denominator to test; other stats pass.
     */
    static boolean hasEnoughSample(HUDStatistic stat, HandStatsFields<?> stats,
                                   int colorThreshold) {
        // The check short-circuits, so non-blendable stats return true without reading any count.
        // Otherwise the denominator count is compared against the given threshold.
        return !isBlendable(stat)
            || OpponentRead.isSampleSufficient(stats.get(stat.getDenominator()), colorThreshold);
    }

    /**
     * Wraps the stat grid with the player-type quadrant chart on the left,
     * the type named beneath it in the chart's colour. Returns the grid alone
     * when VPIP or aggression frequency is unavailable.
     */
    private JComponent wrapWithPlayerType(PlayerHud hud, JPanel statsRow, Font font) {
        // Both values are computed the same way the stat grid computes them, from the stats, the
        // current hand and the SharkScope status.
        double vpip = HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getValue(hud.getStats(), hud.getHand(),
            hud.getSharkScopeStatus());
        double aggressionFrequency = HUDStatistic.AGGRESSION_FREQUENCY.getValue(hud.getStats(), hud.getHand(),
            hud.getSharkScopeStatus());
        if (Double.isNaN(vpip) || Double.isNaN(aggressionFrequency)) return statsRow;
        JPanel composite = new JPanel();
        composite.setOpaque(false);
        composite.setLayout(new BoxLayout(composite, BoxLayout.X_AXIS));
        JPanel typeColumn = new JPanel();
        typeColumn.setOpaque(false);
        typeColumn.setLayout(new BoxLayout(typeColumn, BoxLayout.Y_AXIS));
        // The chart works out the type colour once. The label reuses chart.typeColor, so the dot
        // and the type name always match.
        PlayerTypeChart chart = new PlayerTypeChart(vpip, aggressionFrequency, font);
        typeColumn.add(centerAlign(chart));
        JLabel typeLabel = new JLabel(
            Translations.translate(playerTypeKey(vpip, aggressionFrequency)));
        typeLabel.setFont(font.deriveFont(Font.BOLD, font.getSize2D() * 0.78f));
        typeLabel.setForeground(chart.typeColor);
        typeColumn.add(Box.createVerticalStrut(scaleForFont(font, 2)));
        typeColumn.add(centerAlign(typeLabel));
        // BoxLayout on the X axis lines children up by alignmentY. Setting both children to TOP
        // keeps the chart column and the grid flush at their tops instead of centred against each
        // other.
        typeColumn.setAlignmentY(Component.TOP_ALIGNMENT);
        statsRow.setAlignmentY(Component.TOP_ALIGNMENT);
        composite.add(typeColumn);
        composite.add(Box.createHorizontalStrut(scaleForFont(font, 10)));
        composite.add(statsRow);
        return composite;
    }

    /**
     * Both bounds are inclusive. For example, VPIP 30 and aggression 40 give
     * "hud.face.type.loosepassive", while VPIP 25 and aggression 45 give
     * "hud.face.type.looseaggressive". NaN fails both comparisons and reads as tight passive;
     * wrapWithPlayerType filters NaN out first.
     */
    static String playerTypeKey(double vpip, double aggressionFrequency) {
        boolean loose = vpip >= LOOSE_THRESHOLD;
        boolean aggressive = aggressionFrequency >= AGGRESSIVE_THRESHOLD;
        return "hud.face.type." + (loose ? "loose" : "tight")
            + (aggressive ? "aggressive" : "passive");
    }

    /**
     * Tight-aggressive maps to the HIGH tier, loose-passive to LOW, and both mixed quadrants to
     * MID. For example, VPIP 18 with aggression 50 is HIGH.
     */
    static Color playerTypeColor(double vpip, double aggressionFrequency) {
        boolean loose = vpip >= LOOSE_THRESHOLD;
        boolean aggressive = aggressionFrequency >= AGGRESSIVE_THRESHOLD;
        if (!loose && aggressive) return HudColorUtil.toColor(ColorTier.HIGH);
        if (loose && !aggressive) return HudColorUtil.toColor(ColorTier.LOW);
        return HudColorUtil.toColor(ColorTier.MID);
    }

    /** Player-type quadrant: VPIP left to right (0-60), aggression frequency
     *  bottom to top (0-100), with the player's dot in the type colour. */
    static final class PlayerTypeChart extends JComponent {
        private final double vpip;
        private final double aggressionFrequency;
        final Color typeColor;

        /**
         * The square side is 40 pixels at a 10-point font; a 14-point font gives 56.
         */
        PlayerTypeChart(double vpip, double aggressionFrequency, Font font) {
            this.vpip = vpip;
            this.aggressionFrequency = aggressionFrequency;
            typeColor = playerTypeColor(vpip, aggressionFrequency);
            int size = Math.round(40 * font.getSize2D() / 10f);
            setPreferredSize(new Dimension(size, size));
            setMaximumSize(new Dimension(size, size));
        }

        @Override protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics.create();
            try {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                // Drawing uses the smaller side, so a non-square allocation still gets a square
                // chart anchored at the top left.
                int s = Math.min(getWidth(), getHeight());
                g.setColor(new Color(255, 255, 255, 16));
                g.fillRoundRect(0, 0, s - 1, s - 1, 6, 6);
                g.setColor(new Color(255, 255, 255, 36));
                g.drawRoundRect(0, 0, s - 1, s - 1, 6, 6);
                // Grid lines at the loose threshold and 55% of the height.
                int gx = (int) Math.round((s - 1) * LOOSE_THRESHOLD / 60.0);
                int gy = (int) Math.round((s - 1) * 0.55);
                g.setColor(new Color(255, 255, 255, 46));
                g.drawLine(gx, 3, gx, s - 4);
                g.drawLine(3, gy, s - 4, gy);
                // The dot is at least 6 pixels across. usable = s − 7 keeps the dot centre 3
                // pixels inside each edge. At s = 40, VPIP 30 and aggression 60 give cx = 3 +
                // round(16.5) = 20 and cy = 3 + round(13.2) = 16. Values above 60 or 100 clamp to
                // the edge.
                int dot = Math.max(6, s / 6);
                int usable = s - 7;
                int cx = 3 + (int) Math.round(usable * Math.min(1.0, vpip / 60.0));
                int cy = 3 + (int) Math.round(usable * (1 - Math.min(1.0, aggressionFrequency / 100.0)));
                // A dark halo 2 pixels wider on each side is drawn first, so the coloured dot
                // stays visible over the grid lines.
                g.setColor(new Color(17, 17, 16, 230));
                g.fillOval(cx - dot / 2 - 2, cy - dot / 2 - 2, dot + 4, dot + 4);
                g.setColor(typeColor);
                g.fillOval(cx - dot / 2, cy - dot / 2, dot, dot);
            } finally {
                // Disposing the copy made by create keeps the antialiasing hint and colours from
                // leaking into the caller's Graphics.
                g.dispose();
            }
        }
    }

    /** Left-aligns a component inside a vertically stacked row. */
    private static JComponent leftAlign(JComponent component) {
        // A Y-axis BoxLayout positions children by their alignmentX. Stacked children here go
        // through this helper so they share a left edge; mixed alignments would shift them
        // sideways.
        component.setAlignmentX(Component.LEFT_ALIGNMENT);
        return component;
    }

    /**
     * Used for the type column, so the chart and the type name sit centred over each other.
     */
    private static JComponent centerAlign(JComponent component) {
        component.setAlignmentX(Component.CENTER_ALIGNMENT);
        return component;
    }

    /**
     * Base values are pixel sizes at a 10-point font, scaled linearly and rounded. For example,
     * base 3 at 8 points gives round(2.4) = 2. The result never drops below 1, so small fonts keep
     * non-zero gaps.
     */
    private static int scaleForFont(Font font, int base) {
        return Math.max(1, Math.round(base * font.getSize2D() / 10f));
    }

    /**
     * The colour is stored as a JSON string and parsed on every call. The org.json constructor
     * throws JSONException when the text is not a JSON object.
     */
    private static Color loadBackgroundColor() {
        return ColorUtils.fromJson(
            new JSONObject(Preferences.getString(UserDefaults.HUD_BACKGROUND_COLOR)));
    }

    /**
     * Hand-count ring: the count as text inside a ring whose arc fills
     * clockwise up to {@link #FULL_HAND_COUNT} hands, coloured by
     * {@link #handCountColor(long)}.
     */
    static final class HandCountCircle extends JComponent {
        private final String text;
        /** Filled fraction of the ring, 0..1. */
        private final double lap;
        private final Color ringColor;
        private final Font textFont;

        HandCountCircle(String text, long handsSatIn, Font font) {
            this.text = text;
            // For example, 37 hands fill 0.37 of the ring, and 250 hands cap at 1.0.
            lap = Math.min(1.0, handsSatIn / (double) FULL_HAND_COUNT);
            ringColor = handCountColor(handsSatIn);
            textFont = font.deriveFont(Font.BOLD, font.getSize2D() * 0.78f);
            // The side is 22 pixels at 10 points; the text is bold at 78% of the font size.
            int side = Math.round(22 * font.getSize2D() / 10f);
            setPreferredSize(new Dimension(side, side));
            setMaximumSize(new Dimension(side, side));
            setToolTipText(null);
        }

        @Override protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics.create();
            try {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                int side = Math.min(getWidth(), getHeight());
                // The stroke is a ninth of the side but at least 2 pixels. The inset is half the
                // stroke plus 1, so the round stroke stays inside the bounds. At side 22, thick =
                // 2.44 and inset = 2.
                float thick = Math.max(2f, side / 9f);
                int inset = Math.round(thick / 2f) + 1;
                g.setStroke(new BasicStroke(thick, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                // Faint full ring, then the progress arc over it.
                g.setColor(new Color(255, 255, 255, 40));
                g.drawOval(inset, inset, side - 2 * inset, side - 2 * inset);
                g.setColor(ringColor);
                // Java2D arcs grow counter-clockwise; a negative sweep runs
                // clockwise from 12 o'clock.
                g.drawArc(inset, inset, side - 2 * inset, side - 2 * inset,
                    90, -(int) Math.round(360.0 * lap));
                g.setFont(textFont);
                g.setColor(HudColorUtil.CIRCLE_TEXT);
                java.awt.FontMetrics metrics = g.getFontMetrics();
                // The text is centred horizontally, and its line box is centred vertically; adding
                // the ascent converts the box top to the baseline.
                g.drawString(text,
                    (side - metrics.stringWidth(text)) / 2,
                    (side - metrics.getHeight()) / 2 + metrics.getAscent());
            } finally {
                g.dispose();
            }
        }
    }

    /** Neutral below the colour threshold, then MID, then HIGH from
     *  {@link #FULL_HAND_COUNT} hands. */
    static Color handCountColor(long handsSatIn) {
        // The full-count test runs first, so 100 hands or more show HIGH even when the colour
        // threshold is set above 100. With a threshold of 30: 20 hands are neutral, 50 are MID and
        // 120 are HIGH.
        if (handsSatIn >= FULL_HAND_COUNT)
            return HudColorUtil.toColor(ColorTier.HIGH);
        if (handsSatIn >= Preferences.getInt(UserDefaults.COLOR_THRESHOLD))
            return HudColorUtil.toColor(ColorTier.MID);
        return HudColorUtil.NEUTRAL;
    }

    /** Pill-shaped label for the "You" tag on the hero's seat. */
    static final class RoundedLabel extends JLabel {
        private final Color pillColor;

        /**
         * Horizontal padding of 6 pixels gives the text room inside the pill's rounded ends. The
         * label is non-opaque so JLabel does not fill a square background over the pill.
         */
        RoundedLabel(String text, Color pillColor, Color fg, Font font) {
            super(text);
            this.pillColor = pillColor;
            setFont(font);
            setForeground(fg);
            setOpaque(false);
            setBorder(BorderFactory.createEmptyBorder(1, 6, 1, 6));
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics.create();
            try {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(pillColor);
                // The arc equals the height, so both ends are full semicircles.
                g2.fillRoundRect(0, 0, getWidth(), getHeight(),
                        getHeight(), getHeight());
            } finally {
                g2.dispose();
            }
            // The text is painted after the pill, so it lands on top. It is painted through the
            // original Graphics, without the hint set on the copy.
            super.paintComponent(graphics);
        }
    }

    /**
     * Colour-band bar for a percentage stat, with a marker at this player's
     * value. The scale runs to 1.7 times the top band or 1.1 times the value,
     * kept between 10 and 100.
     */
    static final class HistogramBar extends JComponent {
        private final double value;
        /** Band lower bounds; band i spans [values[i], values[i+1]). */
        private final double[] values;
        private final Color[] colors;
        private final double max;

        /**
         * Requires at least one stop, or indexing values[n − 1] fails. The last stop supplies band
         * 0. The scale maximum is worked out as in this example: a top band at 40 with a value of
         * 30 gives max(68, 33, 10) = 68, kept under the 100 cap.
         */
        HistogramBar(double value, List<ColorStop> stops, Font font) {
            this.value = value;
            // Stops are read in reverse: band i comes from stop n-1-i.
            int n = stops.size();
            values = new double[n];
            colors = new Color[n];
            for (int i = 0; i < n; i++) {
                ColorStop stop = stops.get(n - 1 - i);
                values[i] = stop.getValue();
                Color c = HudColorUtil.toColor(stop.getTier());
                // Each band keeps its tier colour at alpha 150, so the marker drawn on top stands
                // out against it.
                colors[i] = new Color(c.getRed(), c.getGreen(), c.getBlue(), 150);
            }
            max = Math.min(100.0, Math.max(Math.max(values[n - 1] * 1.7, value * 1.1), 10.0));
            // The bar is 30 by 6 pixels at a 10-point font, and its height never drops below 6.
            int w = Math.round(30 * font.getSize2D() / 10f);
            int h = Math.max(6, Math.round(6 * font.getSize2D() / 10f));
            setPreferredSize(new Dimension(w, h));
            setMaximumSize(new Dimension(w, h));
        }

        @Override protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics.create();
            try {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                int w = getWidth();
                int h = getHeight();
                // The bands are at least 3 pixels tall and centred vertically. The marker spans
                // the full height, so it sticks out above and below them.
                int barHeight = Math.max(3, h - 3);
                int barTop = (h - barHeight) / 2;
                for (int i = 0; i < values.length; i++) {
                    double lo = Math.max(0, values[i]);
                    // The last band runs up to max. Negative bounds clamp to 0, and positions
                    // clamp at the right edge. At w = 30 and max = 68, a band [20, 40) covers x
                    // from 9 to 18 and is filled 8 wide, leaving a 1-pixel gap before the next
                    // band.
                    double hi = i + 1 < values.length ? values[i + 1] : max;
                    int x1 = (int) Math.round(w * Math.min(1.0, lo / max));
                    int x2 = (int) Math.round(w * Math.min(1.0, hi / max));
                    if (x2 > x1) {
                        g.setColor(colors[i]);
                        g.fillRect(x1, barTop, Math.max(1, x2 - x1 - 1), barHeight);
                    }
                }
                // The 2-pixel marker is centred on the value, and its left edge is clamped into
                // [0, w − 2] so it never leaves the bar.
                int mx = (int) Math.round(w * Math.min(1.0, Math.max(0, value / max)));
                g.setColor(HudColorUtil.PRIMARY_TEXT);
                g.fillRoundRect(Math.max(0, Math.min(w - 2, mx - 1)), 0, 2, h, 2, 2);
            } finally {
                g.dispose();
            }
        }
    }

    /** Backdrop panel for the seat stack. */
    static final class RoundedPanel extends JPanel {
        /** Corner arc size of the rounded backdrop. */
        private static final int CORNER_RADIUS = 14;
        /**
         * The fill can be changed after construction through setFillColor, which repaints.
         */
        private Color fillColor;
        /**
         * Optional outline colour, set via {@link #setOutline(Color, int)}.
         * Null means the default border hairline.
         */
        private Color outlineColor;
        /**
         * Widths below 1 passed to setOutline are raised to 1.
         */
        private int outlineWidth = 1;

        RoundedPanel(Color fillColor) {
            this.fillColor = fillColor;
            setOpaque(false); // we paint our own rounded fill
        }

        void setFillColor(Color fillColor) {
            this.fillColor = fillColor;
            repaint();
        }

        void setOutline(Color color, int width) {
            this.outlineColor = color;
            this.outlineWidth = Math.max(1, width);
            repaint();
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics.create();
            try {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                // Offsetting by half a pixel and shrinking by one places the 1-pixel hairline on
                // pixel centres, so the right and bottom edges are not clipped.
                float radius = CORNER_RADIUS;
                RoundRectangle2D.Float rect = new RoundRectangle2D.Float(
                        0.5f, 0.5f, getWidth() - 1f, getHeight() - 1f,
                        radius, radius);
                g2.setColor(fillColor);
                g2.fill(rect);
                if (outlineColor == null) {
                    g2.setColor(HudColorUtil.BORDER);
                    g2.draw(rect);
                } else {
                    // Inset by half the stroke width so the full stroke
                    // lands inside the component bounds.
                    float inset = outlineWidth / 2f;
                    g2.setColor(outlineColor);
                    g2.setStroke(new java.awt.BasicStroke(outlineWidth));
                    g2.draw(new RoundRectangle2D.Float(
                            inset, inset, getWidth() - outlineWidth,
                            getHeight() - outlineWidth, radius, radius));
                }
            } finally {
                g2.dispose();
            }
            // The panel is non-opaque, so the superclass paint does not fill a rectangle over the
            // rounded fill; only the rounded shape shows.
            super.paintComponent(graphics);
        }
    }

    // A 9px icon holding a 7px filled dot in the given colour.
    static final class ColorDotIcon implements Icon {
        /**
         * setColor does not repaint anything, so the component showing this icon must be repainted
         * for a colour change to appear.
         */
        private Color color;
        ColorDotIcon(Color color) { this.color = color; }
        void setColor(Color color) { this.color = color; }
        @Override public void paintIcon(
                java.awt.Component component, Graphics graphics, int x, int y) {
            Graphics2D g = (Graphics2D) graphics.create();
            try {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(color);
                // The 1-pixel offset centres the dot in the icon's square.
                g.fillOval(x + 1, y + 1, 7, 7);
            } finally {
                g.dispose();
            }
        }
        @Override public int getIconWidth() { return 9; }
        @Override public int getIconHeight() { return 9; }
    }

    /**
     * Tournament M-ratio bar under the name row: the ratio as a fill on a
     * 0-20 scale (never below 4%), coloured by the stat's colour, with
     * quarter marks.
     */
    static final class SampleBar extends JComponent {
        private final float ratio;
        private final Color fillColor;

        SampleBar(PlayerHud hud, Font font) {
            double m = HUDStatistic.M_RATIO.getValue(hud.getStats(), hud.getHand(),
                hud.getSharkScopeStatus());
            // For example, M 8 fills 0.4 of the bar, and M 30 or more fills all of it. A NaN M
            // passes through Math.min and Math.max unchanged, and Math.round(NaN) is 0, so the
            // fill is then empty.
            ratio = (float) Math.max(0.04, Math.min(1.0, m / 20.0));
            fillColor = HudColorUtil.toColor(HUDStatistic.M_RATIO.getColor(hud));
            // The height is 3 pixels at 10 points (at least 3), plus a 1-pixel margin above and
            // below that only the quarter marks reach into. A preferred width of 1 with an
            // unbounded maximum lets BoxLayout stretch the bar to the row's width.
            int height = Math.max(3, Math.round(3 * font.getSize2D() / 10f)) + 2;
            setPreferredSize(new Dimension(1, height));
            setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
        }

        @Override protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics.create();
            try {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                int w = getWidth();
                int h = getHeight();
                int y = 1;
                int barHeight = h - 2;
                g.setColor(new Color(255, 255, 255, 36));
                g.fillRoundRect(0, y, w, barHeight, barHeight, barHeight);
                g.setColor(fillColor);
                // The fill uses the bar height as its corner arc, so its ends are round like the
                // track beneath it.
                g.fillRoundRect(0, y, Math.round(w * ratio), barHeight,
                    barHeight, barHeight);
                // Quarter marks.
                g.setColor(new Color(255, 255, 255, 115));
                for (int band = 1; band <= 3; band++) {
                    // The marks fall at 25, 50 and 75 percent of the width; for example, a width
                    // of 80 puts them at 20, 40 and 60.
                    int x = Math.round(w * band / 4f);
                    g.drawLine(x, 0, x, h - 1);
                }
            } finally {
                g.dispose();
            }
        }
    }

    // Status colour for a HUD state.
    static Color stateColor(HUDState state) {
        // DISPLAYING_DATA gets its own colour. PREFERRED_SEAT_NOT_SET and NO_ACCESS share a second
        // colour, returned at the end. Every other state, including null, gets the neutral colour.
        if (state == HUDState.DISPLAYING_DATA) return new Color(0x5FD39A);
        if (state != HUDState.PREFERRED_SEAT_NOT_SET
                && state != HUDState.NO_ACCESS) return HudColorUtil.NEUTRAL;
        return new Color(0xF2C14E);
    }
}
