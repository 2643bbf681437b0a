package com.ixmemex.evlador;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Works the program's windows as a user would, for tests run on a display (xvfb-run): finds
 * components, answers the open message box and picks files in the open file chooser.
 */
public final class SwingDriver {

    private SwingDriver() {
    }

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

    /** Waits for a showing window holding a component of the type, and gives that component. */
    public static <T extends Component> T await(Class<T> type) throws Exception {
        return awaitValue(() -> {
            for (Window window : Window.getWindows()) {
                List<T> found = window.isShowing() ? find(window, type) : List.of();
                if (!found.isEmpty()) {
                    return found.get(0);
                }
            }
            return null;
        });
    }

    /** Presses the button of the message box shown now, and gives the box's text. */
    public static String answer(String button) throws Exception {
        JOptionPane pane = await(JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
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
                chooser.setSelectedFile(files[0]);
            }
            chooser.approveSelection();
        });
    }

    public static <T> T onEdt(Callable<T> task) throws Exception {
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
            throw failure[0];
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    /** Polls until the value is there (not null and not false), for at most a minute. */
    public static <T> T awaitValue(Callable<T> value) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        for (T v = value.call(); ; v = value.call()) {
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(100);
        }
    }
}
