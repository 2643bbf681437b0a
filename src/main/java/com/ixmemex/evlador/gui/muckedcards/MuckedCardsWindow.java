/*
 * A single shared utility window listing recent hand groups from RecentHandSummaries. Data is
 * loaded by refresh on the database server's executor and swapped into the list model on the Swing
 * thread only when it differs. Refresh runs when the window is shown and on every GUI listener
 * event while it is visible, and the shown or hidden state is written to preferences.
 * Double-clicking an entry opens it in the hand replayer and routes the replayer's previous and
 * next buttons back to this list's selection.
 */
package com.ixmemex.evlador.gui.muckedcards;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.PlayerHandGroup;
import com.ixmemex.evlador.database.RecentHandSummaries;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.gui.NavigationEvent;
import com.ixmemex.evlador.gui.WindowGeometryTracker;
import com.ixmemex.evlador.gui.HandReplayerWindowManager;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.components.TitledFrame;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.replayer.HandReplayerFrame;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Messages2;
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

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls build one
     * window.
     */
    private static MuckedCardsWindow instance = null;

    private final JFrame frame;
    private final ContentListModel<PlayerHandGroup> model;

    private MuckedCardsWindow() {
        frame = new TitledFrame(Messages2.getMessage("muckedhandswindow.title"));
        WindowUtils.applyUtilityStyle(frame);

        model = new ContentListModel<>();
        final JList list = new JList(model);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setFont(list.getFont().deriveFont(10f));
        list.setCellRenderer(new HandCellRenderer());
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left-button double-click opens a hand; single clicks just change the
                // selection.
                if (e.getClickCount() != 2) {
                    return;
                }
                if (e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }
                openHand(list);
            }
        });

        final JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setBorder(null);
        frame.add(scrollPane);

        // Places the window against the main frame's right edge, e.g. a main frame at x 100 with
        // width 800 puts it at x 900 on the same y; geometry tracking is installed only when a
        // main frame exists.
        final JFrame mainFrame = Launcher.getInstance().getMainFrame();
        if (mainFrame != null) {
            Point p = new Point(mainFrame.getX() + mainFrame.getWidth(), mainFrame.getY());
            frame.setLocation(p);
            frame.addComponentListener(new WindowGeometryTracker(frame, frame.getTitle(), p));
        }

        frame.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                Preferences.setBoolean(UserDefaults.SHOW_MUCKED_CARDS_WINDOW, true);
                refresh();
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                Preferences.setBoolean(UserDefaults.SHOW_MUCKED_CARDS_WINDOW, false);
            }
        });

        // Skips reloading while hidden; showing the window triggers a refresh anyway.
        Services.getInstance().getGui().addListener(chapterData -> {
            if (isWindowVisible()) {
                refresh();
            }
        });

        WindowUtils.installCloseKeys(frame);
    }

    public synchronized static MuckedCardsWindow getInstance() {
        if (instance == null) {
            instance = new MuckedCardsWindow();
        }
        return instance;
    }

    /**
     * Replaces whatever navigation listener the replayer had, so its previous and next now step
     * through this list and show each newly selected hand.
     */
    private void openHand(final JList list) {
        final PlayerHandGroup selectedValue = (PlayerHandGroup) list.getSelectedValue();
        if (selectedValue == null) {
            return;
        }
        final int gameId = selectedValue.getGameId();
        HandReplayerFrame.getInstance().setNavigationListener(e -> {
            // Positions passed to showHand are one-based; stepping stops at the ends, e.g. with 5
            // entries and index 4 selected, NEXT computes 5, which is not below 5, so nothing
            // changes.
            if (e == NavigationEvent.PREVIOUS) {
                final int index = list.getSelectedIndex() - 1;
                if (index >= 0) {
                    list.setSelectedIndex(index);
                    final int selectedGameId = ((PlayerHandGroup) list.getSelectedValue()).getGameId();
                    HandReplayerWindowManager.getInstance().showHand(selectedGameId, index + 1, list.getModel().getSize(), null);
                }
            } else if (e == NavigationEvent.NEXT) {
                final int index = list.getSelectedIndex() + 1;
                if (index < list.getModel().getSize()) {
                    list.setSelectedIndex(index);
                    final int selectedGameId = ((PlayerHandGroup) list.getSelectedValue()).getGameId();
                    HandReplayerWindowManager.getInstance().showHand(selectedGameId, index + 1, list.getModel().getSize(), null);
                }
            }
        });
        HandReplayerWindowManager.getInstance().showHand(gameId, list.getSelectedIndex() + 1, list.getModel().getSize(), null);
    }

    public void refresh() {
        // doInBackground runs on the thread that executes the worker, here the database server,
        // while done is delivered on the Swing event thread.
        final SwingWorker worker = new SwingWorker<List<PlayerHandGroup>, Object>() {

            @Override
            protected List<PlayerHandGroup> doInBackground() {
                return loadHands();
            }

            @Override
            protected void done() {
                try {
                    final List<PlayerHandGroup> oldList = model.getItems();
                    final List<PlayerHandGroup> newList = get();
                    // Leaves the model untouched when the data is unchanged, avoiding a change
                    // event that would repaint the list.
                    if (!oldList.equals(newList)) {
                        model.setItems(newList);
                    }
                } catch (InterruptedException | ExecutionException e) {
                    ErrorReporter.report(e);
                }
            }

            protected List<PlayerHandGroup> loadHands() {
                return RecentHandSummaries.getTopHandSummaries();
            }

        };
        // Executors.callable wraps the worker's run method so the database queue schedules it at
        // medium priority.
        DatabaseServer.getInstance().submit(Executors.callable(worker), DatabaseTaskPriority.MEDIUM);
    }

    public boolean isWindowVisible() {
        return frame.isVisible();
    }

    public void setWindowVisible(boolean value) {
        frame.setVisible(value);
    }

    public void bringToFront() {
        frame.toFront();
    }
}
