/*
 * Keeps help sequences in a static map from name to steps, each step pairing a target component
 * with its text and bubble placement. Pages fill the map through register or its aliases; showHelp
 * or showSequence later reads one sequence and walks it on the event dispatch thread, one dialog
 * at a time, each dialog's button posting the next step. The map is concurrent, so one thread can
 * register while another shows.
 */
package com.ixmemex.evlador.gui.help;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Named help sequences: each page registers its bubbles once, and the help button shows them one
 * after another.
 */
public class HelpBubbles {

    /**
     * Per name, the steps built at the last registration; the list itself is never changed after
     * it is put here.
     */
    private static final Map<String, List<Step>> sequences = new ConcurrentHashMap<>();

    /**
     * The step count follows bubbles; targets need at least as many entries, and a bubble without
     * a text at its index shows none. Registering a name again replaces the earlier sequence.
     */
    public static void register(String name, List<? extends JComponent> targets, List<String> texts, List<? extends HelpBubble> bubbles) {
        List<Step> steps = new ArrayList<>();
        for (int i = 0; i < bubbles.size(); i++) {
            // A missing text becomes an empty string, so with three bubbles and two texts the
            // third step shows no text; targets.get throws if targets is shorter than bubbles.
            steps.add(new Step(targets.get(i), i < texts.size() ? texts.get(i) : "", bubbles.get(i)));
        }
        sequences.put(name, steps);
    }

    /** Registers the page's sequence; it shows when the user asks for help. */
    public static void show(String name, List<? extends JComponent> targets, List<String> texts, List<? extends HelpBubble> bubbles) {
        register(name, targets, texts, bubbles);
    }

    public static void registerSequence(String name, List<? extends JComponent> targets, List<String> texts, List<? extends HelpBubble> bubbles) {
        register(name, targets, texts, bubbles);
    }

    public static void showSequence(String name) {
        showHelp(name);
    }

    /**
     * Shows the bubbles of the sequence one at a time; each one's button moves to the next. An
     * unknown name, or a target that is not on screen, ends with a notice.
     */
    public static void showHelp(String name) {
        List<Step> steps = sequences.get(name);
        if (steps == null) {
            Log.error("Cannot find onboarding sequence with name: " + name);
            showNotAvailable();
            return;
        }
        Log.info("Showing onboarding sequence: " + name);
        // One-element arrays, so the Runnable and the button listener can change the step index
        // and the open dialog between runs.
        int[] index = {0};
        HelpBubbleDialog[] current = {null};
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Closes the previous step's dialog before the next one opens.
                if (current[0] != null) {
                    current[0].dispose();
                }
                // Past the last step the sequence just ends; an empty sequence shows nothing and
                // gives no notice.
                if (index[0] >= steps.size()) {
                    return;
                }
                Step step = steps.get(index[0]);
                current[0] = new HelpBubbleDialog(step.target, step.text, step.bubble, index[0] + 1, steps.size());
                // The dialog is made before the check and thrown away when the target is not on
                // screen, so the rest of the sequence is skipped.
                if (!step.target.isShowing()) {
                    current[0].dispose();
                    showNotAvailable();
                    return;
                }
                current[0].addButtonListener(e -> {
                    index[0]++;
                    // Posting this same Runnable again runs the next step after the click has been
                    // handled.
                    SwingUtilities.invokeLater(this);
                });
                current[0].setVisible(true);
                step.target.requestFocusInWindow();
            }
        });
    }

    private static void showNotAvailable() {
        JOptionPane.showMessageDialog(Launcher.getInstance().getMainFrame(), Translations.get("onboarding.help.not.available"));
    }

    private static class Step {
        final JComponent target;
        final String text;
        final HelpBubble bubble;

        Step(JComponent target, String text, HelpBubble bubble) {
            this.target = target;
            this.text = text;
            this.bubble = bubble;
        }
    }
}
