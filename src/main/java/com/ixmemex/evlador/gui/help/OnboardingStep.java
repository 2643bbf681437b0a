/*
 * Holds one step's target, text and bubble config; OnboardingHelp reads these package-private
 * fields directly.
 */
package com.ixmemex.evlador.gui.help;

import javax.swing.JComponent;

public class OnboardingStep {
    JComponent target;
    String text;
    HelpBubbleConfig bubble;

    protected OnboardingStep(JComponent target, String text, HelpBubbleConfig bubble) {
        this.target = target;
        this.text = text;
        this.bubble = bubble;
    }
}
