/*
 * Places a panel in the center of a background panel and adds equal-width margin columns on the
 * left and right. The right column holds the help button at the top. The left column holds an
 * empty icon of the same size, so the centered panel stays horizontally balanced.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.actions.HelpButtonAction;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jdesktop.swingx.icon.EmptyIcon;

public class PanelMarginWrapper {
  @NotNull
  public static JPanel wrapWithMargins(JPanel mainPanel) {
    JPanel outerPanel = WindowUtils.createBackgroundPanel();
    outerPanel.setLayout(new BorderLayout());
    outerPanel.setOpaque(false);
    outerPanel.add(mainPanel, BorderLayout.CENTER);

    JButton helpButton = HelpButtonAction.createHelpButton();

    // The 38-pixel empty icon should match the help button's size for the margins to balance;
    // padding offsets both columns by 35 pixels from the outer edges.
    final int size = 38;
    final int padding = 35;
    Box leftColumn = BoxBuilder.createVertical()
        .setOpaque(false)
        .add(new JLabel(new EmptyIcon(size, size)))
        .addVerticalGlue()
        .setBorder(BorderFactory.createEmptyBorder(padding, padding, 0, 0))
        .getBox();

    Box rightColumn = BoxBuilder.createVertical()
        .setOpaque(false)
        .add(helpButton)
        .addVerticalGlue()
        .setBorder(BorderFactory.createEmptyBorder(padding, 0, 0, padding))
        .getBox();

    // Keeps the help button pinned to the top-right corner of its column.
    helpButton.setAlignmentY(Component.TOP_ALIGNMENT);
    helpButton.setAlignmentX(Component.RIGHT_ALIGNMENT);

    outerPanel.add(leftColumn, BorderLayout.WEST);
    outerPanel.add(rightColumn, BorderLayout.EAST);

    return outerPanel;
  }
}
