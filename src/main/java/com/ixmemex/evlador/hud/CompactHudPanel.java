/*
 * Builds the Swing panels of one compact HUD: buildStatsPanel lays out an optional header with the
 * player's name and icon over a grid of statistic labels, and buildNoStatsPanel shows a single
 * message, both on a PerimeterPanel. The name and icon labels are handed in once and reused by
 * every build, and the nested panel and icon classes do the rounded painting, with ARC as the
 * shared corner size.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.eval.RuleIcon;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import static com.ixmemex.evlador.hud.StatisticCategory.CUSTOM_FORMULAS;
import static com.ixmemex.evlador.statistics.HandPlayerFact.SAT_IN;

/**
 * The dark table HUD: a rounded panel with the player's name over a grid of statistic values,
 * coloured as the colour rules say.
 */
class CompactHudPanel {

    /**
     * Corner arc in pixels, used by both the fill and the edge line so the two curves match.
     */
    private static final int ARC = 10;

    private final HudPanelBuilder builder;
    /**
     * Swing keeps a component in one parent at a time, so each build that shows the name moves
     * these two labels into its new header.
     */
    private final JLabel nameLabel;
    private final JLabel iconLabel;

    CompactHudPanel(HudPanelBuilder builder, JLabel nameLabel, JLabel iconLabel) {
        this.builder = builder;
        this.nameLabel = nameLabel;
        this.iconLabel = iconLabel;
    }

    JPanel buildStatsPanel(PlayerHudSummary summary, List<HUDStatistic> statistics, Font font, MouseAdapter mouseAdapter,
                           TableGroupFilter tableGroupFilter, MouseDragHandler dragHandler, boolean hudShowsProbabilities,
                           boolean hudShowsFractions, boolean showLabels, boolean showName, boolean withIcons) {
        PerimeterPanel panel = new PerimeterPanel(HudColors.transparentIfDark(HudColors.getHeaderColor()));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Every child is set to left alignment, since a vertical BoxLayout lines children up by
        // their alignmentX and mixed values would shift them.
        panel.setBorder(BorderFactory.createEmptyBorder(2, 5, 3, 5));

        if (showName) {
            nameLabel.setText(summary.getPlayer().getName());
            nameLabel.setFont(font);
            nameLabel.setForeground(HudColors.lightColor);
            nameLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            RuleIcon icon = withIcons
                    ? builder.getPlayerIcon(summary, summary.getStatistics().countFact(SAT_IN), tableGroupFilter) : null;
            // A null rule icon clears the label, so an icon from an earlier build does not linger.
            iconLabel.setIcon(icon == null ? null : Icons.iconForName(icon.getIconName()));
            JPanel header = new JPanel();
            header.setOpaque(false);
            header.setLayout(new BoxLayout(header, BoxLayout.X_AXIS));
            header.add(nameLabel);
            header.add(iconLabel);
            header.setAlignmentX(Component.LEFT_ALIGNMENT);
            // The header takes the drag handler and the grid the mouse adapter, so a press on the
            // name and a press on a value reach different listeners.
            header.addMouseListener(dragHandler);
            header.addMouseMotionListener(dragHandler);
            panel.add(header);
        }

        // Rounds up: if STATS_PER_ROW were 4, nine statistics would give (9 + 3) / 4 = 3 rows, the
        // last holding one value; an empty list still gets one row.
        int rows = (statistics.size() + HudPanelBuilder.STATS_PER_ROW - 1) / HudPanelBuilder.STATS_PER_ROW;
        JPanel grid = new JPanel(new GridLayout(Math.max(rows, 1), HudPanelBuilder.STATS_PER_ROW, 6, 0));
        grid.setOpaque(false);
        grid.setAlignmentX(Component.LEFT_ALIGNMENT);
        for (HUDStatistic statistic : statistics) {
            // NONE keeps its cell but leaves it blank, custom formulas are formatted by the
            // summary from their abbreviation, and every other statistic computes its own text.
            String text = statistic == HUDStatistic.NONE ? ""
                    : statistic.getCategory() == CUSTOM_FORMULAS ? summary.formatStat(statistic.getAbbreviation())
                    : statistic.apply(summary, false, hudShowsProbabilities, hudShowsFractions);
            // Blank cells stay blank; otherwise an abbreviation VPIP and a value 23 would read
            // VPIP 23.
            if (showLabels && !text.isEmpty()) {
                text = statistic.getAbbreviation() + " " + text;
            }
            JLabel value = new JLabel(text, SwingConstants.RIGHT);
            value.setFont(font);
            value.setForeground(HudColors.remapColor(statistic.getColor(summary)));
            grid.add(value);
        }
        grid.addMouseListener(mouseAdapter);
        grid.addMouseMotionListener(mouseAdapter);
        panel.add(grid);
        return panel;
    }

