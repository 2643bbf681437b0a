/*
 * Hosts the session overview view in the source list and starts its session handling. The
 * constructor creates the inner SessionOverviewPanel view and keeps its panel as this entry's
 * component. It then passes the view to SessionFactory.start. The entry opts out of filtering, and
 * refreshData does nothing.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.SessionFactory;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Component;

import javax.swing.JComponent;

public class SessionOverviewPanel extends SourceListComponent {

    private final JComponent overviewPanel;


    public SessionOverviewPanel() {
        super("sessionOverview", Messages2.getMessage("sessionoverview.title"));
        // Fully qualified because this class shares the simple name SessionOverviewPanel.
        var sessionOverviewPanel = new com.ixmemex.evlador.session.SessionOverviewPanel();
        overviewPanel = sessionOverviewPanel.getPanel();

        // Called after overviewPanel is assigned, so the component is in place before the view is
        // handed on.
        SessionFactory.start(sessionOverviewPanel);
    }

    @Override
    public JComponent getComponent() {
        return overviewPanel;
    }

    @Override
    public boolean isFilterable() {
        return false;
    }

    @Override
    public void setActive(boolean isActive) {
        var theme = ThemeManager.getInstance();
        theme.applyTheme(getComponent());
        for (Component component : getComponent().getComponents()) {
            theme.applyTheme(component);
        }
    }

    @Override
    public void refreshData() {
    }

}
