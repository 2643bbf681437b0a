/*
 * Checks, on a real display, that hand-history folders added or removed in the preferences panel
 * reach the Preferences singleton and the file loader's queue, and that the hand-history creator
 * panel writes pasted hands into the first watched folder. Every test shares one temporary root
 * and one database, both set up once before all tests. Each test makes its own subfolder under the
 * root. The loader is never started, so a file it finds stays queued and the tests can look for it
 * there. The last test drives the loading-status timer's tick by hand to check its time-left
 * estimate.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.gui.HandHistoryPreferencesPanel;
import com.ixmemex.evlador.gui.HandLoaderStatus;
import com.ixmemex.evlador.handhistory.HandHistoryCreatorPanel;
import com.ixmemex.evlador.model.FolderEntry;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Images;
import com.evlador.parser.filedetector.NetworkAndCharsetDetector;
import com.evlador.parser.model.PokerNetwork;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.SwingDriver.answer;
import static com.ixmemex.evlador.SwingDriver.awaitValue;
import static com.ixmemex.evlador.SwingDriver.choose;
import static com.ixmemex.evlador.SwingDriver.find;
import static com.ixmemex.evlador.SwingDriver.onEdt;
import static com.ixmemex.evlador.database.DatabaseJobsTest.startTheDatabaseIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The hand-history folders as the user sets them (Preferences → Hand histories) and uses them
 * (Tools → Hand history file create), on screen (xvfb-run). The loader is not started, so the
 * files it takes from the watched folders stay in its queue.
 */
class HandHistoryFoldersTest {

    /**
     * Shared by all tests. toRealPath resolves symlinks, so folder paths built from it compare
     * exactly, as strings, with the paths the preferences store and the files the loader queues.
     */
    private static Path root;

    @BeforeAll
    static void startTheDatabase() throws Exception {
        // An assumption that fails in a @BeforeAll skips the whole class, and it runs before
        // anything is created on disk.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        root = Files.createTempDirectory("evlador-folders").toRealPath();
        // The database lives under root/db, so it goes away with the temporary root.
        startTheDatabaseIn(Files.createDirectory(root.resolve("db")));
    }

    @AfterAll
    static void stopTheDatabase() {
        // Waits for the server to finish stopping, so a later test class can start its own
        // database.
        DatabaseServer.getInstance().stopAsync().awaitTerminated();
    }

    @Test
    void anAddedFolderIsStoredAndScannedAndARemovedOneIsNot() throws Exception {
        // Files.createDirectory throws if the folder already exists, so each test uses a folder
        // name of its own.
        File folder = Files.createDirectory(root.resolve("watched")).toFile();
        // One cash hand in the folder, so a scan of it has a file to queue.
        File file = Files.writeString(folder.toPath().resolve("HH20200115 Aase III.txt"), HandImportChainTest.CASH_HAND_1, StandardCharsets.UTF_8).toFile();
        // The same loader instance the application uses; unstarted, its queue only grows until
        // something polls it.
        FileLoader loader = Services.getInstance().getLoader().getLoader();
        // The panel and its content are built on the event thread, as Swing requires.
        HandHistoryPreferencesPanel panel = onEdt(HandHistoryPreferencesPanel::new);
        JComponent content = onEdt(panel::createContent);

        // invokeLater, not invokeAndWait: the click opens a modal chooser that holds the event
        // thread, and this thread has to stay free to pick the folder through choose.
        SwingUtilities.invokeLater(() -> button(content, Images.ADD_ICON).doClick());
        choose(folder);
        // Both waits must pass: adding a folder both stores its path and scans it, putting the
        // file on the queue.
        awaitValue(() -> Preferences.getInstance().getHandHistoryFolders().contains(folder.getPath()));
        awaitValue(() -> loader.getFileQueue().contains(file));

        // picked again, it stays listed once, and one removal stops watching it
        SwingUtilities.invokeLater(() -> button(content, Images.ADD_ICON).doClick());
        // The same folder is picked a second time.
        choose(folder);
        // Reading the list, selecting and clicking happen in one event-thread task, so the model
        // can't change between them.
        SwingUtilities.invokeAndWait(() -> {
            JList<?> list = find(content, JList.class).get(0);
            // Collects the row indices whose FolderEntry has this folder's path. The folder was
            // picked twice, so exactly one row means duplicates are not listed again.
            List<Integer> listed = IntStream.range(0, list.getModel().getSize())
                    .filter(i -> ((FolderEntry) list.getModel().getElementAt(i)).getPath().equals(folder.getPath())).boxed().toList();
            assertEquals(1, listed.size());
            // Remove acts on the selected row, so the folder's row has to be selected first.
            list.setSelectedIndex(listed.get(0));
            button(content, Images.REMOVE_ICON).doClick();
        });
        // Waits until the path has left the stored folders before rescanning.
        awaitValue(() -> !Preferences.getInstance().getHandHistoryFolders().contains(folder.getPath()));
        // The file was queued before. After a rescan of all paths it must be off the queue, so a
        // removed folder leaves none of its files queued.
        loader.scanAllPaths();
        assertFalse(loader.getFileQueue().contains(file));
    }

