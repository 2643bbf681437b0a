/*
 * Checks whether the running poker client's bundle holds the audit file. runCheck finds the active
 * loader, then a running application whose path contains that loader's display name, and passes
 * only if the audit file exists under that application's bundle. On failure the detail component
 * offers a button. Its action passes the window, the match text, a per-user Application Support
 * Audit folder, the audit file path and the process id to ZoomHudConfigurer. loader and install
 * are filled in only by runCheck, so the room name and the button depend on runCheck having run
 * first.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.LoaderLocator;
import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Passes when the running client's bundle contains the audit file; the configure action uses the
 * same path.
 */
public class PokerStarsZoomHudTask extends DiagnosticTask {
  /**
   * Relative to the bundle path; both the check and the configure action resolve it the same way.
   */
  public static final String auditFilePath = "Contents/Resources/audit-files.ini";
  /**
   * Only the failure panel is cached; the success panel is rebuilt on every call.
   */
  private JComponent cachedComponent = null;
  private volatile PokerRoomInfo loader;
  private volatile RunningApplication install;

  @Override
  public boolean runCheck() {
    // loader and install are volatile because the Swing action reads install on another thread.
    loader = LoaderLocator.findActiveLoader();
    if (loader != null) {
      install = RunningApplication.findByPathFragment(loader.getDisplayName());
    } else {
      install = null;
    }
    // No installed room, or no running application matching its name, counts as a failure.
    if (install == null) {
      setStatus(DiagnosticStatus.FAILED);
    } else {
      // Files.exists returns false both when the file is absent and when its existence cannot be
      // determined, so either case fails the check.
      boolean pokerStarsAuditOK = Files.exists(install.getBundlePath().resolve(auditFilePath));
      setStatus(pokerStarsAuditOK ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
    }
    // The result is read back from the status just set, so every branch above decides it.
    return getStatus() == DiagnosticStatus.PASSED;
  }

  @Override
  public String getTaskName() {
    return "PokerStarsMacZoomEnabledTask";
  }

  @Override
  public String getDescription() {
    return Messages2.getMessage("diagnostics.zoomhud.description");
  }

  private String getLoaderRoomName() {
    // Empty text before runCheck has found a room.
    return loader == null ? "" : loader.getRoomDisplayName();
  }

  @Override
  public String getShortMessage() {
    return Messages2.getMessage("diagnostics.zoomhud.shortmessage");
  }

  @Override
  public String getResultText() {
    return getStatus().equals(DiagnosticStatus.PASSED) ? Messages2.getMessage("diagnostics.yes") : Messages2.getMessage("diagnostics.no");
  }

  @Override
  public String getDetails() {
    // Null, because this task supplies its details through getDetailComponent instead.
    return null;
  }

  @Override
  public JComponent getDetailComponent() {
    if (getStatus().equals(DiagnosticStatus.PASSED)) {
      final String statusText = Messages2.getMessage("diagnostics.status");
      final String yesSet = Messages2.getMessage("diagnostics.setcorrectly");
      return createHtmlComponent("<table>" +
                               tableRow(statusText, "<b>" + yesSet + "</b>") +
                               "</table>");
    } else {
      // The failure component is built once and reused, so the room name in it reflects the first
      // failed run.
      if (cachedComponent == null) {
        cachedComponent = buildConfigureComponent();
      }
      return cachedComponent;
    }
  }

  @NotNull
  private JComponent buildConfigureComponent() {
    // The "<html>" prefix makes the JLabel render the message as HTML.
    final JLabel label = new JLabel("<html>" +
                                    Messages2.getMessage("diagnostics.zoomhud.needtoconfigure", AppSettings.APP_NAME, getLoaderRoomName()));
    label.setFont(Fonts.getStandardFont());
    final JButton button = new JButton(new ConfigureRoomAction());
    button.setFont(Fonts.getStandardFont());
    return BoxBuilder.createVertical()
        .add(label)
        .addVerticalStrut(10)
        .add(button)
        .setOpaque(true)
        .setBackground(new Color(0xe3, 0xe3, 0xe3))
        .getBox();
  }

  private class ConfigureRoomAction extends AbstractAction {
    public ConfigureRoomAction() {
      // The action name is fixed when it is constructed, so it keeps the room name known at that
      // moment.
      super(Messages2.getMessage("diagnostics.zoomhud.configurepokerroom", getLoaderRoomName()));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Copied to a local so one action uses a single snapshot of the volatile field.
      final RunningApplication xInstall = install;
      // A click before runCheck has found a running application does nothing.
      if (xInstall == null) {
        return;
      }
      final Window wind = SwingUtilities.getWindowAncestor((Component) e.getSource());
      final String pgName = xInstall.getMatchText();
      // The Audit folder is built by string concatenation on the user home. For a home of /Users/x
      // and match text "PokerStars" it is /Users/x/Library/Application Support/PokerStars/Audit.
      ZoomHudConfigurer.configure(wind, pgName,
                                  Paths.get(String.valueOf(SystemUtils.getUserHome()) + "/Library/Application Support/" + pgName + "/Audit"),
                                  xInstall.getBundlePath().resolve(auditFilePath),
                                  xInstall.getProcessId()
      );
    }
  }

}
