/*
 * Builds a PreferencesDialog once at construction and exposes its view as the panel; each of the
 * four public methods forwards to a single select call on that dialog.
 */
package com.ixmemex.evlador.preferences;

import javax.swing.JComponent;

public class ColourRulesController {
    private final JComponent panel;
    private PreferencesDialog rulesPanel;

    public ColourRulesController() {
        // createPanel also assigns rulesPanel as a side effect, so both fields are set together
        // here before any other method can run.
        panel = createPanel();
    }

    private JComponent createPanel() {
        rulesPanel = new PreferencesDialog();
        return rulesPanel.getView();
    }

    public JComponent getPanel() {
        return panel;
    }

    public void loadRules() {
        rulesPanel.selectHudGeneral();
    }

    public void saveRules() {
        rulesPanel.selectLanguage();
    }

    public void resetRules() {
        rulesPanel.selectCustomFormulas();
    }

    public void cancelRules() {
        rulesPanel.selectHudLayouts();
    }
}
