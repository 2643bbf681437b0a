/*
 * Shows a placeholder for the compare-to-self view. The scroll pane stays empty until the first
 * applyFilter call, then holds an HTML pane with one link that opens the preferences dialog
 * through PreferencesAction. Data refresh and activation do nothing, so only filter changes touch
 * the content.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.actions.PreferencesAction;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.TableType;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class CompareToSelfEmptyPanel extends SourceListComponent {
    private final JScrollPane scrollPane = new JScrollPane();
    private final TableType tableType;

    protected CompareToSelfEmptyPanel(TableType tableType) {
        // The component key includes the table type name, so panels for different table types get
        // distinct keys.
        super("compareToSelfPanelEmpty" + tableType.name(), Messages2.getMessage("comparetoself.title"));

        this.tableType = tableType;
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public JComponent getComponent() {
        return scrollPane;
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        // Each call builds a fresh text pane. A viewport shows a single view, so the new pane
        // replaces the previous one rather than stacking beside it.
        buildComingSoonContent();
    }

    private void buildComingSoonContent() {
        JTextPane textPane = new JTextPane();
        textPane.setContentType("text/html");
        textPane.setEditable(false);

        // The href is a bare fragment, so clicking it navigates nowhere; the listener below reacts
        // to the activation event instead.
        textPane.setText("<html><h2>" +
                        "<a href=\"#\">" +
                        Messages2.getMessage("comparetoself.coming.soon") +
                        "</a>" +
                        "</h2>");
        textPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                    // Hover enter and exit events also arrive here and are ignored.
                    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        PreferencesAction.showPreferences();
                    }
            }

        });
        scrollPane.getViewport().add(textPane);
        scrollPane.setVisible(true);
    }
}
