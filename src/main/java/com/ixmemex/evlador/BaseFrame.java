/*
 * Base for top-level Swing windows: the constructor applies the system look and feel, then queues
 * a job on the event dispatch thread that builds a JFrame around the subclass's createContentPane
 * result, packs it, centres it and shows it. Until that job runs, frame is null.
 */
package com.ixmemex.evlador;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public abstract class BaseFrame {

    protected JFrame frame;

    public BaseFrame(final String title) {
        setLookAndFeel();
        SwingUtilities.invokeLater(() -> {
            frame = new JFrame(title);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setContentPane(createContentPane());
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }

    private void setLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // Any look-and-feel failure is rethrown unchecked, so the constructor fails with it.
            throw new RuntimeException(e);
        }
    }

    public JFrame getFrame() {
        return frame;
    }

    public void show() {
        // Queued after the creation job when both are posted to the event thread, so frame is set
        // by the time this runs.
        SwingUtilities.invokeLater(() -> frame.setVisible(true));
    }

    abstract public JComponent createContentPane();
}
