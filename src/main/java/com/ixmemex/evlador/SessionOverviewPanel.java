/*
 * Tab wrapping the session package's overview panel: it keeps only that panel's root component as
 * content and starts session tracking with the panel while the tab is built. isEnabled returns
 * false, and showOnboarding registers nothing.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.customformulas.SessionTracking;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Component;

import javax.swing.JComponent;

public class SessionOverviewPanel extends AbstractTabPanel
{

	private final JComponent panel;

	public SessionOverviewPanel()
	{
		super("sessionOverview", Translations.get("sessionoverview.title"));

		// This class has the same simple name, so the fully qualified name is needed here.
		final com.ixmemex.evlador.session.SessionOverviewPanel panel = new com.ixmemex.evlador.session.SessionOverviewPanel();
		this.panel = panel.getRootComponent();

		SessionTracking.startTracking(panel);
	}

	@Override
	public JComponent getContent()
	{
		return this.panel;
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

    @Override
    public void setActive(boolean active) {
        final ThemeManager themeManager = ThemeManager.getInstance();

        themeManager.applyTheme(this.getContent());

        for (final Component component : this.getContent().getComponents()) {
            themeManager.applyThemeToComponent(component);
        }
    }

	@Override
	public void showOnboarding()
	{}
}
