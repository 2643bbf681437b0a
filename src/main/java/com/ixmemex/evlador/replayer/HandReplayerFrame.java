/*
 * Builds the one shared Swing window for replaying hands, with a toolbar on top and the
 * controller's card panel in the center, and hands all playback and hand navigation to
 * HandReplayerController. The constructor binds keyboard shortcuts on the root pane's input and
 * action maps and records each name and key stroke in registration order. The options popup reads
 * that record to list the same actions as menu items, with their accelerators shown. The popup
 * also offers table and background images found in the theme folder under the data directory. The
 * public methods are thin wrappers that switch controller views, load hand text or toggle the star
 * state.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.NavigationEvent;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.components.CheckBoxGroupPanel;
import com.ixmemex.evlador.gui.MenuBars;
import com.ixmemex.evlador.gui.PopupMenuProvider;
import com.ixmemex.evlador.gui.NavigationListener;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.tables.ToggleIconButton;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.ui.replayer.ReplayerToolBar;
import com.evlador.parser.model.Street;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.SystemUtils;
import org.annotation.marker.UiComponentMarker;

@SuppressWarnings({"serial"})
public class HandReplayerFrame extends JFrame {

    // Built eagerly when the class loads, so the constructor runs on whichever thread first
    // touches the class.
    private static final HandReplayerFrame instance = new HandReplayerFrame();

    private final HandReplayerController replayer;
    // Insertion order matters: the options popup lists actions in the order registerKeyBindings
    // adds them, and each name is also the suffix of its "replayer.actions." translation key.
    private final Map<String, KeyStroke> keyStrokes = new LinkedHashMap<>();
    // Passed to the controller through setTableSettings, and its selected state means the current
    // hand is starred.
    private final ToggleIconButton starButton = new ToggleIconButton();

    private HandReplayerFrame() {
        super(Translations.get("handreplayer.title")); //NON-NLS

        setResizable(true);

        if (SystemUtils.IS_OS_MAC) {
            setJMenuBar(MenuBars.createMenuBar());
        }
        WindowHelper.setWindowIcons(this);

        replayer = new HandReplayerController();

        final ReplayerToolBar toolBar = replayer.createToolBar();
        toolBar.attach(this);
        getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE); //NON-NLS
        add(toolBar.getComponent(), BorderLayout.NORTH);
        add(replayer.getCardPanel(), BorderLayout.CENTER);

        WindowHelper.bindEscapeKey(this);
        registerKeyBindings();
        initStarButton();

        // The popup contents are built later by its provider, so every key binding above is
        // already recorded when the menu is first shown.
        final CheckBoxGroupPanel optionsPanel = createOptionsMenuButton();

        replayer.setTableSettings(starButton);

        replayer.setOverlayComponent(optionsPanel);
        setMinimumSize(new Dimension(800, 600));

        // pack is deferred to a later event-queue turn, so the size check below reads the
        // preferred size before packing.
        SwingUtilities.invokeLater(this::pack);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension preferredSize = getPreferredSize();
        // When the window is taller than the screen, 22 pixels come off the screen height and both
        // sides scale by one factor to keep the aspect ratio, e.g. screen 772, preferred 800x1000:
        // 750/1000 = 0.75 gives 600x750.
        if (screenSize.height < preferredSize.height) {
            screenSize.height -= 22;
            float scale = (float) screenSize.height / (float) preferredSize.height;
            final int newWidth = (int) (((float) preferredSize.width) * scale);
            final int newHeight = (int) (((float) preferredSize.height) * scale);
            setPreferredSize(new Dimension(newWidth, newHeight));
        }
        // Centres over the main frame when there is one; a null argument centres the window on the
        // screen.
        setLocationRelativeTo(Launcher.getInstance().getMainFrame() != null ? Launcher.getInstance().getMainFrame() : null);

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    // The tooltip names what the next click will do, "unstar" while selected. A click forwards
    // STAR or UNSTAR to the controller, and the button is kept out of focus traversal.
    private void initStarButton() {
        starButton.addActionListener(e -> {
            final boolean isStarred = starButton.isSelected();
            starButton.setToolTipText(isStarred ?
                    Translations.get("replayer.unstarhand") : Translations.get("replayer.starhand"));
            replayer.onNavigation(isStarred ? NavigationEvent.STAR : NavigationEvent.UNSTAR);
        });
        starButton.setToolTipText(starButton.isSelected() ?
                Translations.get("replayer.unstarhand") : Translations.get("replayer.starhand"));
        starButton.setFocusable(false);
    }

    @UiComponentMarker
    private CheckBoxGroupPanel createOptionsMenuButton() {

        // Each call builds a fresh menu: the record action, a separator, one item per recorded key
        // binding, then the table and background image submenus.
        final PopupMenuProvider popupMenuProvider = () -> {
            final JPopupMenu menu = new JPopupMenu();
            menu.add(new RecordHandAction(replayer.getReplayerPanel()));
            menu.addSeparator();
            for (String actionName : keyStrokes.keySet()) {
                final String translationKey = "replayer.actions." + actionName;
                menu.add(new KeyBindingAction(translationKey, keyStrokes.get(actionName)));
            }
            final JMenuItem [] imageMenu = createImageMenus();
            for (JMenuItem jMenuItem : imageMenu) {
            	menu.add(jMenuItem);
            }
            WindowHelper.applyMenuFont(menu);
            return menu;
        };
        return ComponentFactory.createSegmentedButton(Translations.get("replayer.replayeroptions"), popupMenuProvider);
    }

    // Maps the key stroke to its action name in the root pane's input map, then that name to its
    // action; an unbound stroke yields null.
    private Action findAction(KeyStroke keyStroke) {
        return getRootPane().getActionMap().get((String) getRootPane().getInputMap().get(keyStroke));
    }

    public static HandReplayerFrame getInstance() {
        return instance;
    }

    // hideWindow routes here, switching the controller to its hand-history view rather than
    // changing the frame's visibility.
    public void pauseReplay() {
        replayer.showHandHistoryView();
    }

    public void resumeReplay() {
        replayer.showHandAnalysis();
    }

    public void reset() {
        replayer.showHandAnalysisWhenHandIsSet();
    }

    public void reloadReplay() {
        replayer.showReplayerView();
    }

    // This order also sets the order of the shortcut items in the options popup.
    private void registerKeyBindings() {
        registerStartStopKey();
        registerPreviousStepKey();
        registerNextStepKey();
        registerPreviousStreetKey();
        registerNextStreetKey();
        registerFlopKey();
        registerTurnKey();
        registerRiverKey();

        registerPreviousHandKey();
        registerNextHandKey();
        registerFirstHandKey();
        registerLastHandKey();
        registerPreviousPageKey();
        registerNextPageKey();
    }

    private void registerStartStopKey() {
        bindActionKey(KeyEvent.VK_SPACE, 0, "startStop", new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                replayer.play();
            }
        });
    }

    private void registerFlopKey() {
        bindActionKey(KeyEvent.VK_F, 0, "jumpToFlop", new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                replayer.seekStreet(Street.FLOP);
            }
        });
    }

    private void registerTurnKey() {
        bindActionKey(KeyEvent.VK_T, 0, "jumpToTurn", new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                replayer.seekStreet(Street.TURN);
            }
        });
    }

    private void registerRiverKey() {
        bindActionKey(KeyEvent.VK_R, 0, "jumpToRiver", new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                replayer.seekStreet(Street.RIVER);
            }
        });
    }

    private void registerPreviousStreetKey() {
        // Command on macOS, Ctrl elsewhere; bare Left stays bound to previousStep, so the two are
        // distinct key strokes.
        final int modifiers = SystemUtils.IS_OS_MAC ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        bindActionKey(KeyEvent.VK_LEFT, modifiers, "previousStreet", new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                replayer.seekPreviousStreet();
            }
        });
    }

    private void registerNextStreetKey() {
        final int modifiers = SystemUtils.IS_OS_MAC ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        bindActionKey(KeyEvent.VK_RIGHT, modifiers, "nextStreet", new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                replayer.seekNextStreet();
            }
        });
    }

    private void registerPreviousStepKey() {
        bindActionKey(KeyEvent.VK_LEFT, 0, "previousStep", new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                replayer.previousStage();
            }
        });
    }

    private void registerNextStepKey() {
        bindActionKey(KeyEvent.VK_RIGHT, 0, "nextStep", new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                replayer.nextStage();
            }
        });
    }

    private void registerNextHandKey() {
        bindNavigationKey(KeyEvent.VK_DOWN, 0, "nextHand", NavigationEvent.NEXT);
    }

    private void registerPreviousHandKey() {
        bindNavigationKey(KeyEvent.VK_UP, 0, "previousHand", NavigationEvent.PREVIOUS);
    }

    private void registerFirstHandKey() {
        bindNavigationKey(KeyEvent.VK_HOME, 0, "firstHand", NavigationEvent.HOME);
    }

    private void registerLastHandKey() {
        bindNavigationKey(KeyEvent.VK_END, 0, "lastHand", NavigationEvent.END);
    }

    private void registerPreviousPageKey() {
        bindNavigationKey(KeyEvent.VK_PAGE_UP, 0, "previousPage", NavigationEvent.PAGE_UP);
    }

    private void registerNextPageKey() {
        bindNavigationKey(KeyEvent.VK_PAGE_DOWN, 0, "nextPage", NavigationEvent.PAGE_DOWN);
    }

    // Wraps the navigation event in an action that forwards it to the controller, then registers
    // it like any other key.
    private void bindNavigationKey(int keyCode, int modifier, String actionName, NavigationEvent navigationEvent) {
        AbstractAction abstractAction = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                replayer.onNavigation(navigationEvent);
            }
        };
        bindActionKey(keyCode, modifier, actionName, abstractAction);
    }

    // getInputMap() with no argument is the root pane's WHEN_FOCUSED map. Reusing a name replaces
    // the earlier action and recorded stroke, but the older stroke stays in the input map under
    // that name.
    private void bindActionKey(final int keyCode, final int modifier, final String actionName, final AbstractAction action) {
        JRootPane rootPane = getRootPane();
        KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, modifier);
        rootPane.getInputMap().put(keyStroke, actionName);
        rootPane.getActionMap().put(actionName, action);
        keyStrokes.put(actionName, keyStroke);
    }

    // Hands the listener to the controller's setter; setNavigationListener below is an alias.
    public void addListener(final NavigationListener navigationListener) {
        replayer.setNavigationListener(navigationListener);
    }

    public void setNavigationListener(final NavigationListener navigationListener) {
        addListener(navigationListener);
    }

    // Loads without a hero name and returns the controller's result.
    public boolean loadHand(final String handText) {
        return replayer.loadHand(handText, null);
    }

    public boolean loadHand(final String handText, final String heroName) {
        return replayer.loadHand(handText, heroName);
    }

    public HandReplayerModel getReplayOptions() {
        return replayer.getReplayState();
    }

    // setSelected fires no ActionEvent, so the star listener doesn't run and the controller gets
    // no STAR or UNSTAR; the replay model's card visibility is set to the same flag.
    public void setAutoplay(final boolean isStarred) {
        starButton.setSelected(isStarred);
        getReplayOptions().setCardsVisible(isStarred);
    }

    public void hideWindow() {
        pauseReplay();
    }

    public void disposeWindow() {
        dispose();
    }

    // Switches the controller to the replayer view before raising the window.
    public void bringToFront() {
        reloadReplay();
        toFront();
    }

    // Resolves the target action once, at construction, through findAction, so the key stroke must
    // already be bound. The accelerator is only shown on the menu item; the key itself is still
    // handled by the root pane binding.
    private class KeyBindingAction extends AbstractAction {

        private final Action delegate;

        public KeyBindingAction(String text, KeyStroke keyStroke) {
            super(Translations.get(text));
            this.delegate = findAction(keyStroke);
            putValue(Action.ACCELERATOR_KEY, keyStroke);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            delegate.actionPerformed(e);
        }
    }
    
    public enum IMAGE_SELECTION_TYPE
    {
    	TABLE,
    	BACKGROUND
    }
    
    // Holds the image kind and the lowercased file name. A click passes that bare name, not a full
    // path, to the replayer panel's table or background setter.
    private class ImageSelectionAction extends AbstractAction {

    	private IMAGE_SELECTION_TYPE imageType;
    	private String imagePath;
    	private String imageName;
    	
        public ImageSelectionAction(IMAGE_SELECTION_TYPE imageType, String imagePath, String imageName) {
			super();
			this.imageType = imageType;
			this.imagePath = imagePath;
			this.imageName = imageName;
		}

		@Override
        public void actionPerformed(ActionEvent e) {
			new File(AppConstants.dataDirectory, "replayer");
			if (imageType == IMAGE_SELECTION_TYPE.TABLE)
				replayer.getReplayerPanel().setTableImage(imagePath);
			else if (imageType == IMAGE_SELECTION_TYPE.BACKGROUND)
				replayer.getReplayerPanel().setBackgroundImage(imagePath);
        }
		
		@Override
        public boolean accept(Object o) {
			return false;
		}
    }

	@UiComponentMarker
    private static JMenuItem createMenuItem(String text, Action actioner) {
        final JMenuItem result = new JMenuItem(actioner);
        result.setHorizontalAlignment(SwingConstants.LEFT);
        result.setText(text.trim());
        return result;
    }
	
	// Returns two submenus, possibly empty, built from the theme folder. Folders, files of 1000
	// bytes or less and "@2x" files are skipped. The label is the lowercased name after its first
	// underscore, e.g. "Table_Green.png" gives "green.png" under tables and "bg_night.png" gives
	// "night.png" under backgrounds. Names matching neither prefix rule are dropped.
	private JMenuItem[] createImageMenus()
	{
		JMenuItem[] menuItems = new JMenuItem[2];

		JMenu tableImageMenu = new JMenu(Translations.get("replayer.replayeroptions.select.table.image"));
		JMenu backgroundImageMenu = new JMenu(Translations.get("replayer.replayeroptions.select.background"));
        File[] imageSetList = new File (AppConstants.dataDirectory, "replayer/" + AppConstants.themeName).listFiles();
        String imageName = null;
        for (File file : imageSetList) {
            if (file.isFile() && file.length() > 1000) {
            	imageName = file.getName().toLowerCase(Locale.ENGLISH);
            	if (imageName.contains("@2x"))
            		continue;
            	if (imageName.contains("_"))
            		imageName = imageName.substring((imageName.indexOf("_")+1));
                if (file.getName().toLowerCase(Locale.ENGLISH).startsWith("table") )
                	tableImageMenu.add(createMenuItem(imageName, new ImageSelectionAction(IMAGE_SELECTION_TYPE.TABLE, file.getName().toLowerCase(Locale.ENGLISH), imageName)));
                else if (file.getName().toLowerCase(Locale.ENGLISH).startsWith("b") && file.getName().toLowerCase(Locale.ENGLISH).endsWith("png"))
                	backgroundImageMenu.add(createMenuItem(imageName, new ImageSelectionAction(IMAGE_SELECTION_TYPE.BACKGROUND, file.getName().toLowerCase(Locale.ENGLISH), imageName)));                            	
            }
        }
		
		menuItems[0] = tableImageMenu;
		menuItems[1] = backgroundImageMenu;
		return menuItems;
	}
}
