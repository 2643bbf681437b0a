/*
 * Constructing a viewer builds its form, stops and waits for any reader thread left by an earlier
 * viewer, then starts a new one. show later places the form in a window. The reader polls the log
 * file's length about every three seconds and reads only the lines appended since the last pass,
 * through one open reader. It keeps a bounded tail of lines and hands the joined text to the event
 * thread. Pressing Close or closing the window calls stop, which clears running and wakes the
 * waiting reader so it exits and clears thread.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.util.AppConstants;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.evlador.parser.logger.Log;
import com.google.common.util.concurrent.Uninterruptibles;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Shows the app log file and refreshes it from a background thread. thread and running are static,
 * so one reader thread runs at a time, for the latest viewer.
 */
public class LogViewer implements Runnable {
    private JFrame frame;

    private JPanel panel;
    private JTextArea logArea;
    private JButton closeButton;
    private static Thread thread = null;

    private static boolean running = false;
    private static String logPath;
    private static final Integer MAX_LINES = 10000;

    public LogViewer() {
        setupUI();

        logPath = AppConstants.LOG_FILE_PATH;
        logArea.setLineWrap(true);

        // Starts a reader for this viewer; one still running for an earlier viewer is stopped first.
        Thread previous = thread;
        if (previous != null) {
            stop();
            // Waiting here matters because run sets thread to null as its last step, and the null
            // check below starts a new reader only after that. The join keeps waiting even if the
            // current thread is interrupted.
            Uninterruptibles.joinUninterruptibly(previous);
        }
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }

        // frame is assigned only in show, so this button expects show to have been called first.
        closeButton.addActionListener(e -> {
            stop();
            frame.setVisible(false);
            frame = null;
        });

