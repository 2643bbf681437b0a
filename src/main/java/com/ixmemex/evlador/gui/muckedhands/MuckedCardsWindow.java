/*
 * Shows a single utility window that lists recent table hands from PlayerHandStore, each drawn by
 * TableHandRenderer, and opens the hand replayer on a double-click. Its visibility is mirrored
 * into the SHOW_MUCKED_CARDS_WINDOW preference. Each time the window is shown, and each
 * GUI-service notification while it is visible, reloads the list in the background. The replayer's
 * previous and next events move the list selection and load the neighbouring hand, so the list
 * serves as the replayer's sequence of hands.
 */
package com.ixmemex.evlador.gui.muckedhands;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.customformulas.PlayerHandStore;
import com.ixmemex.evlador.gui.HandReplayerLauncher;
import com.ixmemex.evlador.gui.NavigationEvent;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.WindowStateListener;
import com.ixmemex.evlador.gui.components.TitledFrame;
import com.ixmemex.evlador.model.TableHands;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.replayer.HandReplayerFrame;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.ErrorReporter;

import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

public class MuckedCardsWindow {
	private static MuckedCardsWindow instance = null;

	private final JFrame frame;
	private final ContentListModel<TableHands> hands;

	private MuckedCardsWindow() {
		frame = new TitledFrame(Translations.translate("muckedhandswindow.title"));
		WindowHelper.makeUtilityFrame(frame);

		hands = new ContentListModel<>();
		JList list = new JList(hands);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setFont(list.getFont().deriveFont(10.0f));
		list.setCellRenderer(new TableHandRenderer());
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// Only a left-button double-click opens the replayer; single clicks just change
				// the selection.
				if (event.getClickCount() != 2) {
					return;
				}
				if (event.getButton() != MouseEvent.BUTTON1) {
					return;
				}
				openReplayer(list);
			}
		});

		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setBorder(null);
		frame.add(scrollPane);
		// When the main frame exists, this window starts flush against its right edge, and the
		// WindowStateListener is given that same point.
		JFrame mainFrame = Launcher.getInstance().getMainFrame();
		if (mainFrame != null) {
			Point location = new Point(mainFrame.getX() + mainFrame.getWidth(), mainFrame.getY());
			frame.setLocation(location);
			frame.addComponentListener(new WindowStateListener(frame, frame.getTitle(), location));
		}

		frame.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				// Showing the window also refreshes it, so the list is current when it appears.
				Preferences.setBoolean(UserDefaults.SHOW_MUCKED_CARDS_WINDOW, true);
				refresh();
			}

			@Override
			public void componentHidden(ComponentEvent e) {
				Preferences.setBoolean(UserDefaults.SHOW_MUCKED_CARDS_WINDOW, false);
			}
		});

		// The listener ignores its count argument and reloads only while the window is visible.
		Services.getInstance().getGui().addListener((count) -> {
			if (isShown()) {
				refresh();
			}
		});

		WindowHelper.bindEscapeKey(frame);
	}

	/**
	 * Lazily creates the single instance; the method is synchronized so concurrent first calls
	 * build only one window.
	 */
	public synchronized static MuckedCardsWindow getInstance() {
		if (instance == null) {
			instance = new MuckedCardsWindow();
		}
		return instance;
	}

	private void openReplayer(JList list) {
		TableHands hands = (TableHands) list.getSelectedValue();
		if (hands == null) {
			return;
		}

		// Positions passed to the replayer are one-based. With five hands and the first one
		// selected, it loads (gameId, 1, 5). The navigation listener stops at either end: PREVIOUS
		// at index 0, or NEXT at index 4 of 5, does nothing.
		int gameId = hands.getGameId();
		HandReplayerFrame.getInstance().addListener(
				(NavigationEvent event) -> {
					if (event == NavigationEvent.PREVIOUS) {
						int currSelectionIndex = list.getSelectedIndex();
						int prevSelectionIndex = currSelectionIndex - 1;
						if (prevSelectionIndex >= 0) {
							list.setSelectedIndex(prevSelectionIndex);
							int prevGameId = ((TableHands) list.getSelectedValue()).getGameId();
							HandReplayerLauncher.getInstance().loadAndShow(prevGameId, prevSelectionIndex+1, list.getModel().getSize(), null);
						}
					} else if (event == NavigationEvent.NEXT) {
						int currSelectionIndex = list.getSelectedIndex();
						int nextSelectionIndex = currSelectionIndex + 1;
						if (nextSelectionIndex < list.getModel().getSize()) {
							list.setSelectedIndex(nextSelectionIndex);
							int prevGameId = ((TableHands) list.getSelectedValue()).getGameId();
							HandReplayerLauncher.getInstance().loadAndShow(prevGameId, nextSelectionIndex+1, list.getModel().getSize(), null);
						}
					}
				}
		);
		HandReplayerLauncher.getInstance().loadAndShow(gameId, list.getSelectedIndex() + 1, list.getModel().getSize(), null);
	}

	public void refresh() {
		// The worker is handed to the database task queue as a Callable rather than executed.
		// SwingWorker.run performs doInBackground on that queue's thread and then calls done on
		// the event dispatch thread.
		SwingWorker worker = new SwingWorker() {
			@Override
			protected Object doInBackground() {
				return loadHands();
			}

			protected List<TableHands> loadHands() {
				return PlayerHandStore.recentHands();
			}

			@Override
			protected void done() {
				try {
					// get does not block here, because done runs after the background work has
					// finished. A failure in recentHands arrives as an ExecutionException and is
					// reported. The model is replaced only when the loaded list differs, so an
					// unchanged result fires no change event.
					List currentHands = hands.snapshot();
					List<TableHands> latestHands = (List<TableHands>) get();
					if (!currentHands.equals(latestHands)) {
						hands.setItems(latestHands);
					}
				} catch (InterruptedException | ExecutionException ex) {
					ErrorReporter.report(ex);
				}
			}
		};
		DatabaseTaskService.getInstance().submitCallable(Executors.callable(worker), DatabaseTaskPriority.MEDIUM);
	}

	public boolean isShown() {
		return frame.isVisible();
	}

	public void setShown(boolean shown) {
		frame.setVisible(shown);
	}

	public void bringToFront() {
		frame.toFront();
	}

}
