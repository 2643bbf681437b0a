/*
 * Tab page that shows the trial activation form. The form is placed inside a JFrame, and that
 * frame's root pane is handed out as the page content.
 */
package com.ixmemex.evlador;

import static com.ixmemex.evlador.translations.Translations.translate;

import com.ixmemex.evlador.gui.forms.SharkScopeTrialPanel;
import com.evlador.parser.logger.Log;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class DealActivationPage<T> extends AbstractTabPanel {
    private JFrame frame = null;
    private SharkScopeTrialPanel activationForm = null;

    public DealActivationPage() {
        super("dealActivationsPage", translate("sourcelist.deals"));
        try {
            // An IOException while building the form is only logged, and the constructor still
            // returns.
            createFrame();
        } catch (IOException e) {
            Log.error("Cannot create deal activations page: " + e.getMessage());
        }
    }

    private void createFrame() throws IOException {
        activationForm = new SharkScopeTrialPanel();
        frame = new JFrame();
        // The frame exists so its root pane can serve as content. The frame itself is never made
        // visible here.
        frame.getContentPane().add(activationForm.getComponent());
        frame.pack();
        frame.setLocationRelativeTo(null);

    }

    @Override
    public JComponent getContent() {
        return frame.getRootPane();
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public void showOnboarding() {

    }
}
