/*
 * Tab that shows the progress of a scheduled sync in a SyncForm's labels. The constructor builds
 * the form, blanks its labels and hands startSync to the sync scheduler. Each startSync call
 * resets the labels on the Swing event thread and runs a new SharkScopeSyncTask. The task gets a
 * SyncProgressListener, which fills in running counts while the state is RUNNING and writes final
 * counts and accept icons on FINISHED. The task also gets a callback that puts status strings into
 * the status label.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.forms.SyncForm;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.sharkscopeui.SharkScopeSyncTask;
import com.ixmemex.evlador.sharkscope.SharkScopeSync;
import com.ixmemex.evlador.sharkscope.SyncEvent;
import com.ixmemex.evlador.sharkscope.SyncEventListener;
import com.ixmemex.evlador.sharkscope.SyncProgressState;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SharkScopeSyncPanel extends AbstractTabPanel
{

	private final SyncForm form;

    private final JComponent panel;

    /**
     * Read once when the object is built. The theme is applied in the constructor only if night
     * view mode is on at that moment, and later mode changes do not change this field.
     */
    private final boolean syncEnabled = ThemeManager.getInstance().isNightViewMode();

	public SharkScopeSyncPanel()
	{
		super("sharkScopeSync", Translations.get("sharkscopedesktop.sharkscopesync.title"));

        this.form = new SyncForm();
        this.panel = this.buildPanel();

        // Scheduling starts only after form and panel are set, because startSync reads the form.
        SharkScopeSync.startSyncScheduler(this::startSync);

        if (syncEnabled) {
            ThemeManager.getInstance().applyTheme(this.panel);
        }
        this.showOnboarding();
	}

	private JComponent buildPanel() {
		final JPanel panel = this.form.getRootPanel();

		// Labels start as a single space, the same value startSync resets them to before each run.
		this.form.getFetchLabel().setText(" ");
		this.form.getFetchResultLabel().setText(" ");
		this.form.getUploadLabel().setText(" ");
		this.form.getReportLabel().setText(" ");
		this.form.getOptedOutLabel().setText(" ");

		return panel;
	}
	
	@Override
    public JComponent getContent() {
		return this.panel;
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

    /**
     * Static, so it holds only the form it is given and no reference to the tab.
     */
    private static class SyncProgressListener implements SyncEventListener {

        private final SyncForm form;
        
        private SyncProgressListener(final SyncForm form)
        {
            this.form = form;
        }

        @Override
        public void onSyncEvent(final SyncEvent syncEvent)
        {
            final SyncProgressState syncProgressState = syncEvent.getState();

            // States other than RUNNING and FINISHED leave the labels as they are.
            if (syncProgressState == SyncProgressState.RUNNING)
            {
            	final int fetchedTournaments = syncEvent.getFetchedCount();
            	final int successfullyFetchedTournaments = syncEvent.getSuccessfullyFetchedCount();
            	final int successfulReportedTournament = syncEvent.getReportedCount();
            	
                this.form.getFetchLabel().setText(Translations.get("sharkscopesync.fetchingtournaments", fetchedTournaments));
                // The fetched total appears on its own and as the denominator of the success
                // count, for example 7 of 10. While running, the upload label shows a fixed
                // message with no count.
                this.form.getFetchResultLabel().setText(Translations.get("sharkscopesync.successfullyfetchedtournaments", successfullyFetchedTournaments, fetchedTournaments));
                this.form.getUploadLabel().setText(Translations.get("sharkscopesync.uploadingmissingtournaments"));
                this.form.getReportLabel().setText(Translations.get("sharkscopesync.successfullyreportedmissingtournaments", successfulReportedTournament));
            }
            else if (syncProgressState == SyncProgressState.FINISHED)
            {
                // Final counts are written before the icons are set, and startSync clears the
                // icons again at the next run.
                this.updateFinished(syncEvent);
                this.form.getFetchLabel().setIcon(Icons.acceptIcon);
                this.form.getUploadLabel().setIcon(Icons.acceptIcon);
            }
        }

        private void updateFinished(final SyncEvent syncEvent) {

        	final int fetchedTournaments = syncEvent.getFetchedCount();
        	final int successfullyFetchedTournaments = syncEvent.getSuccessfullyFetchedCount();
        	final int uploadedTournaments = syncEvent.getUploadedCount();
        	final int successfulReportedTournament = syncEvent.getReportedCount();
        	
            this.form.getFetchLabel().setText(Translations.get("sharkscopesync.fetchedtournaments", fetchedTournaments));
            this.form.getFetchResultLabel().setText(Translations.get("sharkscopesync.successfullyfetchedtournaments", successfullyFetchedTournaments, fetchedTournaments));
            this.form.getUploadLabel().setText(Translations.get("sharkscope.uploadedmissingtournaments", uploadedTournaments));
            this.form.getReportLabel().setText(Translations.get("sharkscopesync.successfullyreportedmissingtournaments", successfulReportedTournament));
            
            // The opted-out label is written only when the event carries networks, using their
            // toString form; otherwise it keeps the blank that startSync set.
            if (syncEvent.getOptedOutNetworks() != null)
            {
            	this.form.getOptedOutLabel().setText(Translations.get("sharkscopesync.optedoutnetworks", syncEvent.getOptedOutNetworks().toString()));
            }
        }
    }
	
	private void startSync()
	{
		// Label resets are queued on the event thread, and the task starts right after without
		// waiting for them to run.
		SwingUtilities.invokeLater(() -> {

			this.form.getStatusLabel().setText(Translations.get("sharkscopesync.syncinginprogress"));
			this.form.getFetchLabel().setText(" ");
			this.form.getFetchLabel().setIcon(null);

			this.form.getFetchResultLabel().setText(" ");

			this.form.getUploadLabel().setText(" ");
			this.form.getUploadLabel().setIcon(null);

			this.form.getReportLabel().setText(" ");
			this.form.getOptedOutLabel().setText(" ");
		});

		// A new listener and task are created for each run; the callback writes each status string
		// straight into the status label.
		final SyncProgressListener progressListener = new SyncProgressListener(this.form);
		final SharkScopeSyncTask worker = new SharkScopeSyncTask(progressListener, s -> this.form.getStatusLabel().setText(s));
		worker.execute();
	}

    @Override
    public void setActive(boolean active) {
        final ThemeManager themeManager = ThemeManager.getInstance();
        // Themes the body panel and the individual result labels one by one.
        themeManager.applyTheme(this.form.getBodyPanel());
        themeManager.applyTheme(this.form.getFetchLabel());
        themeManager.applyTheme(this.form.getFetchResultLabel());
        themeManager.applyTheme(this.form.getUploadLabel());
        themeManager.applyTheme(this.form.getReportLabel());
        themeManager.applyTheme(this.form.getOptedOutLabel());
    }

	@Override
	public void showOnboarding()
	{
		// Parallel lists, where both bubbles share one anchor: the first shows the sync help text
		// and the second shows the link text picked by the product flag.
		final List<JComponent> components = new ArrayList<>();
		// Falls back to the body panel when the form has no root panel, so the bubbles still have
		// an anchor.
		final JComponent component = this.form.getRootPanel() != null ? this.form.getRootPanel() : this.form.getBodyPanel();
		components.add(component);
		components.add(component);

		final List<String> texts = new ArrayList<String>();
        texts.add(Translations.get("onboarding.help.text.sync.1"));
		texts.add(Translations.get("onboarding.help.text.sync.link" + (AppConstants.sharkScopeDesktop ? ".ssd" : ".pcp")));

		final List<HelpBubble> positionsAndOffsets = new ArrayList<HelpBubble>();
		positionsAndOffsets.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
		positionsAndOffsets.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));

        HelpBubbles.register(this.getName(), components, texts, positionsAndOffsets);
	}
}
