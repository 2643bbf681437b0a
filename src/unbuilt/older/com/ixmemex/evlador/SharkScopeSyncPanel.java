/*
 * Shows a sync status form and runs a repeating sync job. An event-bus listener reacts to each
 * finished hand: if the user holds FullSyncPermission or has the sync preference on, it starts a
 * fixed-delay schedule on a single-thread executor. Each run resets the form's labels on the Swing
 * event thread and then executes a SharkScopeSync. The SyncProgressHandler writes progress counts
 * into the form. The help bubbles are registered at the end of the constructor.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandFinishedEvent;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.FullSyncPermission;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.sharkscope.SharkScopeSync;
import com.ixmemex.evlador.sharkscope.SyncCallback;
import com.ixmemex.evlador.sharkscope.SyncProgress;
import com.ixmemex.evlador.sharkscope.SyncProgressState;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Images;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SharkScopeSyncPanel extends SourceListComponent {

    /**
     * Fully qualified because this class shares the simple name SharkScopeSyncPanel with the form
     * class.
     */
    private final com.ixmemex.evlador.gui.forms.SharkScopeSyncPanel syncForm;
    private final JComponent syncPanel;
    /**
     * One thread, so scheduled runs execute one after another and never at the same time on this
     * executor.
     */
    private final ScheduledExecutorService syncService = Executors.newSingleThreadScheduledExecutor(ThreadFactories.create("SharkScope Sync Thread"));
    /**
     * Guarded by this instance's monitor; null until the first finished hand with sync enabled.
     */
    private ScheduledFuture<?> syncSchedule;

    public SharkScopeSyncPanel() {
        super("sharkScopeSync", Messages2.getMessage("sharkscopedesktop.sharkscopesync.title"));
        this.syncForm = new com.ixmemex.evlador.gui.forms.SharkScopeSyncPanel();
        this.syncPanel = createPanel();
        var eventBus = AppEventBus.getInstance();
        // The listener runs on every finished hand; when sync is enabled it starts the repeating
        // schedule on the shared executor only if no schedule is currently active.
        eventBus.register(new Object() {
            @Subscribe
            public void onHandFinished(HandFinishedEvent event) {

                // Permission counts as logged in; otherwise the stored preference alone can turn
                // sync on.
                boolean isLoggedIn = SharkScopeService.getInstance().hasPermissionClass(FullSyncPermission.class);
                boolean syncEnabled = isLoggedIn || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED);

                Log.info("-------- SYNC ENABLED: " + syncEnabled);

                if (syncEnabled) {
                    // Event deliveries may come from more than one thread, so the null-or-done
                    // check and the assignment happen under one lock and at most one schedule is
                    // started.
                    synchronized (SharkScopeSyncPanel.this) {
                        if (syncSchedule == null || syncSchedule.isDone()) {
                            // First run after 20 seconds, then each next run 185 seconds after the
                            // previous one returns. A repeating future is done only once cancelled
                            // or once a run throws, so only after that can a later finished hand
                            // start a new schedule.
                            syncSchedule = syncService.scheduleWithFixedDelay(SharkScopeSyncPanel.this::startSync, 20, 185, TimeUnit.SECONDS);
                        }
                    }
                }
            }
        });
        refreshData();
    }

    private JComponent createPanel() {
        final JPanel root = syncForm.getRootPanel();

        // A single space rather than empty text keeps each label taking up a text line before any
        // value arrives.
        syncForm.getFirstValueLabel().setText(" ");
        syncForm.getSecondValueLabel().setText(" ");
        syncForm.getThirdValueLabel().setText(" ");
        syncForm.getFourthValueLabel().setText(" ");
        syncForm.getBottomLabel().setText(" ");
        return root;
    }

    @Override
    public JComponent getComponent() {
        return syncPanel;
    }

    @Override
    public boolean isFilterable() {
        return false;
    }

    /**
     * Static, so it keeps no link to the outer panel; it only writes into the form it is given.
     */
    private static class SyncProgressHandler implements SyncCallback {

        private final com.ixmemex.evlador.gui.forms.SharkScopeSyncPanel form;

        private SyncProgressHandler(com.ixmemex.evlador.gui.forms.SharkScopeSyncPanel form) {
            this.form = form;
        }

        @Override
        public void onComplete(SyncProgress progress) {
            // Only RUNNING and FINISHED update the form; any other state leaves the labels as they
            // are.
            final SyncProgressState state = progress.getState();
            if (state == SyncProgressState.RUNNING) {
                // The uploaded count is read here but not shown while running; the third label
                // shows a fixed uploading message instead.
                final int fetched = progress.getFetchedCount();
                final int successfullyFetched = progress.getSuccessfullyFetchedCount();
                final int reported = progress.getReportedCount();
                final int uploaded = progress.getUploadedCount();
                form.getFirstValueLabel().setText(Messages2.getMessage("sharkscopesync.fetchingtournaments", fetched));
                // Takes two arguments, e.g. 8 successful out of 10 fetched gives the message with
                // 8 and 10.
                form.getSecondValueLabel().setText(Messages2.getMessage("sharkscopesync.successfullyfetchedtournaments", successfullyFetched, fetched));
                form.getThirdValueLabel().setText(Messages2.getMessage("sharkscopesync.uploadingmissingtournaments"));
                form.getFourthValueLabel().setText(Messages2.getMessage("sharkscopesync.successfullyreportedmissingtournaments", reported));
            } else if (state == SyncProgressState.FINISHED) {
                showFinishedState(progress);
                // The accept icons mark the fetch and upload lines as done; startSync clears them
                // at the next run.
                form.getFirstValueLabel().setIcon(Images.ACCEPT_ICON);
                form.getThirdValueLabel().setIcon(Images.ACCEPT_ICON);
            }
        }

        private void showFinishedState(SyncProgress progress) {
            final int fetched = progress.getFetchedCount();
            final int successfullyFetched = progress.getSuccessfullyFetchedCount();
            final int uploaded = progress.getUploadedCount();
            final int reported = progress.getReportedCount();
            form.getFirstValueLabel().setText(Messages2.getMessage("sharkscopesync.fetchedtournaments", fetched));
            form.getSecondValueLabel().setText(Messages2.getMessage("sharkscopesync.successfullyfetchedtournaments", successfullyFetched, fetched));
            form.getThirdValueLabel().setText(Messages2.getMessage("sharkscope.uploadedmissingtournaments", uploaded));
            form.getFourthValueLabel().setText(Messages2.getMessage("sharkscopesync.successfullyreportedmissingtournaments", reported));
            // The bottom label is only written when opted-out networks are reported; otherwise it
            // keeps the blank set by startSync.
            if (progress.getOptedOutNetworks() != null) {
                form.getBottomLabel().setText(Messages2.getMessage("sharkscopesync.optedoutnetworks", progress.getOptedOutNetworks().toString()));
            }
        }

    }

    /**
     * Runs on the sync executor thread, not on the Swing event thread.
     */
    private void startSync() {
        // Label resets are queued onto the Swing event thread, because Swing components are meant
        // to be changed there.
        SwingUtilities.invokeLater(() -> {
            syncForm.getStatusLabel().setText(Messages2.getMessage("sharkscopesync.syncinginprogress"));
            syncForm.getFirstValueLabel().setText(" ");
            syncForm.getFirstValueLabel().setIcon(null);
            syncForm.getSecondValueLabel().setText(" ");
            syncForm.getThirdValueLabel().setText(" ");
            syncForm.getThirdValueLabel().setIcon(null);
            syncForm.getFourthValueLabel().setText(" ");
            syncForm.getBottomLabel().setText(" ");
        });
        // A new handler and sync object are made for each run, both bound to the same form.
        final SyncProgressHandler progressHandler = new SyncProgressHandler(syncForm);
        final SharkScopeSync sync = new SharkScopeSync(progressHandler, syncForm);
        sync.execute();
    }

    @Override
    public void setActive(boolean isActive) {
        // Themes the form's root and each value label one by one; isActive is not read.
        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(syncForm.getRootComponent());
        themeManager.applyTheme(syncForm.getFirstValueLabel());
        themeManager.applyTheme(syncForm.getSecondValueLabel());
        themeManager.applyTheme(syncForm.getThirdValueLabel());
        themeManager.applyTheme(syncForm.getFourthValueLabel());
        themeManager.applyTheme(syncForm.getBottomLabel());
    }

    @Override
    public void refreshData() {
        // Prefers the root panel and uses the root component only when getRootPanel returns null.
        final JComponent syncPanel = syncForm.getRootPanel() != null ? syncForm.getRootPanel() : syncForm.getRootComponent();
        List<JComponent> components = new ArrayList<JComponent>();
        components.add(syncPanel);
        components.add(syncPanel);
        List<String> texts = new ArrayList<String>();
        texts.add(Messages2.getMessage("onboarding.help.text.sync.1"));
        // The link text key ends in ".ssd" when AppSettings.SHARKSCOPE_AUTHENTICATED is true and
        // in ".pcp" otherwise.
        texts.add(Messages2.getMessage("onboarding.help.text.sync.link" + (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));
        List<HelpBubbleConfig> configs = new ArrayList<HelpBubbleConfig>();
        // Both bubbles, text then link, are centered on the same panel with no offset, by matching
        // index with components and texts.
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        OnboardingHelp.register(getKey(), components, texts, configs);
    }

}
