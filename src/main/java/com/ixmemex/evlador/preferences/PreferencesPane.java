/*
 * Wraps a PreferencesTreePanel, exposes its component and forwards the two page-selection calls to
 * it.
 */
package com.ixmemex.evlador.preferences;

import javax.swing.JComponent;

public class PreferencesPane {

    private final JComponent component;
    private PreferencesTreePanel treePanel;

    public PreferencesPane() {
        // createTreePanel also assigns treePanel, so the component and the forwarding methods
        // refer to the same panel.
        component = createTreePanel();
    }

    private JComponent createTreePanel() {
        treePanel = new PreferencesTreePanel();
        return treePanel.getComponent();
    }

    public JComponent getComponent() {
        return component;
    }

    public void selectHudGeneral() {
        treePanel.selectHudGeneral();
    }

    public void selectPendingNode() {
        treePanel.selectPendingNode();
    }

}
