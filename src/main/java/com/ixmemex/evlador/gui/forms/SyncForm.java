/*
 * Builds a panel of six labels in one growing column: a bold status line, a gap, then five detail
 * lines, all pinned to the top of the root panel. The form never changes the text after
 * construction. Callers reach each label through its getter and set the text themselves.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The SharkScope sync page: a status line and, under it, one line each for fetched tournaments,
 * the fetch result, uploads, reports and opted-out networks. The page fills in the lines.
 */
public class SyncForm {

    /**
     * Shows the never-synced text until a caller replaces it.
     */
    private final JLabel statusLabel = new JLabel(Translations.get("sharkscopesync.neversynced"));
    /**
     * Each detail line starts as a single space, so it keeps its height while blank.
     */
    private final JLabel fetchLabel = new JLabel(" ");
    private final JLabel fetchResultLabel = new JLabel(" ");
    private final JLabel uploadLabel = new JLabel(" ");
    private final JLabel reportLabel = new JLabel(" ");
    private final JLabel optedOutLabel = new JLabel(" ");
    private final JPanel bodyPanel;
    private final JPanel rootPanel = new JPanel(new BorderLayout());

    public SyncForm() {
        statusLabel.setFont(statusLabel.getFont().deriveFont(Font.BOLD));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref:grow"));
        builder.setDefaultDialogBorder();
        builder.append(statusLabel);
        builder.appendUnrelatedComponentsGapRow();
        builder.nextLine(2);
        // The order of this array is the on-screen order, from top to bottom.
        for (JLabel label : new JLabel[]{fetchLabel, fetchResultLabel, uploadLabel, reportLabel, optedOutLabel}) {
            builder.append(label);
        }
        bodyPanel = builder.getPanel();
        // NORTH keeps the lines at their preferred height at the top when the root panel is taller
        // than they are.
        rootPanel.add(bodyPanel, BorderLayout.NORTH);
    }

    public JPanel getRootPanel() {
        return rootPanel;
    }

    public JPanel getBodyPanel() {
        return bodyPanel;
    }

    public JLabel getStatusLabel() {
        return statusLabel;
    }

    public JLabel getFetchLabel() {
        return fetchLabel;
    }

    public JLabel getFetchResultLabel() {
        return fetchResultLabel;
    }

    public JLabel getUploadLabel() {
        return uploadLabel;
    }

    public JLabel getReportLabel() {
        return reportLabel;
    }

    public JLabel getOptedOutLabel() {
        return optedOutLabel;
    }
}