    @Test
    void aFolderAddedThroughRescanFoldersIsScanned() throws Exception {
        File folder = Files.createDirectory(root.resolve("rescanned")).toFile();
        File file = Files.writeString(folder.toPath().resolve("HH20200116 Aase III.txt"), HandImportChainTest.CASH_HAND_1, StandardCharsets.UTF_8).toFile();
        FileLoader loader = Services.getInstance().getLoader().getLoader();
        // A mutable copy of the stored folders, kept in their read order, with the new folder
        // added. The preference itself is not changed here.
        Set<String> folders = new LinkedHashSet<>(Preferences.getInstance().getHandHistoryFolders());
        folders.add(folder.getPath());
        // Only the queue is checked: passing the set to rescanFolders is enough to get the new
        // folder's file scanned.
        HandHistoryFolders.rescanFolders(folders);
        awaitValue(() -> loader.getFileQueue().contains(file));
    }

    @Test
    void aPastedHandIsWrittenToTheFirstFolderNamedByItsSite() throws Exception {
        File folder = Files.createDirectory(root.resolve("created")).toFile();
        // Set.of replaces whatever folders earlier tests stored, so this one folder is the first
        // folder.
        Preferences.getInstance().setHandHistoryFolders(Set.of(folder.getPath()));
        HandHistoryCreatorPanel panel = onEdt(HandHistoryCreatorPanel::new);
        // The pasted text goes into the panel's first text area, on the event thread.
        SwingUtilities.invokeAndWait(() -> find(panel.getPanel(), JTextArea.class).get(0).setText(HandImportChainTest.CASH_HAND_1));

        // Create opens modal dialogs, so the click is queued with invokeLater. answer then replies
        // to each dialog and returns the text it asked.
        SwingUtilities.invokeLater(() -> find(panel.getPanel(), AbstractButton.class).stream().filter(b -> "Create".equals(b.getText())).findFirst().orElseThrow().doClick());
        String asked = answer("Yes");
        // The confirmation names the site it detected in the pasted hand.
        assertTrue(asked.contains("<b>This hand is from PokerStars."), asked);
        answer("OK");

        // Exactly one file is written. Its name starts with a prefix built from the site, the
        // detector recognises the same network in it, and its content is the pasted text plus one
        // newline.
        File[] written = folder.listFiles();
        assertEquals(1, written.length);
        assertTrue(written[0].getName().startsWith("evlador_generated_poker_stars_"), written[0].getName());
        assertEquals(PokerNetwork.POKER_STARS, NetworkAndCharsetDetector.detect(written[0]).getDetectedPokerNetwork());
        assertEquals(HandImportChainTest.CASH_HAND_1 + "\n", Files.readString(written[0].toPath()));
    }

