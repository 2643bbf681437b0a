/*
 * Exposes a SharkScopeTrialPanel as a source-list page by placing it in a JFrame and returning
 * that frame's root pane. The frame is never shown here, and activation and refresh do nothing.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.forms.SharkScopeTrialPanel;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.logger.Log;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class DealActivationsPage<T> extends SourceListComponent {
    private JFrame frame = null;
    private SharkScopeTrialPanel panel = null;

    protected DealActivationsPage() {
        super("dealActivationsPage", Messages2.getMessage("sourcelist.deals"));
        // An IOException is only logged, so the page is still constructed, but frame stays null
        // and getComponent has nothing to return.
        try {
            createUi();
        } catch (IOException ex) {
            Log.error("Cannot create deal activations page: " + ex.getMessage());
        }
    }

    private void createUi() throws IOException {
        panel = new SharkScopeTrialPanel();

        frame = new JFrame();
        frame.getContentPane().add(panel.getComponent());
        frame.pack();
        frame.setLocationRelativeTo(null);
    }

    /**
     * Returns the root pane rather than the panel itself, so the trial panel is reached through
     * the frame's content pane.
     */
    @Override public JComponent getComponent() {
        return frame.getRootPane();
    }

    @Override public void setActive(boolean value) {
    }

    @Override
    public void refreshData() {

    }
}
