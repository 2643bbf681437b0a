/*
 * Static Swing helpers for windows and components, with no shared state. Positioning helpers
 * center a window, centering on screen on macOS and on the main frame elsewhere, or pull it back
 * inside the bounds of the screen it sits on. Other helpers bind close keys, run code on the event
 * dispatch thread or check that they are on it, and apply OS-specific fonts, margins and window
 * styles. Factories build flat icon buttons, a modal info dialog that closes itself on several
 * triggers, and a right-click edit menu for text components. positionWindow needs the window's
 * final size, so packAndShow packs before positioning.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.components.ImagePanel;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.OsInfo;
import com.evlador.parser.logger.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.SystemUtils;

public class WindowHelper {

    /**
     * Centered across, with a third of the spare height above and two thirds below; for a
     * 1920x1080 screen and an 800x600 window this gives (560, 160).
     */
    public static void centerOnScreen(Window window) {
        Dimension size = window.getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int x = ((int) screenSize.getWidth() - (int) size.getWidth()) / 2;
        int y = ((int) screenSize.getHeight() - (int) size.getHeight()) / 3;
        window.setLocation(new Point(x, y));
    }

    public static void packAndShow(Window window) {
        // Packing first gives the window its real size, which both positioning paths use.
        window.pack();
        positionWindow(window);
        window.setVisible(true);
    }

    public static void positionWindow(Window window) {
        if (SystemUtils.IS_OS_MAC) {
            centerOnScreen(window);
        } else {
            centerOnMainFrame(window);
        }
    }

    private static void centerOnMainFrame(Window window) {
        final Launcher launcher = Launcher.getInstance();
        // With no launcher, setLocationRelativeTo(null) centers the window on the screen instead.
        window.setLocationRelativeTo(launcher == null ? null : launcher.getMainFrame());
    }

    public static void bindEscapeKey(final JFrame frame) {
        // Hides and disposes, so the frame's resources are released; on macOS Command+W does the
        // same.
        ActionListener actionListener = event -> {
            frame.setVisible(false);
            frame.dispose();
        };
        // WHEN_IN_FOCUSED_WINDOW makes the key work whichever component inside the frame has
        // focus.
        frame.getRootPane().registerKeyboardAction(actionListener,
                                                   KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                   JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (SystemUtils.IS_OS_MAC_OSX) {
            frame.getRootPane().registerKeyboardAction(actionListener,
                                                       KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.META_DOWN_MASK),
                                                       JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    public static void bindEscapeKey(final JDialog dialog) {
        // Same bindings as the frame overload, applied to a dialog's root pane.
        ActionListener actionListener = event -> {
            dialog.setVisible(false);
            dialog.dispose();
        };
        dialog.getRootPane().registerKeyboardAction(actionListener,
                                                   KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                   JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (SystemUtils.IS_OS_MAC_OSX) {
            dialog.getRootPane().registerKeyboardAction(actionListener,
                                                       KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.META_DOWN_MASK),
                                                       JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    public static void bindCloseShortcut(final JFrame frame) {
        // Only hides the frame, without disposing it, so it can be shown again; this binding is
        // added on every OS.
        ActionListener actionListener = event -> {frame.setVisible(false);};
        frame.getRootPane().registerKeyboardAction(actionListener,
                                                   KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.META_DOWN_MASK),
                                                   JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public static void registerFontFile(String fileName) throws FontFormatException, IOException {
        // Loads a TrueType file from the application font directory and registers it so later
        // lookups can use its family name; a bad or missing file throws.
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(AppConstants.FONT_DIRECTORY, fileName));
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        ge.registerFont(font);
    }

    public static void keepOnScreen(Window window) {
        // The screen is chosen by the window's top-left corner.
        Rectangle screenBounds = screenBoundsAt(window.getLocation());
        // Right and bottom overflow are fixed first and the left and top checks last, so a window
        // larger than the screen ends with its top-left edge visible; for a screen spanning x 0 to
        // 1920, a 600-wide window at x 1500 moves to 1320, and a 2000-wide one moves to -80 and is
        // then clamped to 0.
        if (screenBounds.x + screenBounds.width < window.getX() + window.getWidth()) {
            window.setLocation(screenBounds.x + screenBounds.width - window.getWidth(), window.getY());
        }
        if (screenBounds.y + screenBounds.height < window.getY() + window.getHeight()) {
            window.setLocation(window.getX(), screenBounds.y + screenBounds.height - window.getHeight());
        }
        if (window.getX() < screenBounds.x) {
            window.setLocation(screenBounds.x, window.getY());
        }
        if (window.getY() < screenBounds.y) {
            window.setLocation(window.getX(), screenBounds.y);
        }
    }

    public static void keepOnScreenNear(Window window, Point point) {
        // The screen is chosen by the given point rather than the window, and only right and
        // bottom overflow are pulled back.
        Rectangle screenBounds = screenBoundsAt(point);
        if (screenBounds.x + screenBounds.width < window.getX() + window.getWidth()) {
            window.setLocation(screenBounds.x + screenBounds.width - window.getWidth(), window.getY());
        }
        if (screenBounds.y + screenBounds.height < window.getY() + window.getHeight()) {
            window.setLocation(window.getX(), screenBounds.y + screenBounds.height - window.getHeight());
        }
    }

    private static Rectangle screenBoundsAt(Point point) {
        // Maximum window bounds are tried first as the common case; they cover the usable area,
        // not the full screen.
        final Rectangle maximumWindowBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        if (maximumWindowBounds.contains(point)) {
            return maximumWindowBounds;
        }

        final GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        // Otherwise the bounds of every configuration of every screen device are searched for one
        // that holds the point.
        for (GraphicsDevice screenDevice : screenDevices) {
            final GraphicsConfiguration[] configurations = screenDevice.getConfigurations();
            for (GraphicsConfiguration configuration : configurations) {
                final Rectangle bounds = configuration.getBounds();
                if (bounds.contains(point)) {
                    return bounds;
                }
            }
        }

        // A point on no screen falls back to the maximum window bounds.
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }

    /**
     * Runs the task at once when already on the event dispatch thread; otherwise blocks the caller
     * until the task has run there.
     */
    public static void runOnEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before rethrowing, so callers further up can still
                // see the interruption.
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                // Wraps an exception thrown by the task itself.
                throw new RuntimeException(e);
            }
        }
    }

    public static void checkEventDispatchThread() {
        // Logs before throwing, so the wrong-thread call is recorded even if the caller swallows
        // the exception.
        if (!SwingUtilities.isEventDispatchThread()) {
            final IllegalStateException exception = new IllegalStateException("not event dispatch thread");
            Log.error(exception);
            throw exception;
        }
    }

    public static void groupRadioButtons(JRadioButton... buttons) {
        // The group is not returned; joining it is enough to make the buttons mutually exclusive.
        ButtonGroup buttonGroup = new ButtonGroup();
        for (JRadioButton button : buttons) {
            buttonGroup.add(button);
        }
    }

    public static <T extends JComponent> T styleComponent(T component) {
        // macOS: small size variant for all components, and 11-point font for menu items only;
        // Windows: 11-point font for every component; the same component is returned so calls can
        // be chained.
        if (SystemUtils.IS_OS_MAC) {
            component.putClientProperty("JComponent.sizeVariant", "small");
            if (component instanceof JMenuItem) {
                component.setFont(component.getFont().deriveFont(11F));
            }
        }
        if (SystemUtils.IS_OS_WINDOWS) {
            component.setFont(component.getFont().deriveFont(11F));
        }
        return component;
    }

    public static void applyMenuFont(MenuElement menuElement) {
        applyMenuFont(menuElement, FontUtils.getNormalLabelFont().deriveFont(12F));
    }

    public static void applyMenuFont(MenuElement menuElement, Font font) {
        // A JMenu is also a JMenuItem, so it gets the font itself and then the recursion reaches
        // the items in its popup menu.
        for (MenuElement menuElement2 : menuElement.getSubElements()) {
            if (menuElement2 instanceof JMenuItem) {
                ((JMenuItem) menuElement2).setFont(font);
            }
            if (menuElement2 instanceof JMenu) {
                applyMenuFont(((JMenu) menuElement2).getPopupMenu(), font);
            }
        }
    }

    public static void setButtonMargins(AbstractButton button) {
        // Windows 10 gets wider left and right margins than other systems.
        if (OsInfo.isWindows10()) {
            button.setMargin(new Insets(3, 14, 2, 14));
        } else {
            button.setMargin(new Insets(3, 2, 3, 2));
        }
    }

    public static JPanel createDisclaimerPanel() {
        return new ImagePanel(Icons.getPngImage("disclaimer_background"), ImagePanel.Type.TILED);
    }

    public static void showInfoDialog(Window parentWindow, String message, Point location) {
        // A modal dialog that closes on OK, Enter through the default button, Escape in the dialog
        // or text area, or losing focus.
        final JDialog dialog = new JDialog(parentWindow, "Info");

        JTextArea textArea = new JTextArea(message);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        // 40 columns with word wrap set the width; pack then grows the height to fit the wrapped
        // text.
        textArea.setColumns(40);
        textArea.setBorder(BorderFactory.createEmptyBorder());
        textArea.setOpaque(true);
        textArea.setBackground(Color.WHITE);

        final JButton ok = new JButton(new AbstractAction(Translations.get("button.ok")) {
            @Override
            public void actionPerformed(ActionEvent event) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        final Box buttonPanel = BoxBuilder.create().addGlue().add(ok).build();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        dialog.setModal(true);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.WHITE);
        panel.setOpaque(true);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(textArea, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        dialog.setContentPane(panel);

        dialog.getRootPane().setDefaultButton(ok);
        // Clicking elsewhere closes the dialog, so it behaves like a popup note.
        dialog.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        KeyAdapter keyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            }
        };
        dialog.addKeyListener(keyListener);
        textArea.addKeyListener(keyListener);
        textArea.setFocusable(true);
        dialog.setAlwaysOnTop(true);
        dialog.setFocusable(true);
        dialog.setFocusableWindowState(true);
        dialog.setResizable(false);
        dialog.pack();
        // Pinning the minimum size to the packed size stops the layout from shrinking below it.
        dialog.setMinimumSize(dialog.getPreferredSize());
        // The location is used as given, with no keepOnScreen adjustment.
        dialog.setLocation(location);
        // Because the dialog is modal, this call blocks until the dialog closes.
        dialog.setVisible(true);
    }

    public static void setWindowIcons(Window window) {
        // Icons are set only on Windows; other systems keep their defaults.
        if (!SystemUtils.IS_OS_WINDOWS) {
            return;
        }
        window.setIconImages(AppIcons.getInstance().getIcons());
    }

    public static JButton createFlatButton(Action action) {
        return createFlatButton(action, null, null);
    }

    public static JButton createFlatButton(Action action, Icon icon, Icon pressedIcon) {
        // Overriding setIcon re-applies the flat styling whenever the icon changes later, not just
        // at creation.
        JButton button = new JButton(action) {

            @Override
            public void setIcon(Icon defaultIcon) {
                super.setIcon(defaultIcon);
                setBorderPainted(false);
                setBorder(null);
                setFocusable(false);
                setMargin(new Insets(0, 0, 0, 0));
                setContentAreaFilled(false);
            }
        };
        if (icon != null) {
            button.setIcon(icon);
        }
        if (pressedIcon != null) {
            button.setPressedIcon(pressedIcon);
        }
        // The flat settings are repeated here so the button is flat even when no icon is passed
        // and the override never runs.
        button.setRolloverEnabled(true);
        button.setBorderPainted(false);
        button.setBorder(null);
        button.setFocusable(false);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setContentAreaFilled(false);
        return button;
    }

    public static JToggleButton createFlatToggleButton(Action action, Icon icon, Icon pressedIcon) {
        JToggleButton button = new JToggleButton(action) {

            @Override
            public void setIcon(Icon defaultIcon) {
                super.setIcon(defaultIcon);
                setBorderPainted(false);
                setBorder(null);
                setFocusable(false);
                setMargin(new Insets(0, 0, 0, 0));
                setContentAreaFilled(false);
            }
        };
        // Unlike createFlatButton, both icons are set even when null.
        button.setIcon(icon);
        button.setPressedIcon(pressedIcon);
        button.setBorderPainted(false);
        button.setBorder(null);
        button.setFocusable(false);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setContentAreaFilled(false);
        return button;
    }

    public static void makeUtilityFrame(JFrame frame) {
        // macOS gets a small-title-bar style through a root pane client property, Windows gets the
        // utility window type, and other systems are left unchanged.
        if (SystemUtils.IS_OS_MAC) {
            JRootPane rp = frame.getRootPane();
            rp.putClientProperty("Window.style", "small");
        } else if (SystemUtils.IS_OS_WINDOWS) {
            frame.setType(Window.Type.UTILITY);
        }
    }

    public static void addEditPopupMenu(final JTextComponent component) {
        component.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent event) {
                // The popup trigger is checked on both press and release because platforms signal
                // it on different events.
                if (event.isPopupTrigger()) {
                    showPopup(event);
                }
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                if (event.isPopupTrigger()) {
                    showPopup(event);
                }
            }

            private void showPopup(MouseEvent event) {
                final JTextComponent c = (JTextComponent) event.getComponent();
                // A new menu is built each time, so its enabled states match the component at the
                // moment of the click.
                final JPopupMenu popupMenu = new JPopupMenu();

                JMenuItem copyItem = new JMenuItem(new DefaultEditorKit.CopyAction());
                copyItem.setText(Translations.get("menu.edit.copy"));
                // Copy and cut need a non-empty selection; cut and paste appear only for editable
                // components, and paste is always enabled.
                copyItem.setEnabled(c.getSelectionStart() != c.getSelectionEnd());
                popupMenu.add(copyItem);

                if (c.isEditable()) {
                    JMenuItem cutItem = new JMenuItem(new DefaultEditorKit.CutAction());
                    cutItem.setText(Translations.get("menu.edit.cut"));
                    cutItem.setEnabled(c.getSelectionStart() != c.getSelectionEnd());
                    popupMenu.add(cutItem);

                    JMenuItem pasteItem = new JMenuItem(new DefaultEditorKit.PasteAction());
                    pasteItem.setText(Translations.get("menu.edit.paste"));
                    pasteItem.setEnabled(true);
                    popupMenu.add(pasteItem);
                }

                popupMenu.addSeparator();
                JMenuItem selectAllMenuItem = new JMenuItem(new AbstractAction(Translations.get("menu.edit.selectall")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        c.selectAll();
                    }
                });
                final boolean selectAllEnabled;
                // Select All is disabled for empty text or when the whole text is already
                // selected; for "abc" a selection of 0 to 3 disables it, while 1 to 3 enables it.
                if (c.getText().isEmpty()) {
                    selectAllEnabled = false;
                } else if (c.getSelectionStart() != 0) {
                    selectAllEnabled = true;
                } else if (c.getSelectionEnd() == c.getText().length()) {
                    selectAllEnabled = false;
                } else {
                    selectAllEnabled = true;
                }
                selectAllMenuItem.setEnabled(selectAllEnabled);
                popupMenu.add(selectAllMenuItem);
                popupMenu.show(event.getComponent(), event.getX(), event.getY());
            }
        });
    }
}
