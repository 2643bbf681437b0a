/*
 * Renders each diagnostic task as a list cell with a status icon beside a title and a smaller
 * detail line. getListCellRendererComponent casts the list value and hands it to renderCell, which
 * builds a new component tree on every call instead of reusing one, so no component is shared
 * between cells.
 */
package com.ixmemex.evlador.diagnostics;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;

public class DiagnosticCellRenderer implements ListCellRenderer {

    /**
     * Reads the status, description and detail from the task, so a null value fails on the first
     * of these calls.
     */
    public Component renderCell(JList list, DiagnosticTask value, int index, boolean isSelected, boolean cellHasFocus) {

        StatusIconLabel statusIconLabel = new StatusIconLabel();
        statusIconLabel.setStatus(value.getStatus());

        JLabel titleLabel = new JLabel(value.getDescription());
        titleLabel.setFont(Fonts.titleFont());

        JLabel subMessageLabel = new JLabel(value.getDetail());
        subMessageLabel.setForeground(Color.DARK_GRAY);
        subMessageLabel.setFont(Fonts.detailFont());

        // The row holds the icon, a 5-pixel gap, then the title stacked over the detail; the
        // 5-pixel empty border pads the content on every side.
        Box inner = BoxBuilder.createHorizontal()
                .add(statusIconLabel)
                .addRigidArea(5, 5)
                .add(BoxBuilder.createVertical().add(titleLabel).add(subMessageLabel).getBox())
                .getBox();
        inner.setOpaque(false);
        inner.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // A left-aligned FlowLayout with zero gaps keeps the content at its preferred size against
        // the left edge, while the opaque panel fills the whole cell with the background chosen
        // below.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(inner);
        panel.setOpaque(true);

        // Selected cells take the list's selection colors and turn both labels white; unselected
        // cells keep the detail dark gray.
        if (isSelected) {
            panel.setBackground(list.getSelectionBackground());
            panel.setForeground(list.getSelectionForeground());
            titleLabel.setForeground(Color.WHITE);
            subMessageLabel.setForeground(Color.WHITE);
        } else {
            panel.setBackground(list.getBackground());
            panel.setForeground(list.getForeground());
        }

        return panel;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Any value that is not a DiagnosticTask throws ClassCastException here.
        return renderCell(list, (DiagnosticTask) value, index, isSelected, cellHasFocus);
    }
}
