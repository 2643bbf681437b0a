/*
 * Builds and updates the main frame's bottom bar: a label with hand count, tournament count and
 * database size, a subscription status label with an upgrade link or a not-connected notice, and a
 * memory readout when the debug flag is set. refresh loads the counts through the database task
 * service, then on the event thread sets the label and publishes the hand count to static
 * listeners. An event bus listener keeps the status label and link in step with status updates and
 * settings changes. Text and visibility changes, and those listener updates, call the runnable
 * passed to showOverlay.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.SettingsChangedEvent;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseQueryService;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.sharkscope.BottomBarStatus;
import com.ixmemex.evlador.sharkscope.PlanStatus;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SharkScopeStatus;
import com.ixmemex.evlador.sharkscope.SharkScopeUserInfo;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.BrowserUtil;
import com.ixmemex.evlador.util.DefaultFolderPath;
import com.ixmemex.evlador.util.ErrorReporter;
import com.ixmemex.evlador.util.StreamUtils;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.google.common.eventbus.Subscribe;
import com.evlador.ui.widgets.ComponentBar;
import com.evlador.ui.widgets.ComponentFactory;
import com.evlador.db.errors.DatabaseConflictException;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.function.IntConsumer;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.jdesktop.swingx.JXHyperlink;
import org.joda.time.DateTime;

public class StatusBar {

   private final ComponentBar panel;
   private final JLabel label;
   /**
    * Read once at construction; a later theme change does not recolor this bar.
    */
   private final boolean customColors;
   private Runnable onChange;
   private boolean overlayActive;
   /**
    * The requested visibility, which isVisible reports; the component itself may still be hidden
    * by the overlay.
    */
   private boolean visible;

   public StatusBar() {
      this.customColors = ThemeManager.getInstance().isNightViewMode();
      this.panel = new ComponentBar();
      this.label = createLabel();
      if (customColors) {
         this.label.setBackground(AppConstants.NIGHT_BACKGROUND);
         this.label.setForeground(AppConstants.NIGHT_FOREGROUND);
      }
   }

   public static String describe(ChartDomainSource snapshot) {
      return buildText(snapshot.getHandCount(), snapshot.getTournamentCount(), snapshot.getDatabaseSize());
   }

   /**
    * E.g. a 1000-hand, 5-tournament snapshot with dbSize 0 yields the hands and tournaments parts
    * joined by commas and no database part. With debug on, the rate is integer division over JVM
    * uptime, e.g. 9000 updates after 60 s gives 150, and 0 during the first second so nothing
    * divides by zero.
    */
   private static String buildText(int handCount, int tournamentCount, long dbSize) {
      String text = Translations.get("bottombar.hands", handCount);
      if (AppConstants.DEBUG) {
         int totalHands = Services.getInstance().getGui().getUpdateCount();
         long uptimeSeconds = ManagementFactory.getRuntimeMXBean().getUptime() / 1000;
         long handsPerSecond = uptimeSeconds > 0 ? totalHands / uptimeSeconds : 0;
         text += " (" + handsPerSecond + " hands/sec)";
      }
      text += ",  " + Translations.get("bottombar.tournaments", tournamentCount);
      if (dbSize > 0) {
         text += ",  " + Translations.get("bottombar.database", StreamUtils.formatSize(dbSize));
      }
      return text;
   }

   private JLabel createLabel() {
      // Shows the text for an empty snapshot until the first refresh replaces it.
      JLabel l = new JLabel(describe(ChartDomainSource.EMPTY));
      l.setFont(l.getFont().deriveFont(11.0F));
      l.setOpaque(false);
      return l;
   }

   public void setText(String text) {
      label.setText(text);
      notifyChanged();
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
      // Shown only when requested and no overlay is active.
      panel.getComponent().setVisible(visible && !overlayActive);
      notifyChanged();
   }

   /**
    * Once set, the overlay flag is never cleared here, so later setVisible calls keep the panel
    * hidden. The runnable replaces any earlier one, and from then on every text or visibility
    * change calls it.
    */
   public void showOverlay(Runnable r) {
      overlayActive = true;
      onChange = r;
      panel.getComponent().setVisible(false);
   }
   JComponent getComponent() {
      return panel.getComponent();
   }

   public boolean isVisible() {
      return visible;
   }

   public String getText() {
      return label.getText();
   }

   private void notifyChanged() {
      if (onChange != null) {
         onChange.run();
      }
   }

   /**
    * With demo mode or the subscription preference on, the stats label goes in the center beside
    * the status label and link; otherwise a not-connected notice goes left and the stats label
    * right. install attaches the bar to the frame after all parts are added.
    */
   public ComponentBar build(JFrame mainFrame) {
      label.setHorizontalAlignment(SwingConstants.CENTER);

      if (AppConstants.DEMO_MODE || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
         addSubscriptionLink();
         if (!AppConstants.DEMO_MODE && AppConstants.DEBUG) {
            panel.addRight(createMemoryLabel());
         }
      } else {
         JLabel creditsLabel = ComponentFactory.createLabel(Translations.get("bottombar.sharkscope.notconnected") + " " + Translations.get("bottombar.sharkscope.notconnected.line"));
         creditsLabel.setFont(creditsLabel.getFont().deriveFont(11.0F));
         creditsLabel.setToolTipText(Translations.get("bottombar.sharkscope.notconnected.tip"));
         if (customColors) {
            creditsLabel.setForeground(AppConstants.NIGHT_FOREGROUND);
         }
         panel.addLeft(creditsLabel);
         panel.addRight(label);
         if (AppConstants.DEBUG) {
            panel.addRight(createMemoryLabel());
         }
      }

      panel.install(mainFrame);

      if (customColors) {
         label.setBackground(AppConstants.NIGHT_BACKGROUND);
         label.setForeground(AppConstants.NIGHT_FOREGROUND);
      }

      return panel;
   }

   /**
    * Demo mode uses the lookup without a time; otherwise the status is evaluated at the current
    * time.
    */
   private static SharkScopeStatus fetchRecord(SharkScopeUserInfo info, PlanStatus status) {
      return AppConstants.DEMO_MODE
            ? BottomBarStatus.getStatusBarInfo(info, status)
            : BottomBarStatus.getStatusBarInfoAt(info, status, DateTime.now());
   }

   private void addSubscriptionLink() {
      final SharkScopeController controller = SharkScopeController.getInstance();
      SharkScopeStatus sharkscopeStatus = fetchRecord(controller.getUserInfo(), controller.ensurePlanStatus());

      // A null status shows a translated retrieving placeholder instead.
      String statusText = sharkscopeStatus != null ? sharkscopeStatus.getText() : Translations.get("bottombar.sharkscope.retrieving.status");
      // The html prefix makes the JLabel render the status text as HTML.
      final JLabel subscriptionLabel = ComponentFactory.createLabel("<html>" + statusText);
      subscriptionLabel.setFont(subscriptionLabel.getFont().deriveFont(11.0F));
      if (customColors) {
         subscriptionLabel.setForeground(AppConstants.NIGHT_FOREGROUND);
         subscriptionLabel.setBackground(AppConstants.NIGHT_BACKGROUND);
      }

      final JXHyperlink upgradeLink = new JXHyperlink(new AbstractAction(Translations.get("bottombar.sharkscope.upgradesubscription")) {
         @Override
         public void actionPerformed(ActionEvent e) {
            BrowserUtil.openUrl(AppConstants.getUpgradeUrl());
         }
      });
      panel.addLeft(subscriptionLabel);
      upgradeLink.setFocusable(false);
      upgradeLink.setFont(upgradeLink.getFont().deriveFont(11.0F));
      if (customColors) {
         upgradeLink.setForeground(AppConstants.NIGHT_FOREGROUND.brighter().brighter());
         upgradeLink.setBackground(AppConstants.NIGHT_BACKGROUND);
      }
      panel.addLeft(upgradeLink);
      panel.addCenter(label);

      // Registered on the application event bus; each Subscribe method receives events of its
      // parameter type, and both handlers move to the event thread before touching Swing
      // components.
      Object listener = new Object() {
         @Subscribe
         public void handleSharkScopeUpdate(final SharkScopeUserInfo info) {
            SwingUtilities.invokeLater(() -> {
               SharkScopeStatus status = fetchRecord(info, controller.ensurePlanStatus());
               subscriptionLabel.setText("<html>" + (status != null ? status.getText() : ""));
               // With no status the text is blank while colors and link text keep their earlier
               // values.
               if (status == null) {
                  return;
               }
               subscriptionLabel.setForeground(status.getForegroundColor());
               subscriptionLabel.setBackground(status.getBackgroundColor());
               // A JLabel paints its background only when opaque, so the status background color
               // becomes visible here.
               subscriptionLabel.setOpaque(true);
               boolean hasStandAloneTicket = info != null && info.hasStandAloneTicket();
               if (hasStandAloneTicket) {
                  upgradeLink.setText(Translations.get("bottombar.sharkscope.purchasesubscription"));
               } else {
                  upgradeLink.setText(Translations.get("bottombar.sharkscope.upgradesubscription"));
               }
               notifyChanged();
            });
         }

         @Subscribe
         public void handleSettingsChanged(final SettingsChangedEvent event) {
            SwingUtilities.invokeLater(() -> {
               // A settings change blanks the status text until the next status update arrives.
               subscriptionLabel.setText("<html>");
               notifyChanged();
            });
         }
      };
      AppEventBus.getInstance().register(listener);
   }

   private JLabel createMemoryLabel() {
      final JLabel memoryLabel = ComponentFactory.createLabel("");
      memoryLabel.setFont(memoryLabel.getFont().deriveFont(11.0F));
      // A Swing Timer, so the readout updates on the event thread every 2 seconds.
      Timer timer = new Timer(2000, e -> {
         memoryLabel.setText("Mem: " + DefaultFolderPath.getMemoryUsage());
      });
      timer.start();
      if (customColors) {
         memoryLabel.setForeground(AppConstants.NIGHT_FOREGROUND);
         memoryLabel.setBackground(AppConstants.NIGHT_BACKGROUND);
      }
      return memoryLabel;
   }

   // ---- Global hand count listener ----

   private static volatile int handCount = -1;
   /**
    * Copy-on-write so setHandCount can iterate without locking while other threads add listeners;
    * handCount stays -1 until setHandCount is first called.
    */
   private static final List<IntConsumer> handCountListeners = new CopyOnWriteArrayList<>();

   public static int getHandCount() {
      return handCount;
   }

   public static void addHandCountListener(IntConsumer listener) {
      handCountListeners.add(listener);
   }

   /**
    * Listeners run on the caller's thread in registration order; from refresh that is the event
    * thread, inside done.
    */
   public static void setHandCount(int count) {
      handCount = count;
      for (IntConsumer l : handCountListeners) {
         l.accept(count);
      }
   }

   /**
    * Submits the SwingWorker as a plain callable at medium priority: the task service's thread
    * calls the worker's run(), which runs doInBackground there, and SwingWorker then calls done on
    * the event thread.
    */
   public void refresh() {
      SwingWorker task = new SwingWorker() {
         protected ChartDomainSource loadRecord() throws InterruptedException {
            // wait up to 120 seconds while a database maintenance operation is in progress
            int maintenanceWait = 0;
            // Polls once per second for at most 120 tries, then reads the counts whether or not
            // maintenance has finished.
            while (Preferences.getBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS) && maintenanceWait < 120) {
               Thread.sleep(1000);
               maintenanceWait++;
            }
            int newHandCount = DatabaseQueryService.getInstance().getHandCount();
            int newTournamentCount = TournamentQueries.countTournaments();
            // A hidden size is passed as 0, which buildText treats as leaving the database part
            // out.
            long dbSize = AppConstants.HIDE_DATABASE_SIZE ? 0 : StreamUtils.sizeOf(new File(AppConstants.DATABASE_PATH));
            return new ChartDomainSource(newHandCount, newTournamentCount, dbSize);
         }

         @Override
         protected void done() {
            try {
               ChartDomainSource snapshot = (ChartDomainSource) get();
               String text = describe(snapshot);
               setText(text);
               setHandCount(snapshot.getHandCount());
            } catch (InterruptedException | ExecutionException e) {
               // shouldReport unwraps the ExecutionException before deciding; on any failure the
               // label keeps its previous text and no hand count is published.
               if (shouldReport(e)) {
                  ErrorReporter.report(e);
               }
            }
         }

         @Override
         protected Object doInBackground() throws InterruptedException {
            return loadRecord();
         }
      };
      DatabaseTaskService.getInstance().submitCallable(Executors.callable(task), DatabaseTaskPriority.MEDIUM);
   }

   /**
    * A lock conflict, bare or as the cause of an ExecutionException, only logs a warning and is
    * not reported; any other exception, or an ExecutionException without a cause, is reported as
    * is.
    */
   static boolean shouldReport(Throwable thrown) {
      Throwable unwrapped = (thrown instanceof ExecutionException && thrown.getCause() != null) ? thrown.getCause() : thrown;
      if (unwrapped instanceof DatabaseConflictException) {
         Log.warning("Status bar: the hand count lost a lock fight and was not refreshed: " + unwrapped.getMessage());
         return false;
      }
      return true;
   }
}