        logArea.addMouseListener(new LogPopupListener(logArea));
    }

    public void show() {
        frame = new JFrame("Log: " + logPath);
        frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    stop();
                }
            }
        );

        frame.getContentPane().add(this.panel);

        frame.setMinimumSize(new Dimension(600, 800));
        frame.setPreferredSize(new Dimension(1000, 800));

        final Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            final Point mainFrameLocation = launcher.getMainFrame().getLocation();
            // Offsets the log window 50 pixels right and down from the main window when a launcher
            // exists; otherwise the frame keeps its default location.
            Point ourFrameLocation = new Point(mainFrameLocation.x + 50, mainFrameLocation.y + 50);
            frame.setLocation(ourFrameLocation);
        }

        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Works on the static fields, so it stops the current reader whichever viewer started it.
     * notify must hold the thread's monitor, and it wakes the reader from its timed wait so it
     * sees running as false at once instead of up to three seconds later.
     */
    public void stop() {
        if (thread != null) {
            running = false;
            synchronized (thread) {
                thread.notify();
            }
        }
    }

    /**
     * If the log file is missing, the error is logged and running is cleared, so the loop never
     * runs with a null reader and the method only clears thread.
     */
    public void run() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(logPath));
        } catch (FileNotFoundException e) {
            Log.error("Log viewer, file not found error", e);
            running = false;
        }
        String line;
        LinkedList<String> lines = new LinkedList<>();
        final StringBuilder builder = new StringBuilder();
        // lastModified holds the file length seen at the last read, not a timestamp. A pass reads
        // only when the file has grown past that length, so a file that shrank is not read again
        // until it exceeds the old length.
        long lastModified = 0;
        while (running) {
            File logFile = new File(logPath);
            long length = logFile.length();
            if (length > lastModified) {
                lastModified = length;
                int count = lines.size();
                try {
                    // The same reader resumes where the previous pass stopped, so only new lines
                    // are read, until readLine returns null at the current end of file.
                    while ((line = br.readLine()) != null) {
                        count++;
                        // For example, with 9999 lines held, the next line makes count 10000. The
                        // oldest line is removed and count is reset to 9999, so the list holds at
                        // most MAX_LINES - 1 lines.
                        if (count >= MAX_LINES) {
                            count = MAX_LINES-1;
                            lines.remove(0);
                        }
                        lines.add(line);
                    }
                    if (builder.length() > 0) {
                        builder.delete(0, builder.length()-1);
                    }
                    // Rejoins every held line with CRLF; the trim on the event thread removes the
                    // trailing line break.
                    for (String l : lines) {
                        builder.append(l);
                        builder.append("\r\n");
                    }
                    // The text area is updated on the Swing event thread, followed by a scroll to
                    // the newest line.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            logArea.setText(builder.toString().trim());
                            logArea.repaint();
                            scrollToBottom();
                        }
                    });
                } catch (Exception ex) {
                    Log.error("Log viewer error", ex);
                    running = false;
                }
            }
            if (running) {
                synchronized (thread) {
                    try {
                        // The timed wait returns after three seconds for the next poll, or earlier
                        // when stop notifies; an interrupt just starts the next pass.
                        thread.wait(3000);
                    } catch (InterruptedException e) {
                        /* ignore */
                    }
                }
            }
        }
        // Clearing thread lets a later viewer's constructor start a fresh reader.
        thread = null;
    }

    private void scrollToBottom() {
        // Relies on the nesting built in setupUI: the text area's parent is the scroll pane's
        // viewport, and the viewport's parent is the scroll pane.
        final JScrollPane scrollPane = (JScrollPane) logArea.getParent().getParent();
        scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
    }

    /** Builds the form's components. */
    private void setupUI() {
        // A two-row grid: the scrolling text area in row 0 grows both ways, and the Close button
        // sits right-aligned in row 1 with a preferred size of 100 by 30.
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel.setMaximumSize(new Dimension(2000, 2000));
        panel.setMinimumSize(new Dimension(700, 400));
        panel.setPreferredSize(new Dimension(700, 400));
        panel.setRequestFocusEnabled(true);
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        logArea = new JTextArea();
        scrollPane1.setViewportView(logArea);
        closeButton = new JButton();
        setMnemonicText(closeButton, getBundleString("MessagesBundle", "button.close"));
        panel.add(closeButton, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, 30), null, 0, false));
    }

    /**
     * Shared by all instances once the first lookup succeeds.
     */
    private static Method bundleGetter = null;

    /**
     * Looks up IntelliJ's DynamicBundle.getBundle(String, Class) by reflection, so there is no
     * compile-time dependency on that class. Any failure, including the class being absent, falls
     * back to ResourceBundle.getBundle. getString throws MissingResourceException for an unknown
     * key.
     */
    private String getBundleString(String bundleName, String textId) {
        ResourceBundle resourceBundle;
        try {
            final Class clazz = getClass();
            if (bundleGetter == null) {
                bundleGetter = clazz.getClassLoader().loadClass("com.intellij.DynamicBundle").getMethod("getBundle", String.class, Class.class);
            }
            resourceBundle = (ResourceBundle) bundleGetter.invoke(null, bundleName, clazz);
        } catch (Exception e) {
            resourceBundle = ResourceBundle.getBundle(bundleName);
        }
        return resourceBundle.getString(textId);
    }

    /**
     * Removes '&' markers and uses the first marked character as the mnemonic. For example,
     * "&Close" gives the text "Close" with mnemonic 'C' at index 0. "A&&B" gives "A&B" with no
     * mnemonic, because a doubled '&' stays as one literal. A lone '&' at the end is dropped.
     */
    private void setMnemonicText(final AbstractButton button, final String s) {
        final StringBuffer strippedValue = new StringBuffer();
        boolean found = false;
        char mnemonic = 0;
        int mnemonicIndex = -1;

        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '&') {
                i += 1;

                if (i == s.length()) {
                    break;
                }

                if (!found) {
                    if (s.charAt(i) != '&') {
                        found = true;

                        mnemonic = s.charAt(i);
                        mnemonicIndex = strippedValue.length();
                    }
                }
            }

            strippedValue.append(s.charAt(i));
        }

        button.setText(strippedValue.toString());

        if (found) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    public JComponent getComponent() {
        return panel;
    }


}
