/*
 * Diagnostic that passes when a running pokerstars.exe has audit-files.ini next to its executable.
 * check stores the process it finds in room, which the configure button reads later on the Swing
 * thread. On failure, getComponent shows a panel, built once and cached, whose button passes the
 * client folder, an audit folder under the app data directory and the process id to
 * ZoomHudConfigurer. On a pass it builds a fresh status table instead.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.process.OSProcess;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.jetbrains.annotations.NotNull;

public class ZoomHudDiagnostic extends DiagnosticTask {

  public static final String auditFileName = "audit-files.ini";

  private JComponent zoomHudComponent = null;

  /**
   * Volatile because check and the button action may run on different threads; null when the last
   * check found no client process.
   */
  private volatile OSProcess room = null;

  @Override public boolean check() {
    // The process is found by executable name; its command is treated as the executable's path,
    // and the audit file is looked up in that path's folder.
    room = OSProcess.findByExecutableName("pokerstars.exe");
    if (room == null) {
      setStatus(DiagnosticStatus.FAILED);
    } else {
      setStatus(Files.exists(Paths.get(room.getCommand()).getParent().resolve(auditFileName)) ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
    }
    return getStatus() == DiagnosticStatus.PASSED;
  }

  @Override public String getTaskName() {
    return "PokerStarsWindowsZoomEnabledTask";
  }

  @Override public String getDescription() {
    return Translations.getMessage("diagnostics.zoomhud.description");
  }

  @Override public String getMessage() {
    return Translations.getMessage("diagnostics.zoomhud.shortmessage");
  }

  @Override public String getValue() {
    return getStatus().equals(DiagnosticStatus.PASSED) ? Translations.getMessage("diagnostics.yes") : Translations.getMessage("diagnostics.no");
  }

  @Override public String getDetails() {
    // No details text; this diagnostic's content comes from getComponent.
    return null;
  }

  @Override public JComponent getComponent() {
    if (getStatus().equals(DiagnosticStatus.PASSED)) {
      String body = "<table>"
          + tableRow(Translations.getMessage("diagnostics.status"), "<b>" + Translations.getMessage("diagnostics.setcorrectly") + "</b>")
          + "</table>";
      return createHtmlComponent(body);

    } else {
      // Built once; later failures reuse it, and its button reads room at click time, so it acts
      // on the process found by the latest check.
      if (zoomHudComponent == null) {
        zoomHudComponent = buildConfigPanel();
      }
      return zoomHudComponent;
    }
  }

  private @NotNull JComponent buildConfigPanel() {
    JLabel label = new JLabel("<html>" + Translations.getMessage("diagnostics.zoomhud.needtoconfigure", AppSettings.APP_NAME, getRoomName()));
    label.setFont(Fonts.getFont());

    JButton configureButton = new JButton(new ConfigureAction());
    configureButton.setFont(Fonts.getFont());

    return BoxBuilder.createVertical()
        .add(label)
        .addVerticalStrut(10)
        .add(configureButton)
        .setOpaque(true)
        .setBackground(new Color(227, 227, 227))
        .getBox();
  }

  private String getRoomName() {
    return "PokerStars";
  }

  private class ConfigureAction extends AbstractAction {

    public ConfigureAction() {
      super(Translations.getMessage("diagnostics.zoomhud.configurepokerroom", getRoomName()));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      OSProcess room0 = room;
      // Does nothing when the last check found no client.
      if (room0 == null) return;
      Window frame = SwingUtilities.getWindowAncestor((Component) e.getSource());

      // Backslash-joined Windows path under the app data directory.
      Path auditDirPath = Paths.get(AppSettings.APPDATA_DIR + "\\PokerStars\\Audit");
      Path auditFilePath = Paths.get(room0.getCommand()).getParent().resolve(auditFileName);
      long pid = room0.getPid();
      ZoomHudConfigurer.configure(frame, getRoomName(), auditDirPath, auditFilePath, pid);

    }
  }

}