    @Test
    void twoHandsPastedAMinuteApartAtTheSameSecondAreBothKept() throws Exception {
        // The folder name contains a space, so paths with spaces are covered too.
        File folder = Files.createDirectory(root.resolve("created twice")).toFile();
        // Again a single watched folder, so both creations land in it.
        Preferences.getInstance().setHandHistoryFolders(Set.of(folder.getPath()));
        HandHistoryCreatorPanel panel = onEdt(HandHistoryCreatorPanel::new);
        SwingUtilities.invokeAndWait(() -> find(panel.getPanel(), JTextArea.class).get(0).setText(HandImportChainTest.CASH_HAND_1));
        // The Joda clock is fixed for each creation and restored in finally, so later tests see
        // real time even if an answer fails.
        try {
            // Same second and millisecond (5.123) but minutes 1 and 2. Two files must result, so
            // the written file's name has to tell the minutes apart rather than overwrite.
            for (int minute : new int[]{1, 2}) {
                DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 1, 12, minute, 5, 123).getMillis());
                SwingUtilities.invokeLater(() -> find(panel.getPanel(), AbstractButton.class).stream().filter(b -> "Create".equals(b.getText())).findFirst().orElseThrow().doClick());
                answer("Yes");
                answer("OK");
            }
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }

        assertEquals(2, folder.listFiles().length);
    }

    /** Two status ticks with files taken off the queue give the main window's loading line a time left. */
    @Test
    void theLoadingLineEstimatesTheTimeLeftOnceQueuedFilesAreTaken() throws Exception {
        // A backlog of four files, named with suffixes 0 to 3 so they don't collide.
        Path folder = Files.createDirectory(root.resolve("backlog"));
        for (int i = 0; i < 4; i++) {
            Files.writeString(folder.resolve("HH2020012" + i + " Aase III.txt"), HandImportChainTest.CASH_HAND_1, StandardCharsets.UTF_8);
        }
        FileLoader loader = Services.getInstance().getLoader().getLoader();
        // Queues the four files. With the loader unstarted they stay there until the test polls
        // them.
        loader.scanPath(folder.toString());
        MainWindow window = onEdt(MainWindow::new);
        HandLoaderStatus status = new HandLoaderStatus(window, false);
        // the timer's tick, on the event thread; the test takes files as the (unstarted) producer would
        Method tick = HandLoaderStatus.class.getDeclaredMethod("updateStatus");
        // updateStatus is looked up with getDeclaredMethod. setAccessible lets invoke call it
        // whatever its access.
        tick.setAccessible(true);
        // The first tick sees four queued files as its starting point. Each of the next two ticks
        // follows one poll, so the ticks see the queue go from 4 to 3 to 2.
        onEdt(() -> tick.invoke(status));
        for (int i = 0; i < 2; i++) {
            loader.getFileQueue().poll();
            onEdt(() -> tick.invoke(status));
        }

        // The expected start of the loading line: the remaining-files text for the current queue
        // size, 2.
        String left = Translations.translate("handloaderwindow.filesremaining", loader.getFileQueue().size());
        // The line is searched among all labels of the main window's split pane, skipping labels
        // without text.
        String shown = onEdt(() -> find(window.getSplitPane(), JLabel.class).stream().map(JLabel::getText)
                .filter(text -> text != null && text.startsWith(left)).findFirst().orElseThrow());
        // Files taken between ticks give a rate, and the estimate appended after ", " comes out as
        // the few-seconds text.
        assertTrue(shown.endsWith(", " + Translations.translate("handloaderwindow.timeremaining.afewseconds")), shown);
    }

    /**
     * Matches by icon identity (==), so only a button carrying exactly that Images constant is
     * found; orElseThrow fails the test if none is.
     */
    private static AbstractButton button(JComponent content, Object icon) {
        return find(content, AbstractButton.class).stream().filter(b -> b.getIcon() == icon).findFirst().orElseThrow();
    }
}
