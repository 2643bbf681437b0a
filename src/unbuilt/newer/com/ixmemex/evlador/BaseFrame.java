/*
 * Base for a window whose subclass supplies the content pane. The constructor sets the system
 * look-and-feel on the calling thread. It then queues frame creation on the Swing event thread,
 * where createContentPane is called and the frame is packed, centred and shown.
 */
package com.ixmemex.evlador;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public abstract class BaseFrame {
    protected JFrame frame;

    /**
     * Frame creation is queued, so frame is still null right after the constructor returns, until
     * the event thread runs the task.
     */
    public BaseFrame(String title) {
        setSystemLookAndFeel();
        SwingUtilities.invokeLater(() -> {
            frame = new JFrame(title);
            // Closing this frame exits the JVM.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setContentPane(createContentPane());
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }

    private void setSystemLookAndFeel() {
        try {
            // Any look-and-feel failure is rethrown as a RuntimeException, which aborts the
            // constructor before the frame task is queued.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JFrame getFrame() {
        return frame;
    }

    /**
     * Runs on the event thread, so it relies on the constructor's queued task having set frame
     * first.
     */
    public void showFrame() {
        SwingUtilities.invokeLater(() -> frame.setVisible(true));
    }

    public abstract JComponent createContentPane();
}
