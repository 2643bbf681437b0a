package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.util.AppSettings;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.evlador.parser.logger.Log;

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

public class LogViewer implements Runnable {
  // variables
  private JFrame window;

  private JPanel panel;
  private JTextArea logArea;
  private JButton closeButton;

  /**
   * The thread to update the log viewer.
   */
  private static Thread watcher = null;

  /**
   * The most recently created viewer, whose text area the watcher updates.
   */
  private static volatile LogViewer current = null;

  /**
   * Set to false by the stop() method.
   */
  private static boolean running = false;

  /**
   * The file the log viewer is displaying.
   */
  private static String logFile;

  /**
   * The max number of lines to keep in memory.
   */
  private static final Integer maxLines = 10000;

  public LogViewer() {

    buildUi();

    logFile = AppSettings.LOG_FILE;
    logArea.setLineWrap(true);

    // The watcher thread is static and shared: a second viewer reuses the running thread instead
    // of starting another, and the thread then updates the newest viewer.
    current = this;
    if (null == watcher) {
      running = true;
      watcher = new Thread(this);
      watcher.start();
    }

    // Closing clears window; a later showWindow creates a new frame.
    closeButton.addActionListener(e -> {
      stop();
      window.setVisible(false);
      window = null;
    });
  }

  public void showWindow() {
    window = new JFrame("Log: " + logFile);

    window.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        stop();
      }
    });

    window.getContentPane().add(panel);

    window.setMinimumSize(new Dimension(600, 800));
    window.setPreferredSize(new Dimension(1000, 800));

    Launcher launcher = Launcher.getInstance();
    if (launcher != null) {
      Point mainLocation = launcher.getMainFrame().getLocation();
      Point newLocation = new Point(mainLocation.x + 50, mainLocation.y + 50);
      window.setLocation(newLocation);
    }
    window.pack();
    window.setVisible(true);
  }

  /**
   * Notifies on the watcher so a pending three-second wait ends at once and the loop sees running
   * as false.
   */
  public void stop() {
    if (null != watcher) {
      running = false;
      synchronized (watcher) {
        watcher.notify();
      }
    }
  }

  /**
   * Polls the log file length and rereads new lines, keeping at most maxLines - 1 of them; clears
   * the static watcher on exit so a later viewer can start a new thread.
   */
  public void run() {
    BufferedReader reader = null;

    try {
      reader = new BufferedReader(new FileReader(logFile));
    } catch (FileNotFoundException ex) {
      Log.error("File not found: " + logFile);
      // If the file is missing the loop never runs, so reader stays null only on a path where it
      // is not read.
      running = false;
    }

    // list of strings (lines) we know about
    LinkedList<String> lines = new LinkedList<>();

    // we will read the whole file then append deltas
    StringBuilder buffer = new StringBuilder();

    // initialize
    long previousLength = 0;
    LogViewer shown = null;

    while (running) {
      LogViewer target = current;

      String line = null;

      // check file size
      long logFileLength = (new File(logFile)).length();
      // Growth or a newer viewer triggers a read; otherwise a file that stays the same size or
      // shrinks is not reread.
      if (logFileLength > previousLength || target != shown) {
        shown = target;

        // set the last file lenth to what it is now
        previousLength = logFileLength;

        // for tracking lines
        int cnt = lines.size();

        // read the new bits
        try {
          while ((line = reader.readLine()) != null) {
            ++cnt;
            // Once the count reaches 10000 the oldest line is dropped, so the list holds at most
            // 9999 lines.
            if (cnt >= maxLines) {
              cnt = maxLines - 1;
              lines.remove(0);
            }
            lines.add(line);
          }

          // empty the buffer
          if (buffer.length() > 0) {
            buffer.delete(0, buffer.length() - 1);
          }

          // append the whole buffer to the lines
          for (String str: lines) {
            buffer.append(str);
            buffer.append("\r\n");
          }

          // The text area is only changed on the event dispatch thread.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              target.logArea.setText(buffer.toString().trim());
              target.logArea.repaint();
              target.scrollToBottom();
            }
          });
        } catch (Exception e) {
          Log.error(e);
          running = false;
        }
      }

      // sleep 3 seconds before we check again
      if (running) {
        // Waits on the thread object itself, which is the same monitor stop() notifies.
        synchronized (watcher) {
          try {
            watcher.wait(3000);
          } catch (InterruptedException ex) {
            Log.error(ex);
          }
        }
      }
    }

    // we are done
    watcher = null;
  }

  /**
   * Scrolls the window to the bottom.
   */
  private void scrollToBottom() {
    // The text area's parent is the viewport, and the viewport's parent is the scroll pane.
    JScrollPane scrollPane = (JScrollPane) logArea.getParent().getParent();
    scrollPane.getVerticalScrollBar().setValue(
        scrollPane.getVerticalScrollBar().getMaximum());
  }

  /**
   * Builds the UI.
   */
  private void buildUi() {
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
    setButtonText(closeButton, getBundleString("MessagesBundle", "button.close"));
    panel.add(closeButton, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, 30), null, 0, false));
  }

  private static Method bundleMethod = null;

  /**
   * Tries the IDE's DynamicBundle through reflection and caches the method; any failure falls back
   * to the plain ResourceBundle.
   */
  private String getBundleString(String bundleName, String key) {
    ResourceBundle bundle;
    try {
      Class clazz = getClass();
      if (bundleMethod == null) {
        bundleMethod = clazz.getClassLoader().loadClass("com.intellij.DynamicBundle").getMethod("getBundle", new Class[]{String.class, Class.class});
      }
      bundle = (ResourceBundle) bundleMethod.invoke(null, new Object[]{bundleName, clazz});
    } catch (Exception e) {
      bundle = ResourceBundle.getBundle(bundleName);
    }
    return bundle.getString(key);
  }

  /**
   * An '&' marks the next character as the mnemonic; "&&" gives a literal '&'. For example
   * "&Close" shows "Close" with mnemonic 'C' at index 0.
   */
  private void setButtonText(AbstractButton button, String value) {
    StringBuffer buf = new StringBuffer();
    boolean mnemonicSet = false;
    char mnemonic = 0;
    int mnemonicIdx = -1;
    for (int i = 0; i < value.length(); i++) {
      if (value.charAt(i) == '&') {
        i++;
        // A trailing '&' is dropped.
        if (i == value.length()) break;
        if (!mnemonicSet && value.charAt(i) != '&') {
          mnemonicSet = true;
          mnemonic = value.charAt(i);
          mnemonicIdx = buf.length();
        }
      }
      buf.append(value.charAt(i));
    }
    button.setText(buf.toString());
    if (mnemonicSet) {
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIdx);
    }
  }

  /**
   * Return the root panel.
   */
  public JComponent getComponent() {
    return panel;
  }

}
