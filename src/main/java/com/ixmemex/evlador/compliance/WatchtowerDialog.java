package com.ixmemex.evlador.compliance;

import com.ixmemex.evlador.gui.actions.ExitAction;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * The dialog for a forbidden client, chosen by a preference: either a countdown after which the app closes, or a
 * choice between closing and keeping running.
 */
final class WatchtowerDialog implements Consumer<String> {

  private final ToIntFunction<String> delayFor;

  WatchtowerDialog(final ToIntFunction<String> delayFor) {
    this.delayFor = delayFor;
  }

  /**
   * Called from the scan thread; all Swing work is moved onto the event thread.
   */
  public void handle(final String app) {
    SwingUtilities.invokeLater(() -> {
      // The preference chooses between a forced close and asking the customer.
      if (Preferences.getBoolean(UserDefaults.CLOSE_WHEN_ROOM_FORBIDS_TOOLS)) {
        showCloseNowDialog(app, delayFor.applyAsInt(app));
      } else if (askToClose(app)) {
        closeApp(app);
      } else {
        Log.info("Watchtower: customer chose to keep running while " + app + " is open");
      }
    });
  }

  /** The preference says to close: the dialog closes by itself after the delay, and the app then closes. */
  private static void showCloseNowDialog(final String app, final int seconds) {
    final String closeLabel = Translations.get("compliance.button.closenow", AppConstants.APP_NAME);
    final JOptionPane pane = buildPane(app,
        Translations.get("compliance.closing", AppConstants.APP_NAME, app, seconds), JOptionPane.WARNING_MESSAGE);
    pane.setOptions(new Object[]{closeLabel});

    final JDialog dialog = pane.createDialog(null, AppConstants.APP_NAME);
    dialog.setAlwaysOnTop(true);

    // The countdown closes the dialog and then the app, whatever the customer does.
    final Timer timer = new Timer(Math.max(1, seconds * 1000), event -> dialog.dispose());
    timer.setRepeats(false);
    timer.start();
    // Modal: blocks until the customer presses the button, closes the dialog, or the timer
    // disposes it.
    dialog.setVisible(true);
    // Stopped so a timer still pending after an early close does not fire later.
    timer.stop();

    // Reached on every path out of the dialog, so the app closes whatever was chosen.
    closeApp(app);
  }

  /** The default: asks whether to close; true when the customer chose to close. */
  private static boolean askToClose(final String app) {
    final String closeLabel = Translations.get("compliance.button.close", AppConstants.APP_NAME);
    final JOptionPane pane = buildPane(app, Translations.get("compliance.advice", AppConstants.APP_NAME, app),
        JOptionPane.WARNING_MESSAGE);
    pane.setOptions(new Object[]{closeLabel,
        Translations.get("compliance.button.keeprunning", AppConstants.APP_NAME)});

    final JDialog dialog = pane.createDialog(null, AppConstants.APP_NAME);
    dialog.setAlwaysOnTop(true);
    dialog.setVisible(true);

    // Closing the dialog without a choice leaves a value that is not the close label, so the app
    // keeps running.
    return closeLabel.equals(pane.getValue());
  }

  private static JOptionPane buildPane(final String app, final String advice, final int messageType) {
    final Object css = UIManager.get("OptionPane.css");
    // The look-and-feel may supply its own style; with none, the body goes without it.
    final String html = "<html>" + (css == null ? "" : css)
        + "<body style='width: 380px'>"
        + "<b>" + Translations.get("compliance.running", app) + "</b>"
        + "<p>" + advice + "</p>";
    return new JOptionPane(html, messageType);
  }

  // Quits through the normal exit path, then ends the VM whatever happens there.
  private static void closeApp(final String app) {
    Log.info("Watchtower: closing because " + app + " is running");
    try {
      ExitAction.quit();
    } finally {
      // Runs even when quit throws, so the app always ends.
      System.exit(0);
    }
  }

  @Override
  public void accept(final String app) {
    handle(app);
  }
}
