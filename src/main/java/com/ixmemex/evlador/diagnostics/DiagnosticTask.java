/*
 * Base for diagnostic checks. A subclass supplies a description and may override any link in the
 * delegation chains below; the runner, the window and the observer each read results through their
 * own entry point. The result is kept in a volatile status that starts UNSURE and changes only
 * through setStatus. Details are HTML rows wrapped in a table, which createPane turns into a
 * read-only styled pane whose links open in a browser or hand file paths to the operating system.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

import org.apache.commons.lang3.SystemUtils;

public abstract class DiagnosticTask implements Diagnostic {
  protected static final String TABLE_OPEN = "<table>";
  protected static final String TABLE_CLOSE = "</table>";
  /**
   * Volatile because the check thread writes it while Swing code reads it for the list, the
   * selection and the failure hint. A task that never calls setStatus stays UNSURE.
   */
  private volatile DiagnosticStatus status = DiagnosticStatus.UNSURE;

  protected static JEditorPane createPane(String html) {
    JEditorPane pane = new JEditorPane();
    pane.addHyperlinkListener(e -> {
      // Entered and exited events from hovering are ignored, so only a click acts.
      if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
        return;
      }
      final URL url = e.getURL();
      // The event carries a null URL when the link text cannot form one, so such links do nothing.
      if (url == null) {
        return;
      }
      final String scheme = url.getProtocol();
      // Web links go to the browser and file links are opened or run locally; every other scheme
      // is ignored.
      if (scheme.equals("http") || scheme.equals("https")) {
        BrowserLauncher.open(url.toString());
      } else if (scheme.equals("file")) {
        final String path = url.getPath();
        try {
          // On macOS the path is passed to the open command as one argument. Elsewhere the
          // single-string exec splits the path on whitespace into a command and its arguments.
          if (SystemUtils.IS_OS_MAC) {
            Runtime.getRuntime().exec(new String[]{"open", path});
          } else {
            Runtime.getRuntime().exec(path);
          }
        } catch (IOException e1) {
          // A launch failure is only logged, and the click has no other effect.
          Log.error(e1);
        }
      }
    });
    pane.setContentType("text/html");
    // Prepends a head whose style sets the body to the app's default font at 13pt, so the caller's
    // html should be body content such as a table.
    final String style = "<style type=\"text/css\">body { font: 13pt \"" + Fonts.getDefaultFont().getName() + "\"; }</style>";
    final String head = "<head>" + style + "</head>";
    final String s = head + html;
    pane.setText(s);
    pane.setBorder(BorderFactory.createEmptyBorder());
    pane.setBackground(new Color(227, 227, 227));
    pane.setOpaque(true);
    pane.setPreferredSize(new Dimension(600, 500));
    pane.setEditable(false);
    // Puts the caret at the start so a surrounding scroll pane shows the top of the text.
    pane.setCaretPosition(0);
    return pane;
  }

  /**
   * One row of the details table: a label cell and a value cell.
   */
  protected static String tableRow(String label, String value) {
    // Label and value are inserted as raw HTML, not escaped.
    return "<tr><td>" + label + "</td><td>" + value + "</td></tr>";
  }

  /**
   * The check, its name, its short result, its details and its failure message each go by several
   * names in the tasks; each name below hands on to the next, so a task answers to all of them
   * whichever one it implements.
   */
  public boolean runCheck() {
    return check();
  }

  public boolean check() {
    return run();
  }

  public boolean run() {
    // Reached only when a subclass overrides none of runCheck, check or run. DiagnosticsRunner
    // catches the exception and logs it, and the status stays as it was.
    throw new UnsupportedOperationException(getClass().getName() + " has no check");
  }

  public String getId() {
    return getName2();
  }

  public String getName2() {
    return getName();
  }

  public String getName() {
    return getTaskId();
  }

  public String getTaskId() {
    return getTaskName();
  }

  public String getTaskName() {
    // End of the name chain. With no override anywhere, getId returns the simple class name, for
    // example DiskSpaceCheckTask. DateCheckTask overrides getName2, so its getId returns that
    // fixed string instead.
    return getClass().getSimpleName();
  }

  public String getLabel() {
    return getDescription();
  }

  public abstract String getDescription();

  /** The short result shown beside the description. */
  public String getDetail() {
    return getSubMessage();
  }

  public String getSubMessage() {
    return getStatusText();
  }

  public String getStatusText() {
    return getDisplayDate();
  }

  public String getDisplayDate() {
    return getResult();
  }

  public String getResult() {
    return getResultText();
  }

  public String getResultText() {
    return getValue();
  }

  public String getValue() {
    return getValueText();
  }

  public String getValueText() {
    // End of the short-result chain, empty unless overridden. DateCheckTask overrides
    // getDisplayDate, so its getDetail shows today's date.
    return "";
  }

  public DiagnosticStatus getStatus() {
    return status;
  }

  protected void setStatus(DiagnosticStatus status) {
    this.status = status;
  }

  /** The details, as an HTML table. */
  public String getRows() {
    return getDetailsHtml();
  }

  public String getDetailsHtml() {
    return getDetailHtml();
  }

  public String getDetailHtml() {
    return getHtmlDetails();
  }

  public String getHtmlDetails() {
    return getHtmlSummary();
  }

  public String getHtmlSummary() {
    return getHelp();
  }

  public String getHelp() {
    return getDetails();
  }

  public String getDetails() {
    return getExtraInfo();
  }

  public String getExtraInfo() {
    // End of the details chain. With no override anywhere, the pane holds only the style head and
    // no rows.
    return "";
  }

  public JComponent getComponent() {
    return getDetailComponent();
  }

  public JComponent getDetailComponent() {
    // Builds a new pane on every call, which is why DiagnosticsState compares pane text before
    // replacing the view.
    return createPane(getRows());
  }

  protected static JComponent createHtmlComponent(String html) {
    return createPane(html);
  }

  protected static String createTableRow(String label, String value) {
    return tableRow(label, value);
  }

  /** What is wrong when the check failed. */
  public String getNote() {
    return getMessage();
  }

  @Override
  public String getMessage() {
    return getSummary();
  }

  public String getSummary() {
    return getFailureMessage();
  }

  public String getFailureMessage() {
    return getShortMessage();
  }

  public String getShortMessage() {
    return getProblemMessage();
  }

  public String getProblemMessage() {
    // With no override in the message chain, the failure message is the description itself.
    return getDescription();
  }

  /** The name of the action that sets the check right, or null when there is none. */
  public String getFix() {
    return getConfigureActionName();
  }

  public String getConfigureActionName() {
    // Null means there is no fix action. configure does nothing unless overridden, so applyFix
    // does nothing by default.
    return null;
  }

  public void applyFix(Window window) {
    configure(window);
  }

  public void configure(Window window) {
  }

  protected String formatRow(String k, String v) {
    // Right-aligned 140-pixel label column. The label and value fill the two placeholders as
    // given, HTML included.
    return MessageFormat.format("<tr><td align=right width=140>{0}</td><td>{1}</td></tr>", k, v);
  }
}
