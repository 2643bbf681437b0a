/*
 * Builds the disclaimer as a centred vertical stack of white labels and an accept button inside
 * the panel from WindowHelper, and keeps the action to run when that button is pressed. The owner
 * sets the action, calls buildPanel and shows the returned panel in a dialog or in the main
 * window; getDialog tells the two apart afterwards.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The disclaimer the user acknowledges before the program is first used: what the program does
 * and does not do, and an accept button. In demo form (builds with a licence and trial) it also
 * names the full-feature trial.
 */
public class DisclaimerPanel {

    /**
     * Fixed at construction; decides whether the trial heading is added at the top.
     */
    private final boolean demoMode;
    /**
     * Set by buildPanel and null until then, which getDialog relies on.
     */
    private JPanel panel;
    /**
     * Does nothing until setAcknowledgeAction is called.
     */
    private Action acknowledgeAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
        }
    };

    public DisclaimerPanel(boolean demoMode) {
        this.demoMode = demoMode;
    }

    /**
     * The field is read when the button is pressed, not when the panel is built, so setting it
     * before or after buildPanel both work.
     */
    public void setAcknowledgeAction(Action acknowledgeAction) {
        this.acknowledgeAction = acknowledgeAction;
    }

    /**
     * Each call builds a fresh panel and replaces the stored one, so getDialog looks only at the
     * panel built last.
     */
    public JPanel buildPanel() {
        Box box = Box.createVerticalBox();
        box.setOpaque(false);
        // Glue at both ends of the stack centres the texts and the button vertically in the panel.
        box.add(Box.createVerticalGlue());
        if (demoMode) {
            box.add(createLabel(Translations.translate("dislaimer.fullfeaturetrialversion"), 18f, Font.BOLD));
            box.add(Box.createVerticalStrut(10));
        }
        box.add(createLabel(Translations.translate("disclaimer.whatyouneedtoknow", AppConstants.APP_NAME), 22f, Font.BOLD));
        box.add(Box.createVerticalStrut(15));
        for (String key : new String[]{"disclaimer.point1", "disclaimer.point2", "disclaimer.point3", "disclaimer.point4"}) {
            box.add(createLabel(Translations.translate(key), 16f, Font.PLAIN));
            box.add(Box.createVerticalStrut(10));
        }
        box.add(createLabel(Translations.translate("disclaimer.weneedyoutoacknowlegde"), 16f, Font.PLAIN));
        box.add(Box.createVerticalStrut(30));
        JButton acceptButton = new JButton(Translations.translate("disclaimer.acceptandcontinue"));
        // deriveFont(15f) sets the size and deriveFont(Font.BOLD) the style; the float literal
        // matters, since an int argument would be taken as a style.
        acceptButton.setFont(FontUtils.getDefaultFont().deriveFont(15f).deriveFont(Font.BOLD));
        acceptButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        // The event's source is this panel, not the button.
        acceptButton.addActionListener(e -> acknowledgeAction.actionPerformed(
                new ActionEvent(DisclaimerPanel.this, ActionEvent.ACTION_PERFORMED, "acknowledge")));
        box.add(acceptButton);
        box.add(Box.createVerticalGlue());

        panel = WindowHelper.createDisclaimerPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(25, 40, 20, 40));
        panel.add(box);
        // This is the size a dialog packs to; the 40-pixel side borders leave 920 pixels of width
        // for the stack.
        panel.setPreferredSize(new Dimension(1000, 600));
        return panel;
    }

    /**
     * The dialog the panel is shown in, or null while it is a card of the main window or not
     * built yet.
     */
    public JDialog getDialog() {
        return panel == null ? null : (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, panel);
    }

    /**
     * Every text goes through here, headings and points alike, as white centred text in the given
     * size and style.
     */
    private static JLabel createLabel(String text, float size, int style) {
        // The html wrapper lets long texts wrap within the label's width.
        JLabel label = new JLabel("<html><center>" + text + "</center></html>");
        label.setFont(FontUtils.getDefaultFont().deriveFont(size).deriveFont(style));
        label.setForeground(Color.WHITE);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        // Capping the width at 800 makes long texts wrap onto several lines inside the 920-pixel
        // space, while the height stays free.
        label.setMaximumSize(new Dimension(800, Integer.MAX_VALUE));
        return label;
    }
}
