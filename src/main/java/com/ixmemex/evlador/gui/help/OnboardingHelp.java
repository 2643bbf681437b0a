/*
 * Stores named onboarding sequences and plays one back, one bubble at a time. register turns
 * parallel lists into steps stored under a name. show looks up a name and runs a single Runnable
 * on the event thread. That Runnable opens the current step's bubble and schedules itself again
 * when the bubble's button is pressed.
 */
package com.ixmemex.evlador.gui.help;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.logger.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class OnboardingHelp {

    /**
     * Registering a name that already exists replaces its earlier steps.
     */
    private static final Map<String, List<OnboardingStep>> sequences = new ConcurrentHashMap<>();

    public static void register(String name, List<JComponent> targets, List<String> texts, List<HelpBubbleConfig> bubbles) {
        List<OnboardingStep> steps = new ArrayList<>();
        // The step count follows bubbles. Targets and texts need at least as many entries, or get
        // throws IndexOutOfBoundsException; any extra entries are ignored.
        for (int i = 0; i < bubbles.size(); i++) {
            steps.add(new OnboardingStep(targets.get(i), texts.get(i), bubbles.get(i)));
        }
        sequences.put(name, steps);
    }

    public static void show(String name) {
        if (!sequences.containsKey(name)) {
            Log.error("Cannot find onboarding sequence with name: " + name);
            JOptionPane.showMessageDialog(
                    Launcher.getInstance().getMainFrame(),
                    Messages2.getMessage("onboarding.help.not.available")
            );
            return;
        }
        Log.info("Showing onboarding sequence: " + name);
        List<OnboardingStep> steps = sequences.get(name);
        // One-element arrays serve as mutable holders, because the anonymous Runnable and the
        // lambda can capture only effectively final locals.
        int[] index = new int[]{0};
        OnboardingBubble[] current = new OnboardingBubble[]{null};

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Disposes any bubble left over from the previous pass before the next one is
                // built.
                if (current[0] != null) {
                    current[0].dispose();
                }

                if (index[0] < steps.size()) {
                    OnboardingStep step = steps.get(index[0]);
                    int i = index[0] + 1;
                    int s = steps.size();
                    current[0] = new OnboardingBubble(step.target, step.text, step.bubble, i, s);
                    // If a step's target cannot be placed, the whole sequence stops and no later
                    // steps are shown.
                    if (!current[0].isShowing()) {
                        current[0].dispose();
                        JOptionPane.showMessageDialog(
                                Launcher.getInstance().getMainFrame(),
                                Messages2.getMessage("onboarding.help.not.available")
                        );
                        return;
                    }
                    current[0].addButtonListener(e -> {
                        current[0].dispose();
                        index[0]++;
                        // Inside the lambda, this is the enclosing Runnable, so the same pass runs
                        // again with the incremented index. Once the index passes the last step,
                        // that run shows nothing more.
                        SwingUtilities.invokeLater(this); // Show next bubble
                    });
                    current[0].setVisible(true);
                    // Focus moves to the target after the bubble opens, so the user can act on the
                    // highlighted control.
                    step.target.requestFocusInWindow();
                }
            }
        });

    }
}
