/*
 * Lays out every HandType as a button in a 13 by 13 grid: pairs go on the diagonal, hands whose
 * text contains "o" go below it, and the rest go above it with "s" added to their label. Each list
 * is filled in the order HandType.values() returns, so that order decides where each hand lands.
 * The buttons are kept in a map keyed by hand type, and setCellStyle uses that map to restyle a
 * single cell later.
 */
package com.ixmemex.evlador.matrix;

import com.ixmemex.evlador.statistics.HandType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.metal.MetalButtonUI;

public class HandMatrixPanel extends JPanel {

    /**
     * Holds one entry per button added to the grid; setCellStyle looks cells up here.
     */
    private final Map<HandType, JButton> buttons = new HashMap<HandType, JButton>();

    public HandMatrixPanel() {
        buildGrid();
    }

    private void buildGrid() {

        // GridLayout fills cells row by row in the order components are added, so the nested loops
        // below must add buttons in row-major order.
        setLayout(new GridLayout(13, 13));

        {
            HandType[] hands = HandType.values();

            List<HandType> pairHands = new ArrayList<HandType>();
            List<HandType> nonPairOffsuitHands = new ArrayList<HandType>();
            List<HandType> nonPairSuitedHands = new ArrayList<HandType>();

            for (HandType hand : hands) {
                String handText = hand.toString();

                // A hand counts as a pair when its first two characters are equal.
                if (handText.substring(0, 1).equals(handText.substring(1, 2))) {
                    pairHands.add(hand);
                } else if (hand.toString().contains("o")) {
                    nonPairOffsuitHands.add(hand);
                } else {
                    nonPairSuitedHands.add(hand);
                }
            }

            // Suited hands are handed out in order as the cells right of the diagonal are visited
            // row by row, so row 0 takes the first 12, row 1 the next 11, and so on.
            int nonPairSuitedCount = 0;

            // Gives the start offset into the offsuit list for each column. Column c holds 12 - c
            // offsuit cells, so each entry adds the previous column's count: 0, then 12, then 12 +
            // 11 = 23. For example, row 3, column 1 reads index 12 + (3 - 1) - 1 = 13. Column 12
            // never lies below the diagonal, so 12 offsets are enough.
            int[] gridIndex = {0, 12, 23, 33, 42, 50, 57, 63, 68, 72, 75, 77};

            for (int row = 0; row < 13; row++) {
                for (int col = 0; col < 13; col++) {

                    final HandType handType;
                    String cellText = null;

                    if (col == row) {
                        handType = pairHands.get(col);
                        cellText = handType.toString();
                    } else if (col < row) {
                        handType = nonPairOffsuitHands.get(gridIndex[col] + (row - col) - 1);
                        cellText = handType.toString();
                    } else {
                        handType = nonPairSuitedHands.get(nonPairSuitedCount);
                        nonPairSuitedCount += 1;
                        cellText = handType.toString() + "s";
                    }

                    JButton button = new JButton(cellText);

                    button.setMaximumSize(new Dimension(20, 20));
                    button.setUI(new MetalButtonUI());
                    button.setBorderPainted(true);
                    button.setBorder(new EtchedBorder());

                    add(button);
                    buttons.put(handType, button);
                }
            }
        }

    }

    /**
     * Does nothing for a hand type without a button. The changes run later on the event dispatch
     * thread, so this may be called from any thread. setOpaque(true) lets the background color
     * paint. A null tooltip clears the tooltip to an empty string, and any other tooltip is
     * prefixed with the hand's text.
     */
    public void setCellStyle(final HandType handType,
                             final Color background,
                             final Color foreground,
                             final String tooltip) {
        JButton button = buttons.get(handType);
        if (button != null) {
            SwingUtilities.invokeLater(() -> {
                button.setBackground(background);
                button.setOpaque(true);
                button.setForeground(foreground);
                if (tooltip != null) {
                    button.setToolTipText(handType.toString() + ": " + tooltip);
                } else {
                    button.setToolTipText("");
                }
                button.repaint();
            });
        }
    }

    /**
     * Shows the panel alone in an 800 by 800 frame.
     */
    public static void main(String[] args) {
        HandMatrixPanel handMatrixPanel = new HandMatrixPanel();
        JFrame f = new JFrame();
        f.add(handMatrixPanel);
        f.setMinimumSize(new Dimension(800, 800));
        f.setLocation(new Point(100, 100));
        f.setVisible(true);
    }
}
