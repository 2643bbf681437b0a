/*
 * Gives tests user-level control of Swing windows: recursive component search, a search over all
 * showing windows run on the event thread, clicking buttons by text, answering an open message box
 * and picking files in an open file chooser. Searches go through onEdt so components are read on
 * the event thread, while waiting goes through waitFor's polling on the caller's thread. Callers
 * must not call the waiting methods from the event thread, since those polls run the search with
 * invokeAndWait.
 */
package com.ixmemex.evlador;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Works the program's windows as a user would, for tests run on a display (xvfb-run): finds
 * components, clicks buttons, answers the open message box and picks files in the open file chooser.
 */
public final class SwingDriver {

    private SwingDriver() {
    }

    /**
     * Depth-first: each child comes before its own descendants; the container itself is not in the
     * list, and showing is not checked.
     */
    public static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /** The first showing window, or component of a window, of the type that passes the test; null if none. */
    public static <T extends Component> T find(Class<T> type, Predicate<T> test) throws Exception {
        // Runs on the event thread, so the window list and component tree are read while Swing is
        // not changing them.
        return onEdt(() -> {
            for (Window window : Window.getWindows()) {
                List<T> found = find(window, type);
                if (type.isInstance(window)) {
                    // The window goes in front, so a window that matches wins over its children.
                    found.add(0, type.cast(window));
                }
                for (T component : found) {
                    // Hidden components never match, even when the predicate would accept them.
                    if (component.isShowing() && test.test(component)) {
                        return component;
                    }
                }
            }
            return null;
        });
    }

    /** Waits for a showing window, or component of a window, of the type, and gives it. */
    public static <T extends Component> T await(Class<T> type) throws Exception {
        // Any showing component of the type is accepted; awaitValue fails the test after a minute
        // if none appears.
        return awaitValue(() -> find(type, component -> true));
    }

    /** Clicks the button with this text once it shows; false if it never does. */
    public static boolean click(String text) throws Exception {
        // Button text must equal the given text exactly; polling lasts up to a minute.
        AbstractButton button = waitFor(() -> find(AbstractButton.class, b -> text.equals(b.getText())));
        if (button != null) {
            // invokeLater returns before the click runs, so a click that opens a modal dialog does
            // not block the caller, which can then answer that dialog.
            SwingUtilities.invokeLater(button::doClick);
        }
        return button != null;
    }

    /** Presses the button of the message box shown now, and gives the box's text. */
    public static String answer(String button) throws Exception {
        JOptionPane pane = await(JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
        // Setting the value is how a JOptionPane's dialog learns a button was chosen, so the box
        // closes with this answer.
        SwingUtilities.invokeAndWait(() -> pane.setValue(button));
        return message;
    }

    /** Picks the files in the file chooser shown now. */
    public static void choose(File... files) throws Exception {
        JFileChooser chooser = await(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(files);
            } else {
                // In single selection only the first file is used; an empty array throws
                // ArrayIndexOutOfBoundsException on the event thread.
                chooser.setSelectedFile(files[0]);
            }
            chooser.approveSelection();
        });
    }

    /**
     * Runs the task on the event thread and gives its result, or throws its exception on the
     * caller's thread.
     */
    public static <T> T onEdt(Callable<T> task) throws Exception {
        // Arrays carry the result and the failure out of the lambda, which cannot assign locals.
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            // Checked and unchecked exceptions are both caught above, so any failure of the task
            // comes back to the caller here.
            throw failure[0];
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    /** Polls until the value is there (not null and not false), for at most a minute; null if it never is. */
    public static <T> T waitFor(Callable<T> value) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        // The value is called at least once even with no time to wait, and once more after each
        // 100 ms sleep.
        for (T v = value.call(); ; v = value.call()) {
            // Boolean.FALSE counts as absent, so predicates written as Callable<Boolean> work as
            // well as lookups that give null.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            // The deadline is checked only after a value, so a slow call can run past the minute
            // before null comes back.
            if (System.currentTimeMillis() >= deadline) {
                return null;
            }
            Thread.sleep(100);
        }
    }

    /** As waitFor, failing when the value never comes. */
    public static <T> T awaitValue(Callable<T> value) throws Exception {
        T v = waitFor(value);
        // A timeout fails the test here instead of giving the caller null.
        assertTrue(v != null, "timed out");
        return v;
    }
}