    /** The placeholder of a seat without statistics yet. */
    JPanel buildNoStatsPanel(MouseAdapter mouseAdapter, int seatNumber, Font font) {
        PerimeterPanel panel = new PerimeterPanel(HudColors.transparentIfDark(HudColors.getHeaderColor()));
        panel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        JLabel label = new JLabel(Translations.translate("hud.nostatsforseatmessage", seatNumber));
        label.setFont(font);
        label.setForeground(HudColors.mutedColor);
        panel.add(label);
        panel.addMouseListener(mouseAdapter);
        // The adapter sits on the label as well, so a press on the text reaches it with the label
        // as source.
        label.addMouseListener(mouseAdapter);
        return panel;
    }

    /**
     * The icon standing for a HUD state in the control bar: green while statistics show, red while
     * the HUD is disabled, grey otherwise.
     */
    static Icon iconFor(HUDState state) {
        // DISPLAYING_DATA is tested before isDisabled, so a displaying state is always green.
        Color color = state == HUDState.DISPLAYING_DATA ? new Color(0x4caf50)
                : state.isDisabled() ? new Color(0xe5534b) : HudColors.mutedColor;
        return new StateIcon(color);
    }

    /** A small dot; another icon set on it is drawn instead. */
    static class StateIcon implements Icon {
        private final Color color;
        /**
         * Null until setIcon; once set, it decides both the painting and the size.
         */
        private Icon icon;

        StateIcon(Color color) {
            this.color = color;
        }

        void setIcon(Icon icon) {
            // Does not repaint; the change shows the next time the holder paints.
            this.icon = icon;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (icon != null) {
                icon.paintIcon(c, g, x, y);
                return;
            }
            // Paints on a copy of the graphics, so the hint and colour do not leak to the caller.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(color);
            // At the default 10 by 10 size, the dot is 8 pixels wide with a 1-pixel margin on each
            // side.
            g2.fillOval(x + 1, y + 1, getIconWidth() - 2, getIconHeight() - 2);
            g2.dispose();
        }

        @Override
        public int getIconWidth() {
            return icon != null ? icon.getIconWidth() : 10;
        }

        @Override
        public int getIconHeight() {
            return icon != null ? icon.getIconHeight() : 10;
        }
    }

    /** A panel filled with one colour inside rounded corners. */
    static class ColorPanel extends JPanel {
        private Color color;

        ColorPanel(Color color) {
            this.color = color;
            // Not opaque, so the corners outside the rounded fill show what is behind, and
            // super.paintComponent below adds no background over the fill.
            setOpaque(false);
        }

        void setColor(Color color) {
            this.color = color;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(color);
            g2.fill(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), ARC, ARC));
            g2.dispose();
            super.paintComponent(g);
        }
    }

    /** A {@link ColorPanel} that can also draw a coloured line along its edge. */
    static class PerimeterPanel extends ColorPanel {
        private Color perimeterColor;
        private int perimeterWidth;

        PerimeterPanel(Color color) {
            super(color);
        }

        void setPerimeter(Color color, int width) {
            this.perimeterColor = color;
            this.perimeterWidth = width;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // No line is drawn until setPerimeter has given a colour.
            if (perimeterColor == null) {
                return;
            }
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(perimeterColor);
            g2.setStroke(new BasicStroke(perimeterWidth));
            // The stroke is centred on the outline, so the outline is inset by half the width: at
            // width 2 the rectangle runs from 1 to the width minus 1, and the line's outer edge
            // meets the panel's edge.
            float inset = perimeterWidth / 2f;
            g2.draw(new RoundRectangle2D.Float(inset, inset, getWidth() - perimeterWidth, getHeight() - perimeterWidth, ARC, ARC));
            g2.dispose();
        }
    }
}
