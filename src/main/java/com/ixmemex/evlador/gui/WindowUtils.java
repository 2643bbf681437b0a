/*
 * Static Swing helpers for placing windows, adding close shortcuts, applying platform-specific
 * styling, building icon-only buttons, showing an info popup and adding a text context menu.
 * Placement goes through positionWindow, which centers on the screen on macOS and over the main
 * frame elsewhere. keepWindowOnScreen and clampToScreenAt both find a screen rectangle through
 * getScreenBoundsAt and then move the window inside it. Many methods branch on SystemUtils or
 * OsInfo flags, so the same call may leave a component unchanged on one platform and restyle it on
 * another. The class holds no state; each method acts only on the components passed to it.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.components.ImagePanel;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Images;
import com.ixmemex.evlador.util.OsInfo;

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
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.SystemUtils;

public class WindowUtils {

    /**
     * Centers horizontally but puts the window a third of the way down the free vertical space,
     * using the default toolkit's screen size. For example, a 800x600 window on a 1920x1080 screen
     * lands at (560, 160). The window must already have its final size, because the size is read
     * only once.
     */
    public static void centerOnScreen(Window window) {
        Dimension size = window.getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        final int left = ((int) screenSize.getWidth() - (int) size.getWidth()) / 2;
        final int top = ((int) screenSize.getHeight() - (int) size.getHeight()) / 3;

        window.setLocation(new Point(left, top));
    }

    /**
     * pack must come before positionWindow, because both placement paths compute the location from
     * the window's current size.
     */
    public static void showCentered(Window window) {
        window.pack();
        positionWindow(window);
        window.setVisible(true);
    }

    /**
     * On macOS the window is centered on the screen; on other platforms it is centered over the
     * main frame.
     */
    public static void positionWindow(Window window) {
        if (SystemUtils.IS_OS_MAC) {
            centerOnScreen(window);
        } else {
            centerOnMainFrame(window);
        }
    }

    /**
     * When no Launcher instance exists, null is passed, and Swing then centers the window on the
     * screen.
     */
    private static void centerOnMainFrame(Window window) {
        Launcher instance = Launcher.getInstance();
        window.setLocationRelativeTo(instance == null ? null : instance.getMainFrame());
    }

    /**
     * Escape, and Cmd+W on macOS, hide and then dispose the frame. WHEN_IN_FOCUSED_WINDOW makes
     * the keys work whichever child component has focus.
     */
    public static void installCloseKeys(final JFrame frame) {
        final ActionListener listener = event -> {
            frame.setVisible(false);
            frame.dispose();
        };
        frame.getRootPane().registerKeyboardAction(listener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (SystemUtils.IS_OS_MAC_OSX) {
            frame.getRootPane().registerKeyboardAction(listener,
                    KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.META_DOWN_MASK),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    /**
     * Same bindings as the JFrame overload, applied to a dialog's root pane.
     */
    public static void installCloseKeys(final JDialog frame) {
        final ActionListener listener = event -> {
            frame.setVisible(false);
            frame.dispose();
        };
        frame.getRootPane().registerKeyboardAction(listener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (SystemUtils.IS_OS_MAC_OSX) {
            frame.getRootPane().registerKeyboardAction(listener,
                    KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.META_DOWN_MASK),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    /**
     * Cmd+W only hides the frame without disposing it, so the same frame can be shown again later.
     * The binding is registered on every platform, not only on macOS.
     */
    public static void installHideShortcut(final JFrame frame) {
        final ActionListener listener = event -> frame.setVisible(false);
        frame.getRootPane().registerKeyboardAction(listener,
                KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.META_DOWN_MASK),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Reads a TrueType file from the application resources directory and registers it with the
     * local graphics environment, so the font can then be created by its family name. Throws if
     * the file is missing or is not a valid font.
     */
    public static void loadFont(String fontName) throws FontFormatException, IOException {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(AppSettings.RESOURCES_DIR, fontName));
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        ge.registerFont(font);
    }

    /**
     * The screen is chosen by the window's top-left corner. The right and bottom edges are pulled
     * in first, and the left and top edges after that. So a window larger than the screen ends up
     * aligned to the screen's top-left. For example, with screen x=0, width=1920 and a window at
     * x=1800 with width 400, x becomes 1520.
     */
    public static void keepWindowOnScreen(Window window) {
        Rectangle bounds = getScreenBoundsAt(window.getLocation());
        if (bounds.x + bounds.width < window.getX() + window.getWidth()) {
            window.setLocation((bounds.x + bounds.width) - window.getWidth(), window.getY());
        }
        if (bounds.y + bounds.height < window.getY() + window.getHeight()) {
            window.setLocation(window.getX(), (bounds.y + bounds.height) - window.getHeight());
        }
        if (window.getX() < bounds.x) {
            window.setLocation(bounds.x, window.getY());
        }
        if (window.getY() < bounds.y) {
            window.setLocation(window.getX(), bounds.y);
        }
    }

    /**
     * Unlike keepWindowOnScreen, this picks the screen from the given point rather than the
     * window's own location, and it only corrects overflow past the right and bottom edges.
     */
    public static void clampToScreenAt(Window window, Point location) {
        Rectangle bounds = getScreenBoundsAt(location);
        if (bounds.x + bounds.width < window.getX() + window.getWidth()) {
            window.setLocation((bounds.x + bounds.width) - window.getWidth(), window.getY());
        }
        if (bounds.y + bounds.height < window.getY() + window.getHeight()) {
            window.setLocation(window.getX(), (bounds.y + bounds.height) - window.getHeight());
        }
    }

    /**
     * Tries the default screen's maximum window bounds first, which leave out taskbars and menu
     * bars. It then tries the full bounds of every configuration of every device, so a point on a
     * secondary screen maps to that screen. If no rectangle contains the point, it falls back to
     * the default screen's maximum window bounds.
     */
    private static Rectangle getScreenBoundsAt(Point location) {
        // first, try the maximum window bounds
        Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        if (bounds.contains(location)) {
            return bounds;
        }

        // go through all graphics devices
        GraphicsDevice[] gds = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (GraphicsDevice gd : gds) {
            // go through all device configurations
            GraphicsConfiguration[] gcs = gd.getConfigurations();
            for (GraphicsConfiguration gc : gcs) {
                bounds = gc.getBounds();
                if (bounds.contains(location)) {
                    return bounds;
                }
            }
        }
        // if no configuration contains the location, fall back to the maximum window bounds
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }

    /**
     * The stack trace is printed before the throw, so it shows up even if a caller catches the
     * exception and ignores it.
     */
    public static void checkEventDispatchThread() {
        if (!SwingUtilities.isEventDispatchThread()) {
            IllegalStateException e = new IllegalStateException("not event dispatch thread");
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Adds the buttons to a new ButtonGroup, so selecting one deselects the others. No reference
     * to the group is returned.
     */
    public static void groupRadioButtons(JRadioButton... jRadioButtons) {
        ButtonGroup bg = new ButtonGroup();
        for (JRadioButton jRadioButton : jRadioButtons) {
            bg.add(jRadioButton);
        }
    }

    /**
     * On macOS it sets the Aqua "small" size variant and, for menu items only, also an 11pt font.
     * On Windows every component gets an 11pt font. On other platforms the component is unchanged.
     * The component itself is returned so the call can wrap a constructor.
     */
    public static <T extends JComponent> T applyCompactStyle(T component) {
        if (SystemUtils.IS_OS_MAC) {
            component.putClientProperty("JComponent.sizeVariant", "small");
            if (component instanceof JMenuItem) {
                component.setFont(component.getFont().deriveFont(11.0f));
            }
        }
        if (SystemUtils.IS_OS_WINDOWS) {
            component.setFont(component.getFont().deriveFont(11.0f));
        }
        return component;
    }

    /**
     * Uses the application's default font at 12pt.
     */
    public static void applyMenuFont(MenuElement me) {
        applyMenuFont(me, Fonts.getDefaultFont().deriveFont(12.0f));
    }

    /**
     * Walks the menu tree recursively. A JMenu is also a JMenuItem, so it gets the font itself and
     * then has its popup menu's items updated too.
     */
    public static void applyMenuFont(MenuElement me, Font font) {
        for (MenuElement menuElement : me.getSubElements()) {
            if (menuElement instanceof JMenuItem) {
                ((JMenuItem) menuElement).setFont(font);
            }
            if (menuElement instanceof JMenu) {
                applyMenuFont(((JMenu) menuElement).getPopupMenu(), font);
            }
        }
    }

    /**
     * Windows 10 gets wide horizontal padding (14px per side). Other systems get a tight 2px per
     * side.
     */
    public static void applyButtonMargins(AbstractButton button) {
        if (OsInfo.isWindows10()) {
            button.setMargin(new Insets(3, 14, 2, 14));
        } else {
            button.setMargin(new Insets(3, 2, 3, 2));
        }
    }

    /**
     * Tiles the disclaimer background image across the whole panel instead of stretching it.
     */
    public static JPanel createBackgroundPanel() {
        return new ImagePanel(Images.loadToolkitImage("disclaimer_background"), ImagePanel.Type.TILED);
    }

    /**
     * Shows a modal, always-on-top text popup whose top-left corner is placed at showAt. Because
     * it is modal, the call blocks until the dialog is closed. It closes through the OK button
     * (also the default button, so Enter works), Escape in the dialog or the text area, or as soon
     * as the dialog loses focus.
     */
    public static void showInfoDialog(Window parent, String text, final Point showAt) {

        final JDialog dialog = new JDialog(parent, "Info");

        JTextArea textArea = new JTextArea(text);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        // With line wrapping on, the 40-column width sets the dialog's width; the height then
        // grows with the wrapped text.
        textArea.setColumns(40);
        textArea.setBorder(BorderFactory.createEmptyBorder());
        textArea.setOpaque(true);
        textArea.setBackground(Color.WHITE);

        JButton okButton = new JButton(new AbstractAction(Messages2.getMessage("button.ok")) {
            public void actionPerformed(ActionEvent actionEvent) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        Box buttonBar = BoxBuilder.createHorizontal().
                addHorizontalGlue().
                add(okButton).
                getBox();
        buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        dialog.setModal(true);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.WHITE);
        panel.setOpaque(true);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(textArea, BorderLayout.CENTER);
        panel.add(buttonBar, BorderLayout.SOUTH);
        dialog.setContentPane(panel);

        dialog.getRootPane().setDefaultButton(okButton);

        dialog.addWindowFocusListener(new WindowAdapter() {
            public void windowLostFocus(WindowEvent e) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });

        // The same listener is attached to both the dialog and the text area, so Escape works
        // whichever of them has focus.
        KeyAdapter keyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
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
        // The minimum is fixed to the packed size so the layout cannot shrink below what the text
        // needs.
        dialog.setMinimumSize(dialog.getPreferredSize());
        dialog.setLocation(showAt);
        dialog.setVisible(true);
    }

    /**
     * Icon images are set only on Windows; on other platforms the window keeps its default icons.
     */
    public static void setWindowIcons(Window window) {
        if (!SystemUtils.IS_OS_WINDOWS) {
            return;
        }

        window.setIconImages(AppIcons.getInstance().getIcons());
    }

    public static JButton createIconButton(Action action) {
        return createIconButton(action, null, null);
    }

    /**
     * setIcon is overridden because the JButton constructor applies the action's icon through
     * setIcon, and any later icon change goes through it too. Each time, the flat borderless style
     * is applied again. Null icons are skipped, so the action's own icon stays in place.
     */
    public static JButton createIconButton(Action action, Icon icon, Icon pressedIcon) {
        JButton button = new JButton(action) {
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
        button.setRolloverEnabled(true);
        button.setBorderPainted(false);
        button.setBorder(null);
        button.setFocusable(false);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setContentAreaFilled(false);
        return button;
    }

    /**
     * Unlike createIconButton, both icons are set even when null, and rollover is not enabled.
     */
    public static JToggleButton createIconToggleButton(Action action, Icon defaultIcon, Icon pressedIcon) {
        JToggleButton button = new JToggleButton(action) {
            public void setIcon(Icon defaultIcon) {
                super.setIcon(defaultIcon);
                setBorderPainted(false);
                setBorder(null);
                setFocusable(false);
                setMargin(new Insets(0, 0, 0, 0));
                setContentAreaFilled(false);
            }
        };
        button.setIcon(defaultIcon);
        button.setPressedIcon(pressedIcon);
        button.setBorderPainted(false);
        button.setBorder(null);
        button.setFocusable(false);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setContentAreaFilled(false);
        return button;
    }

    /**
     * macOS gets a small window style through a root pane client property, and Windows gets the
     * UTILITY window type. Other platforms are left unchanged.
     */
    public static void applyUtilityStyle(JFrame frame) {
        if (SystemUtils.IS_OS_MAC) {
            frame.getRootPane().putClientProperty("Window.style", "small");
        } else if (SystemUtils.IS_OS_WINDOWS) {
            frame.setType(Window.Type.UTILITY);
        }
    }

    /**
     * The popup trigger is checked on both press and release because platforms raise it at
     * different moments.
     */
    public static void addEditContextMenu(final JTextComponent t) {
        t.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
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

            // The menu is rebuilt on each trigger, so its enabled states match the current
            // selection and editability. The DefaultEditorKit actions act on the focused text
            // component.
            private void showPopup(MouseEvent event) {
                final JTextComponent target = (JTextComponent) event.getComponent();

                JPopupMenu popupMenu = new JPopupMenu();

                JMenuItem menuItem = new JMenuItem(new DefaultEditorKit.CopyAction());
                menuItem.setText(Messages2.getMessage("menu.edit.copy"));
                menuItem.setEnabled(target.getSelectionStart() != target.getSelectionEnd());
                popupMenu.add(menuItem);

                // Cut and Paste appear only for editable components; Copy and Select All are
                // always offered.
                if (target.isEditable()) {
                    menuItem = new JMenuItem(new DefaultEditorKit.CutAction());
                    menuItem.setText(Messages2.getMessage("menu.edit.cut"));
                    menuItem.setEnabled(target.getSelectionStart() != target.getSelectionEnd());
                    popupMenu.add(menuItem);

                    menuItem = new JMenuItem(new DefaultEditorKit.PasteAction());
                    menuItem.setText(Messages2.getMessage("menu.edit.paste"));
                    menuItem.setEnabled(true);
                    popupMenu.add(menuItem);
                }

                popupMenu.addSeparator();

                menuItem = new JMenuItem(new AbstractAction(Messages2.getMessage("menu.edit.selectall")) {
                    public void actionPerformed(ActionEvent event) {
                        target.selectAll();
                    }
                });
                // Select All is disabled for empty text or when the selection already covers the
                // whole text. For example, with "abc", a selection 0..3 disables it, while 1..3 or
                // 0..2 enables it.
                menuItem.setEnabled(target.getText().isEmpty() ? false :
                        target.getSelectionStart() != 0 ? true : target.getSelectionEnd() != target.getText().length());
                popupMenu.add(menuItem);

                popupMenu.show(event.getComponent(), event.getX(), event.getY());
            }
        });
    }
}
