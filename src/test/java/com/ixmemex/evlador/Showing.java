package com.ixmemex.evlador;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Finds what the program's windows show, waiting for it as a user would. */
public final class Showing {

    private Showing() {
    }

    /** The first showing component of this type that passes the test, or null. */
    public static <T extends Component> T find(Class<T> type, Predicate<T> test) {
        Object[] found = new Object[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    find(window, type, test, found);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return type.cast(found[0]);
    }

    private static <T extends Component> void find(Component component, Class<T> type, Predicate<T> test, Object[] found) {
        if (found[0] == null && type.isInstance(component) && component.isShowing() && test.test(type.cast(component))) {
            found[0] = component;
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                find(child, type, test, found);
            }
        }
    }

    /** The first answer that is neither null nor false within 30 seconds; null if none. */
    public static <T> T waitFor(Supplier<T> answer) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            T value = answer.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Clicks the button with this text once it shows; false if it never does. */
    public static boolean click(String text) throws InterruptedException {
        AbstractButton button = waitFor(() -> find(AbstractButton.class, b -> text.equals(b.getText())));
        if (button != null) {
            SwingUtilities.invokeLater(button::doClick);
        }
        return button != null;
    }
}
