/*
 * Renders a replay of one poker hand as a Swing component and overlays live HUD panels and popup
 * menus on it. Each paint stretches the background image over the panel and fits the table image
 * to the reference aspect ratio, centred. It then draws the seats, action label, pot and board
 * cards into an offscreen buffer at device-pixel resolution and copies that buffer onto the table
 * area. The paint pass also updates shared state: the scale, the table canvas size and the seat
 * hit rectangles. Seat HUD layout and the player menu listener read that state, so both follow the
 * most recent paint. HandReplayerModel is created with this panel and supplies the hand, the
 * current stage, bets and seat data.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.eval.IconRuleStore;
import com.ixmemex.evlador.gui.ImageSource;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.actions.PlayerColourLabelMenu;
import com.ixmemex.evlador.gui.actions.PlayerNoteDialog;
import com.ixmemex.evlador.gui.components.NoteIcon;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.tables.ToggleIconButton;
import com.ixmemex.evlador.hud.HudPanelBuilder;
import com.ixmemex.evlador.hud.PlayerFrameKey;
import com.ixmemex.evlador.hud.PlayerHudSummary;
import com.ixmemex.evlador.hud.popup.HudPopupFrameController;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeHttp;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.BrowserUtil;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.NumberFormats;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.base.Preconditions;
import com.evlador.parser.handevaluator.HandDescriptions;
import com.evlador.parser.handevaluator.classes.EquivalenceClass;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameParentType;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.Rank;
import com.evlador.parser.model.Suit;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.graphics.ShadowRenderer;
import org.jetbrains.annotations.NotNull;

/**
 * Children are placed with a null layout, so each child's bounds are set by hand: the ten seat HUD
 * containers, the toggle control and the overlay.
 */
public class HandReplayerPanel extends JComponent implements ImageSource {

    /**
     * Padding in design pixels around each HUD panel, multiplied by the effective scale in
     * layoutSeatPanel.
     */
    private static final int PANEL_PADDING = 4;
    /**
     * Size of one card cell in the card sprite sheets. drawCard and drawCardBack pick cells by
     * multiples of these values, and the drawn size is this size times the effective scale.
     */
    private static final int CARD_WIDTH = 48;
    private static final int CARD_HEIGHT = 67;
    private static final String NOTE_ICON_TEXT = "\u270e";

    /**
     * Reference table size that computeScale uses to decide whether the panel is limited by width
     * or by height.
     */
    private static final int REFERENCE_WIDTH = 794;
    private static final int REFERENCE_HEIGHT = 550;

    /**
     * 794 / 550 is about 1.4436; wider panels are scaled by height and narrower ones by width.
     */
    private static final double REFERENCE_ASPECT_RATIO = (double) REFERENCE_WIDTH / REFERENCE_HEIGHT;

    /**
     * Design coordinate space used for drawing: the preferred size, and the divisor that turns the
     * painted table width into the drawing scale.
     */
    private static final int DESIGN_WIDTH = 794;
    private static final int DESIGN_HEIGHT = 550;

    /**
     * Created with this panel as its argument, so the model and the view are linked for the
     * panel's whole life.
     */
    private final HandReplayerModel replayerModel;

    /**
     * Sprite sheets with 13 rank columns plus a card-back column and one row per suit; the faded
     * sheet is used for seats that are no longer in the hand.
     */
    private final Image cardsImage;
    private final Image fadedCardsImage;

    private final Image buttonImage;
    private final Image chipImage;
    /**
     * Logical drawing scale, set on each paint as canvasWidth / DESIGN_WIDTH and multiplied by
     * devicePixelScale in getEffectiveScale.
     */
    private double scale = 1;
    /**
     * Logical size of the table area from the last paint. Both values are zero until the first
     * paint, and layoutSeatPanel and the seat hit areas rely on them.
     */
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    /**
     * Stays 1 unless the desktop property read in updateDevicePixelScale is present.
     */
    private float devicePixelScale = 1;
    /**
     * Not final, because setBackgroundImage and setTableImage replace these images at runtime.
     */
    private Image backgroundImage;
    private Image tableImage;

    /**
     * One container for each seat 1 to 10, stored at index seat - 1.
     */
    private final List<JPanel> seatPanels = new ArrayList<>();
    /**
     * Rebuilt by drawSeat on every paint; PlayerMenuListener tests mouse presses against these
     * rectangles.
     */
    private final Map<Rectangle, Player> seatPlayersByArea = new HashMap<>();
    private JComponent overlayComponent;

    public HandReplayerPanel() {
        // Builds the ten hidden seat containers, loads the sprites, then loads the configured
        // background and table images at the size stored in the preferences.
        replayerModel = new HandReplayerModel(this);
        setLayout(null);
        // Containers are created and added in seat order, so seatPanels.get(i - 1) is always seat
        // i. They stay hidden until refreshPlayerPanels fills them.
        for (int i = 1; i <= 10; i++) {
            JPanel panel = new JPanel();
            panel.setBorder(BorderFactory.createEmptyBorder());
            panel.setOpaque(false);
            panel.setBackground(new Color(0, 0, 0));
            panel.setBounds(0, 0, 200, 50);
            panel.setVisible(false);
            add(panel);
            seatPanels.add(panel);
        }
        Preferences.getInstance(); // load stuff
        cardsImage = Icons.getPngImage("cards");
        fadedCardsImage = Icons.getPngImage("cards_faded");
        buttonImage = Icons.getPngImage("button");
        chipImage = Icons.getPngImage("chip");
        // The stored preference is a bare resource id; resolveImagePath prefixes it with the skin
        // folder.
        String sBackground = resolveImagePath(Preferences.getString(UserDefaults.REPLAYER_BACKGROUND_IMAGE));
        String sTable = resolveImagePath(Preferences.getString(UserDefaults.REPLAYER_TABLE_IMAGE));
        // If either load throws, both images fall back to the bundled defaults, even when only one
        // of the two failed.
        try {
            backgroundImage = Icons.loadScaledImage(sBackground, Preferences.getInt(UserDefaults.REPLAYER_IMAGE_WIDTH), Preferences.getInt(UserDefaults.REPLAYER_IMAGE_HEIGHT));
            tableImage = Icons.loadScaledImage(sTable, Preferences.getInt(UserDefaults.REPLAYER_IMAGE_WIDTH), Preferences.getInt(UserDefaults.REPLAYER_IMAGE_HEIGHT));
        } catch (Exception e) {
            Log.info("Cannot get replayer images: " + e.getMessage());
            Log.info("Using default replayer images.");
            backgroundImage = Icons.getPngImage("background");
            tableImage = Icons.getPngImage("table");
        }
        // The configured paths are logged even when the fallback images are in use.
        Log.info("Replayer background image: " + sBackground);
        Log.info("Replayer table image: " + sTable);
        setPreferredSize(new Dimension(DESIGN_WIDTH, DESIGN_HEIGHT));
        addMouseListener(new PlayerMenuListener());
    }

    /**
     * Returns the factor that fits the reference size inside the panel along its limiting side. A
     * 1000x550 panel has ratio 1.82 > 1.44, so the result is 550/550 = 1.0. For 794x800 the ratio
     * is 0.99, so the result is 794/794 = 1.0. At 1588x1100 the ratios are equal, the width branch
     * runs, and the result is 2.0.
     */
    private double computeScale(int width, int height) {
        double panelAspectRatio = width / (double) height;
        if (panelAspectRatio > REFERENCE_ASPECT_RATIO) {
            return height / (double) REFERENCE_HEIGHT;
        } else {
            return width / (double) REFERENCE_WIDTH;
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        // Both updates run before any drawing, so the buffer size and the overlay position match
        // the current screen and width.
        updateDevicePixelScale();
        layoutOverlay();

        Graphics2D g2d = (Graphics2D) g;
        int panelWidth = getWidth();
        int panelHeight = getHeight();
        // The background is stretched to the whole panel without keeping its aspect ratio; only
        // the table image keeps it.
        g2d.drawImage(backgroundImage, 0, 0, panelWidth, panelHeight, this);

        double scale1 = computeScale(panelWidth, panelHeight);

        // getWidth returns -1 while an image is still loading, which makes these sizes negative.
        // The guard below then skips the buffer.
        int tableWidth = (int) (tableImage.getWidth(this) * scale1);
        int tableHeight = (int) (tableImage.getHeight(this) * scale1);
        int tableX = panelWidth / 2 - tableWidth / 2;
        int tableY = panelHeight / 2 - tableHeight / 2;

        g2d.drawImage(tableImage, tableX, tableY, tableWidth, tableHeight, this);

        // A BufferedImage cannot have a zero or negative size, so the seat drawing is skipped
        // until the table has a positive area.
        if (tableWidth > 0 && tableHeight > 0) {
            drawScaledTable(g2d, tableX, tableY, tableWidth, tableHeight);
        }
        super.paintComponent(g);
    }

    private void updateDevicePixelScale() {
        // When the property is absent the previous value is kept; it starts at 1.
        Object scaleProperty = Toolkit.getDefaultToolkit().getDesktopProperty("apple.awt.contentScaleFactor");
        if (scaleProperty != null) {
            devicePixelScale = (Float) scaleProperty;
        }
    }

    /**
     * Draws the hand into an ARGB buffer in device pixels and places it over the table image. At a
     * scale of 2, a 794x550 table gets a 1588x1100 buffer, which the 1/2 scale brings back to
     * 794x550 logical pixels.
     */
    private void drawScaledTable(Graphics2D g, int tableX, int tableY, int tableWidth, int tableHeight) {
        BufferedImage tableCanvas = new BufferedImage((int)(tableWidth * devicePixelScale), (int)(tableHeight * devicePixelScale), BufferedImage.TYPE_INT_ARGB);
        Graphics2D tableGraphics = (Graphics2D) tableCanvas.getGraphics();
        paintTableContents(tableGraphics, tableWidth, tableHeight);
        AffineTransform transform = AffineTransform.getTranslateInstance(tableX, tableY);
        // The scale is concatenated after the translate, so tableX and tableY stay in logical
        // pixels and the canvas is placed at the table origin for any devicePixelScale.
        transform.concatenate(AffineTransform.getScaleInstance(1.0 / devicePixelScale, 1.0 / devicePixelScale));
        g.drawImage(tableCanvas, transform, this);
    }

    /**
     * The canvas size and scale are set before the hand check, so they track the table size even
     * when no hand is loaded. Everything drawn here is in buffer device pixels, which is why
     * getEffectiveScale includes devicePixelScale.
     */
    private void paintTableContents(Graphics2D tableGraphics, int tableWidth, int tableHeight) {
        tableGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        tableGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        canvasWidth = tableWidth;
        canvasHeight = tableHeight;

        // A table painted 1191 pixels wide gives a scale of 1191 / 794 = 1.5.
        double scale1 = canvasWidth / (double) DESIGN_WIDTH;
        setScale(scale1);

        Hand hand = getModel().getHand();
        if (hand == null) {
            return;
        }
        int stage = getModel().getStage();
        List<ReplayerAction> replayerActions = getModel().getActions();
        tableGraphics.setColor(Color.WHITE);
        // The stage counts the actions replayed so far, so the latest action is at stage - 1. At
        // stage 0 there is no action and no seat is highlighted.
        ReplayerAction action = stage > 0 ? replayerActions.get(stage - 1) : null;
        int actionSeat = findActingSeat(action);
        seatPlayersByArea.clear();
        new HashMap<>();

        // Largest bet among occupied seats; drawSeat scales each chip stack against it, so the
        // biggest bettor gets ten chips.
        long maxSeatBet = 0;
        for (int i = 1; i <= 10; i++) {
            if (getModel().getPlayerAt(i) != null) {
                long seatBet = getModel().getSeatBet(i);
                if (maxSeatBet < seatBet) {
                    maxSeatBet = seatBet;
                }
            }
        }

        // Empty seats are passed as null players and drawSeat returns at once for them.
        for (int seatNumber = 1; seatNumber <= 10; seatNumber++) {
            drawSeat(tableGraphics, action, seatNumber, getModel().getPlayerAt(seatNumber), hand, seatNumber == actionSeat, maxSeatBet);
        }

        // Drawn after all seats so the label sits on top of the seat boxes.
        if (actionSeat != -1) {
            drawActionLabel(tableGraphics, hand, action, actionSeat, getModel().getPlayerAt(actionSeat));
        }

        NumberFormat nf = getAmountFormat(hand);
        drawTotalPot(tableGraphics, nf);
        drawBoardCards(tableGraphics, hand);
        // Runs after canvasWidth and canvasHeight are updated, so HUD panels follow the table on
        // every resize.
        layoutAllSeats();
    }

    /**
     * Builds the filter from the replayed hand's game type and display table size. It dereferences
     * the hand directly, so a hand must be loaded.
     */
    public TableGroupFilter getGameInfo() {
        TableSize tableSize = HandReplayerModel.getDisplayTableSize(replayerModel.getHand());
        return IconRuleStore.matchScope(replayerModel.getHand().getTableDeclaration().getGameType(), tableSize);
    }

    /**
     * Rebuilds the HUD panel in each seat container from the model's stats. A seat is hidden when
     * the HUD is off, when it has no stats, when it lies beyond the table size, or when it belongs
     * to the hero and the hero-stats preference is DONT_SHOW.
     */
    public void refreshPlayerPanels() {
        if (!replayerModel.isHudEnabled()) {
            for (int i = 1; i <= 10; i++) {
                seatPanels.get(i - 1).setVisible(false);
            }
            return;
        }
        Map<Integer, PlayerHudSummary> hudStatsBySeat = replayerModel.getHudStats();
        TableSize tableSize = HandReplayerModel.getDisplayTableSize(replayerModel.getHand());
        TableGroupFilter tableGroupFilter = getGameInfo();
        Player hero = replayerModel.getHand().getHero();
        boolean isShowImage = HeroStatsPreference.valueOf(Preferences.getString(UserDefaults.HERO_STATS_PREFERENCE)) != HeroStatsPreference.DONT_SHOW;
        for (int i = 1; i <= 10; i++) {
            JPanel seatPanel = seatPanels.get(i - 1);

            PlayerHudSummary seatStats = hudStatsBySeat.get(i);

            if (seatStats == null || i > tableSize.maxPlayers()) {
                seatPanel.setVisible(false);
                continue;
            } else if (!isShowImage && seatStats.getPlayer().getPlayer().equals(hero)) {
                seatPanel.setVisible(false);
                continue;
            } else {
                seatPanel.setVisible(true);
            }

            // Old content and listeners are removed before the new panel is added, so repeated
            // refreshes do not stack panels or click handlers.
            seatPanel.removeAll();
            clearMouseListeners(seatPanel);

            // Dividing by devicePixelScale leaves the logical scale, truncated by the int cast; a
            // scale of 1.5 gives 1.
            Font font = FontUtils.getFont(FontStyleType.FONT_HUD_BOLD, (int) (getEffectiveScale() / devicePixelScale));
            Hand hand = seatStats.getHand();
            // True only when the stats carry a hand and that hand is not a ring game.
            boolean showPokerTableType = hand != null && hand.getTableType() != TableType.RING_GAMES;
            HudPanelBuilder builder = HudPanelBuilder.create(font);
            Hand hand1 = replayerModel.getHand();
            String tableName = hand1.getTableName();
            // The popup key comes from the replayed hand, not from the hand in the seat's stats.
            PlayerFrameKey frameKey = new PlayerFrameKey(hand1.getTableType(), hand1.getGameType(), hand1.getTableDeclaration().getTableSize(), tableName);
            HudMouseListener mouseListener = new HudMouseListener(seatStats, frameKey);
            JPanel hudPanel = builder.buildPanel(seatStats, 1.0f, tableGroupFilter, showPokerTableType, mouseListener, null);
            seatPanel.add(hudPanel);

            // Validating first gives the HUD panel a preferred size that layoutSeatPanel can use.
            seatPanel.validate();
            layoutSeatPanel(i);
        }
    }

    private void layoutAllSeats() {
        for (int i = 1; i <= 10; i++) {
            layoutSeatPanel(i);
        }
    }

    /**
     * Places a seat container at its outer layout position: a fraction of the canvas plus the
     * margins around the centred table. With a 794x550 canvas in a 994x650 panel, the margins are
     * 100 and 50, so position (0.5, 0.1) lands at (497, 105). The size is the HUD panel's
     * preferred size plus 8 by 10 design pixels, times the scale. Seats beyond the table size and
     * empty containers are left unchanged.
     */
    private void layoutSeatPanel(int seat /*1-10*/) {
        JPanel jPanel = seatPanels.get(seat - 1);
        if (jPanel == null) {
            return;
        }
        if (HandReplayerModel.getDisplayTableSize(replayerModel.getHand()).maxPlayers() < seat) {
            return;
        }
        Component[] components = jPanel.getComponents();
        if (components.length == 0) {
            return;
        }
        Component firstComponent = components[0];
        if (firstComponent instanceof JPanel) {
            JPanel panel = (JPanel) firstComponent;
            Dimension preferredSize = panel.getPreferredSize();
            double scale = getEffectiveScale();
            TableSize displayTableSize = HandReplayerModel.getDisplayTableSize(replayerModel.getHand());
            Point2D.Double coordinates = getSeatPosition(seat, displayTableSize);
            // The table is centred, so the side and top margins are added to place HUD panels
            // on the table image.
            int tableMargin = (getWidth() - canvasWidth) / 2;
            int tableTopMargin = (getHeight() - canvasHeight) / 2;
            Rectangle seatBounds = new Rectangle(
                    tableMargin + (int) (coordinates.x * canvasWidth),
                    tableTopMargin + (int) (coordinates.y * canvasHeight),
                    (int) (preferredSize.width + PANEL_PADDING * 2 * scale),
                    (int) (preferredSize.height + (PANEL_PADDING + 6) * scale));
            jPanel.setBounds(seatBounds);

        }
    }

    /**
     * Holds the stats and frame key captured when the HUD panel was built, so a click shows the
     * data from that refresh. The table filter is recomputed on each click.
     */
    private class HudMouseListener extends MouseAdapter {

        private final PlayerHudSummary summary;
        private final PlayerFrameKey key;

        public HudMouseListener(PlayerHudSummary summary, PlayerFrameKey key) {
            this.summary = summary;
            this.key = key;
        }

        @Override
        public void mousePressed(MouseEvent e) {

            if (e.getButton() != MouseEvent.BUTTON1) {
                return;        // only handle left button clicks
            }
            PlayerHudSummary playerSummary = summary;
            TableGroupFilter tableGroupFilter = getGameInfo();
            HudPopupFrameController.getInstance().showForPlayer(e, playerSummary, null, tableGroupFilter, key);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }
    }

    /**
     * Removes every MouseListener registered on the container itself; listeners on the HUD panel
     * inside it are not touched.
     */
    private void clearMouseListeners(JPanel seatPanel) {
        MouseListener[] listeners = seatPanel.getListeners(MouseListener.class);
        for (MouseListener listener : listeners) {
            seatPanel.removeMouseListener(listener);
        }
    }

    /**
     * Matches by player name across all ten seats. It returns -1 when the action is null or no
     * name matches, and the highest matching seat when several do.
     */
    private int findActingSeat(ReplayerAction action) {
        int actionSeat = -1;
        for (int i = 1; i <= 10; i++) {
            if (isActionAtSeat(action, i)) {
                actionSeat = i;
            }
        }
        return actionSeat;
    }

    /**
     * Places the label 52 design pixels below the acting seat. The seat fractions are multiplied
     * by the background image size, and the text is clamped to stay 12 pixels inside the scaled
     * background width. With strWidth 60 and x 20, 20 - 30 - 12 < 0 moves x to 42. It is then
     * shifted to the text's left edge, (int) 42 - 30 - 3 = 9, with a black rounded box behind it.
     */
    private void drawActionLabel(Graphics2D g2d, Hand hand, ReplayerAction action, int actionSeat, Player player) {
        double y = getSeatCoordinates(actionSeat, HandReplayerModel.getDisplayTableSize(hand)).getY() * backgroundImage.getHeight(this) * getEffectiveScale();
        double x = getSeatCoordinates(actionSeat, HandReplayerModel.getDisplayTableSize(hand)).getX() * backgroundImage.getWidth(this) * getEffectiveScale();
        NumberFormat nf = getAmountFormat(hand);
        String s;
        // A show action displays the evaluated hand description; every other action type formats
        // its own text with the current amount format and the big blind amount.
        if (action.getActionType() == ReplayerActionType.SHOWS) {
            s = describeShowdownHand(hand, player);
        } else {
            boolean useBigBlinds = isUsingBigBlinds();
            long sb = getModel().getHand().getBigBlindAmount();
            s = action.getActionType().createActionString(action, nf, useBigBlinds, sb);
        }
        g2d.setFont(FontUtils.getFont(FontStyleType.FONT_NORMAL_SELECTED_LABLE, (int) getEffectiveScale()));
        int strWidth = g2d.getFontMetrics().stringWidth(s);
        int strHeight = g2d.getFontMetrics().getHeight();
        if (x - strWidth / 2 - 12 < 0) {
            x = strWidth / 2 + 12;
        }
        if (x + strWidth / 2 + 12 > backgroundImage.getWidth(this) * getEffectiveScale()) {
            x = backgroundImage.getWidth(this) * getEffectiveScale() - strWidth / 2 - 12;
        }
        x = (int) x - strWidth / 2 - 3;
        y = (int) (y + 52 * getEffectiveScale());
        g2d.setColor(Color.BLACK);
        g2d.fillRoundRect((int) (x - 5 * getEffectiveScale()), (int) (y - strHeight - 1 * getEffectiveScale()),
                (int) (strWidth + 12 * getEffectiveScale()), (int) (strHeight + 8 * getEffectiveScale()),
                (int) (10 * getEffectiveScale()), (int) (10 * getEffectiveScale()));
        g2d.setColor(Color.WHITE);
        g2d.drawString(s, (int) x, (int) y);
    }

    /**
     * Returns the translated "shows" text. The description is empty before the flop, and an error
     * text is returned if evaluation rejects the cards.
     */
    @NotNull
    private String describeShowdownHand(Hand hand, Player player) {
        Cards holeCards = new Cards(getHoleCards(player));
        Card[] flopCards = hand.getFlop();
        EquivalenceClass equivalenceClass;
        if (flopCards == null) {
            // pre-flop, so can't evaluate.
            equivalenceClass = null;
        } else {
            Card turnCard = hand.getTurn();
            Card riverCard = hand.getRiver();
            // The turn and river are taken as they are, so before those streets the board includes
            // whatever the hand returns for them.
            Cards boardCards = new Cards(flopCards[0], flopCards[1], flopCards[2], turnCard, riverCard);
            try {
                equivalenceClass = HandDescriptions.getInstance().toEquivalenceClass(hand.getGameType().getParentType(), holeCards, boardCards);
            } catch (IllegalArgumentException e) {
                Log.error("Error getting show hand equivalence class: " + e.getMessage());
                return Translations.get("replayer.action.shows", "error: N/A");
            }
        }
        String desc;
        if (equivalenceClass == null) {
            desc = "";
        } else {
            desc = HandDescriptions.getInstance().getLocalizedDescription(equivalenceClass);
        }
        return Translations.get("replayer.action.shows", desc);
    }

    /**
     * Requires an occupied seat and a non-null action; the seat matches when its player's name
     * equals the action's player name.
     */
    private boolean isActionAtSeat(ReplayerAction action, int i) {
        Player player = getModel().getPlayerAt(i);
        return player != null && action != null && player.getName().equals(action.getPlayerName());
    }

    /**
     * Chooses one of three formats: a one-decimal number when amounts are in big blinds, chips for
     * tournaments, and currency with a symbol otherwise.
     */
    private NumberFormat getAmountFormat(Hand hand) {
        NumberFormat nf;
        if (isUsingBigBlinds()) {
            nf = NumberFormats.getNumberFormat(1);
        } else {
            if (hand.isTournament()) {
                nf = NumberFormats.getTournamentChipFormat();
            } else {
                nf = NumberFormats.getSymbolCurrencyFormat(false);
            }
        }
        return nf;
    }

    /**
     * The board starts 128 design pixels left of the background's centre, and cards are spaced 52
     * design pixels apart. For a 794-pixel background the start is 397 - 128 = 269, so the flop
     * sits at 269, 321 and 373, the turn at 425 and the river at 477, each times the effective
     * scale. Each street appears only once the model's stage has reached it.
     */
    private void drawBoardCards(Graphics2D g2d, Hand hand) {
        int boardCardsXPos = (int) ((backgroundImage.getWidth(this) / 2 - 32 * 4) * getEffectiveScale());
        int boardCardsYPos = (int) (220 * getEffectiveScale());
        if (getModel().isAtFlopOrLater()) {
            drawFlopCards(g2d, boardCardsXPos, boardCardsYPos, hand.getFlop());
        }
        if (getModel().isAtTurnOrLater()) {
            drawTurnCard(g2d, boardCardsXPos, boardCardsYPos, hand.getTurn());
        }
        if (getModel().isAtRiverOrLater()) {
            drawRiverCard(g2d, boardCardsXPos, boardCardsYPos, hand.getRiver());
        }
    }

    private void drawRiverCard(Graphics2D g2d, int boardCardsXPos, int y, Card card) {
        if (card != null) {
            drawCard(g2d, (int) (boardCardsXPos + 26 * 8 * getEffectiveScale()), y, card, false);
        }
    }

    private void drawTurnCard(Graphics2D g2d, int boardCardsXPos, int y, Card card) {
        if (card != null) {
            drawCard(g2d, (int) (boardCardsXPos + 26 * 6 * getEffectiveScale()), y, card, false);
        }
    }

    /**
     * The flop array is read as three cards; a null array draws nothing.
     */
    private void drawFlopCards(Graphics2D g2d, int boardCardsXPos, int y, Card[] cards) {
        if (cards != null) {
            drawCard(g2d, boardCardsXPos, y, cards[0], false);
            drawCard(g2d, (int) (boardCardsXPos + 26 * 2 * getEffectiveScale()), y, cards[1], false);
            drawCard(g2d, (int) (boardCardsXPos + 26 * 4 * getEffectiveScale()), y, cards[2], false);
        }
    }

    /**
     * Draws the translated title at y 330 and the amount at y 348, both centred on half the
     * background width. Amounts are in cents, so 12345 is shown as 123.45. In big blinds, a 600
     * pot with a 200 big blind shows 3 BB.
     */
    private void drawTotalPot(Graphics2D g2d, NumberFormat nf) {
        g2d.setColor(Color.WHITE);
        int amountXPos = (int) (backgroundImage.getWidth(this) / 2 * getEffectiveScale());
        String title = Translations.get("handreplayer.totalpot");
        g2d.setFont(FontUtils.getFont(FontStyleType.FONT_LARGER_LABEL, (int) getEffectiveScale()));
        g2d.setBackground(Color.BLACK);
        drawCenteredString(g2d, amountXPos, 330 * getEffectiveScale(), title);
        String sTotalPot;
        if (isUsingBigBlinds()) {
            sTotalPot = nf.format(toBigBlinds(getModel().getTotalPot())) + " BB";
        } else {
            sTotalPot = nf.format((getModel().getTotalPot() / 100f));
        }
        g2d.setFont(FontUtils.getFont(FontStyleType.FONT_LARGER_LABEL, (int) getEffectiveScale()));
        drawCenteredString(g2d, amountXPos, 348 * getEffectiveScale(), sTotalPot);
    }

    /**
     * The division is done in float, so a big blind of zero gives Infinity or NaN instead of an
     * exception.
     */
    private float toBigBlinds(float val) {
        val /= getModel().getHandData().getHand().getBigBlindAmount();
        return val;
    }

    /**
     * The flag b marks the acting seat, which gets the highlighted background. The seat box, name,
     * bet or sitting-out text, note mark, street bet, dealer button and chip stack are drawn here,
     * and the box's hit area is recorded.
     */
    private void drawSeat(Graphics2D g2d, ReplayerAction replayerAction, int seat, Player player, Hand hand, boolean b, long maxSeatBet) {
        if (player == null) {
            return;
        }
        TableSize tableSize = HandReplayerModel.getDisplayTableSize(hand);
        boolean isHero = player.equals(hand.getHero());
        boolean sittingOut = replayerModel.isSittingOut(player);
        Point2D.Double coordinates = getSeatCoordinates(seat, tableSize);
        int backgroundImageWidth = backgroundImage.getWidth(this);
        double xPos = coordinates.getX() * backgroundImageWidth * getEffectiveScale();
        double yPos = coordinates.getY() * backgroundImage.getHeight(this) * getEffectiveScale();
        NumberFormat nf = getAmountFormat(hand);
        // Only the action at the current step counts as a fold, so a seat is treated as folding
        // just at the step where it folds.
        boolean isFolded = replayerAction != null && replayerAction.getSeatNumber() == seat && replayerAction.getActionType() == ReplayerActionType.FOLDS;
        // Faded means the seat has left the hand before this step.
        boolean useFadedCards = !replayerModel.isSeatInHand(seat) && !isFolded;
        // Hole cards are hidden for players sitting out and at the folding step. Seats out of the
        // hand show them only for the hero, using the faded sheet.
        if (!sittingOut && (!useFadedCards || isHero) && !isFolded) {
            drawHoleCards(g2d, getHoleCards(player), (int) xPos, (int) yPos, useFadedCards, hand.getGameType());
        }
        long seatBet = replayerModel.getSeatBet(seat);
        String betStr;
        if (isUsingBigBlinds()) {
            betStr = nf.format(toBigBlinds(seatBet)) + " BB";
        } else {
            betStr = nf.format(seatBet / 100d);
        }
        Font font1 = FontUtils.getFont(FontStyleType.FONT_NORMAL_SELECTED_LABLE, (int) getEffectiveScale());
        Font font2 = FontUtils.getFont(FontStyleType.FONT_NORMAL_SELECTED_LABLE, (int) getEffectiveScale());
        String displayName = getDisplayName(player);
        double nameWidth = g2d.getFontMetrics(font1).stringWidth(displayName);
        double betWidth = g2d.getFontMetrics(font2).stringWidth(sittingOut ? Translations.get("handreplayer.sittingout") : betStr);
        // The width adds an unscaled 45 pixels. At scale 1, an 80-pixel name gives 100 + 45 = 145,
        // and a 130-pixel name gives 175.
        double w = Math.max(100 * getEffectiveScale(), nameWidth);
        w += 30 * 1.5f;
        double h = 40 * getEffectiveScale();
        BufferedImage img = createSeatBackground(b, isHero, useFadedCards, w, h);
        double x = xPos - w / 2;
        double y = yPos - 2;
        // The shadow is drawn 5 design pixels above the box and stretched to the box size, so it
        // shows as a soft edge at the top.
        BufferedImage shadowImage = new ShadowRenderer((int) (5 * getEffectiveScale()), 0.3f, Color.BLACK).createShadow(img);
        g2d.drawImage(shadowImage, (int) x, (int) (y - (int) (5 * getEffectiveScale())), (int) w, (int) h, this);
        g2d.drawImage(img, (int) x, (int) y, (int) w, (int) h, this);
        // Hit areas are stored in logical pixels with the table offset added, so mouse positions
        // from Swing can be tested against them directly.
        Rectangle area = new Rectangle((int) (x / devicePixelScale) + getWidth() / 2 - canvasWidth / 2, (int) (y / devicePixelScale) + getHeight() / 2 - canvasHeight / 2, (int) (w / devicePixelScale), (int) (h / devicePixelScale));
        seatPlayersByArea.put(area, player);
        double nameX = x + w / 2 - nameWidth / 2;
        double nameY = y + 18 * getEffectiveScale();
        g2d.setFont(font1);
        g2d.setColor(Color.BLACK);
        g2d.drawString(displayName, (float) nameX, (float) nameY);
        if (PlayerNotes.getInstance().hasNote(player)) {
            NoteIcon noteIcon = new NoteIcon(g2d);
            drawNoteIcon(noteIcon, (int) (nameX + nameWidth + 5 * getEffectiveScale()), (int) nameY);
        }
        g2d.setFont(font2);
        g2d.drawString(sittingOut ? Translations.get("handreplayer.sittingout") : betStr, (float) (x + w / 2 - betWidth / 2), (float) (y + 32 * getEffectiveScale()));

        // draw the bet amount
        if (!sittingOut && !useFadedCards && replayerAction != null) {
            drawBetAmount(g2d, replayerAction, seat, nf, hand);
        }

        // The button is drawn over the box's bottom-left corner at half the image size times
        // devicePixelScale, plus 10 pixels.
        if (seat == replayerModel.getButtonSeat()) {
            int bWidth = (int) (buttonImage.getWidth(this) * devicePixelScale / 2f) + 10;
            int bHeight = (int) (buttonImage.getHeight(this) * devicePixelScale / 2f) + 10;
            int bx = (int) x - bWidth / 2;
            int by = (int) (y + h - bHeight / 2);
            g2d.drawImage(buttonImage, bx, by, bWidth, bHeight, this);
        }

        // The stack height is proportional to this seat's share of the largest bet, truncated: 300
        // of 1000 gives 3 chips, each 6 pixels higher. When every bet is 0, 0/0 is NaN in float
        // and casts to 0, so no chips are drawn.
        long nChips = (long) ((float) seatBet / maxSeatBet * 10f);
        for (int i = 1; i <= nChips; i++) {
            g2d.drawImage(chipImage, (int) (x - 18), (int) (y - 6 * i), this);
        }

    }

    /**
     * The model decides which cards are visible at the current stage; null means unknown, and
     * drawHoleCards shows card backs for it.
     */
    private Card[] getHoleCards(Player player) {
        return replayerModel.getHandData().getHoleCards(player, replayerModel.getStage());
    }

    /**
     * drawSeat builds a new NoteIcon for each seat, and it is disposed here after its single draw.
     */
    private void drawNoteIcon(NoteIcon noteIcon, int x, int y) {
        noteIcon.setFont(new Font("Lucida Grande", Font.PLAIN, (int) (12 * getEffectiveScale())));
        noteIcon.drawString(NOTE_ICON_TEXT, x, y);
        noteIcon.dispose();
    }

    /**
     * The acting seat is yellow whatever its other flags. Faded seats are grey, the hero is light
     * grey and others are near white. The hero also gets a white outline that drops to alpha 60
     * when faded. The w - 1 and h - 1 sizes keep the shape inside the image.
     */
    private BufferedImage createSeatBackground(boolean playerToAct, boolean isHero, boolean isFaded, double w, double h) {
        BufferedImage imgMain;
        {
            imgMain = new BufferedImage((int) w, (int) h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = (Graphics2D) imgMain.getGraphics();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Color bgColor;
            if (playerToAct) {
                bgColor = new Color(0xFF, 0xD3, 0x00);
            } else {
                if (isFaded && isHero) {
                    bgColor = new Color(0x8E, 0x8E, 0x8E);
                } else if (isHero) {
                    bgColor = new Color(0xCC, 0xCC, 0xCC);
                } else if (isFaded) {
                    bgColor = new Color(0x8E, 0x8E, 0x8E);
                } else {
                    bgColor = new Color(0xFB, 0xFB, 0xFB);
                }
            }
            g2.setPaint(bgColor);
            g2.fill(new RoundRectangle2D.Double(0, 0, w - 1, h - 1, 15 * getEffectiveScale(), 15 * getEffectiveScale()));
            if (isHero) {
                g2.setPaint(new Color(0xFF, 0xFF, 0xFF, isFaded ? 60 : 255));
                g2.setStroke(new BasicStroke(4f));
                g2.draw(new RoundRectangle2D.Double(0, 0, w - 1, h - 1, 15 * getEffectiveScale(), 15 * getEffectiveScale()));
            }
        }
        return imgMain;
    }

    /**
     * Only the seat box uses this; the player menu header always shows the real name.
     */
    private String getDisplayName(Player player) {
        return Preferences.getBoolean(UserDefaults.ANONYMISE_NAMES_IN_REPLAYER)
                ? replayerModel.getPlayerLabel(player)
                : player.getName();
    }

    /**
     * Rotates seats so the hero's seat is at the last layout index. At 6-max with the hero in seat
     * 3, seat 3 gives (3 + 6 - 3 - 1) % 6 = 5, seat 4 gives 0 and seat 1 gives 3. Java's % keeps
     * the sign, so a hero seat larger than seat + maxPlayers - 1 gives a negative index and
     * throws.
     */
    private int rotateSeatIndex(int seat /*1-10*/, TableSize tableSize, int heroSeat /*1-10*/) {
        int rotatedIndex = (seat + tableSize.maxPlayers() - heroSeat - 1) % tableSize.maxPlayers();

        if (rotatedIndex < 0) {
            throw new IndexOutOfBoundsException("rotatedIndex (" + rotatedIndex + ") must not be negative. seatNumber=" + seat + "; tableSize=" + tableSize + "; heroSeat=" + heroSeat);
        }
        return rotatedIndex;
    }

    /**
     * Outer positions, which layoutSeatPanel uses for HUD containers, as fractions of the table
     * canvas.
     */
    private Point2D.Double getSeatPosition(int seat /*1-10*/, TableSize tableSize) {
        int heroSeat = replayerModel.getHeroSeat();
        int rotatedIndex = rotateSeatIndex(seat, tableSize, heroSeat);
        return SeatLayout.outerSeatPositions.get(tableSize).get(rotatedIndex);
    }

    /**
     * Seat positions for the seat boxes and the action label. A seat outside 1 to maxPlayers fails
     * the precondition, and a table size with no layout throws.
     */
    private Point2D.Double getSeatCoordinates(int seat /*1-10*/, TableSize tableSize) {
        Preconditions.checkArgument(seat > 0 && seat <= tableSize.maxPlayers(), "seat number must be between 1 and " + tableSize.maxPlayers() + " inclusive but is " + seat + ". Poker network: " + replayerModel.getHand().getPokerNetwork());
        List<Point2D.Double> seatLayout = getSeatLayout(tableSize);
        if (seatLayout == null) {
            throw new RuntimeException("Replayer doesn't yet handle " + tableSize.maxPlayers() + "-max tables");
        }
        int heroSeat = replayerModel.getHeroSeat();
        int rotatedIndex = rotateSeatIndex(seat, tableSize, heroSeat);
        return seatLayout.get(rotatedIndex);
    }

    private List<Point2D.Double> getSeatLayout(TableSize tableSize) {
        return SeatLayout.seatPositions.get(tableSize);
    }

    /**
     * Inner positions, nearer the table centre, where drawBetAmount writes each seat's street
     * contribution.
     */
    private Point2D.Double getSeatCardPosition(int seat /*1-10*/, TableSize tableSize) {
        int heroSeat = replayerModel.getHeroSeat();
        int rotatedIndex = rotateSeatIndex(seat, tableSize, heroSeat);
        return SeatLayout.innerSeatPositions.get(tableSize).get(rotatedIndex);
    }

    /**
     * Shows what this seat has put in on the current action's street, in cents or big blinds.
     * Nothing is drawn when the amount is zero.
     */
    private void drawBetAmount(Graphics2D g2d, ReplayerAction replayerAction, int seat, NumberFormat nf, Hand hand) {
        Point2D.Double coordinates = getSeatCardPosition(seat, HandReplayerModel.getDisplayTableSize(hand));
        double scale = getEffectiveScale();
        double xPos = coordinates.getX() * backgroundImage.getWidth(this) * scale;
        double yPos = coordinates.getY() * backgroundImage.getHeight(this) * scale;
        long sb = replayerModel.getStreetContribution(seat, replayerAction.getStreet());
        if (sb > 0) {
            String betStr;
            if (isUsingBigBlinds()) {
                betStr = nf.format(toBigBlinds(sb)) + " BB";
            } else {
                betStr = nf.format(sb / 100f);
            }
            g2d.setFont(FontUtils.getFont(FontStyleType.FONT_NORMAL_SELECTED_LABLE, (int) scale));
            g2d.setColor(Color.WHITE);
            drawCenteredString(g2d, xPos, yPos, betStr);
        }
    }

    /**
     * Read from the preferences on every call, so a change takes effect on the next paint.
     */
    private boolean isUsingBigBlinds() {
        return Preferences.getBoolean(UserDefaults.USE_BIG_BLINDS_IN_REPLAYER);
    }

    /**
     * Centres the text horizontally on xPos using the font currently set on the graphics; yPos is
     * the baseline.
     */
    private void drawCenteredString(Graphics2D g2d, double xPos, double yPos, String s) {
        g2d.drawString(s, (float) xPos - g2d.getFontMetrics().stringWidth(s) / 2, (float) yPos);
    }

    /**
     * Cards sit 40.2 design pixels (30 x 1.34) above the seat point. Hold'em places two cards just
     * left and right of x. Omaha places up to six cards half a card width apart, so they overlap.
     * With no known cards, backs are drawn: two for Hold'em and six for Omaha. Other game families
     * draw nothing.
     */
    private void drawHoleCards(Graphics2D g2d, Card[] cards, int x, int y, boolean useFadedCardImage, GameType gameType) {
        g2d.setColor(Color.WHITE);

        int holeCardsYPos = (int) (y - 30 * 1.34 * getEffectiveScale());
        if (cards == null) {
            if (gameType.getParentType() == GameParentType.HOLDEM) {
                drawCardBack((int) (x - CARD_WIDTH * getEffectiveScale() - 2), holeCardsYPos, g2d);
                drawCardBack(x + 2, holeCardsYPos, g2d);
            } else if (gameType.getParentType() == GameParentType.OMAHA) {
                int x1 = (int) (x - CARD_WIDTH * 1 * getEffectiveScale() * 1.25);
                int x2 = (int) (x - CARD_WIDTH * 1 * getEffectiveScale() * .75);
                int x3 = (int) (x - CARD_WIDTH * 1 * getEffectiveScale() * .25);
                int x4 = (int) (x + CARD_WIDTH * 1 * getEffectiveScale() * .25);
                int x5 = (int) (x + CARD_WIDTH * 1 * getEffectiveScale() * .75);
                int x6 = (int) (x + CARD_WIDTH * 1 * getEffectiveScale() * 1.25);
                drawCardBack(x1, holeCardsYPos, g2d);
                drawCardBack(x2, holeCardsYPos, g2d);
                drawCardBack(x3, holeCardsYPos, g2d);
                drawCardBack(x4, holeCardsYPos, g2d);
                drawCardBack(x5, holeCardsYPos, g2d);
                drawCardBack(x6, holeCardsYPos, g2d);
            }
        } else {
            if (gameType.getParentType() == GameParentType.HOLDEM) {
                if (cards.length > 0) {
                    drawCard(g2d, (int) (x - CARD_WIDTH * getEffectiveScale() - 2), holeCardsYPos, cards[0], useFadedCardImage);
                }
                if (cards.length > 1) {
                    drawCard(g2d, x + 2, holeCardsYPos, cards[1], useFadedCardImage);
                }
            } else if (gameType.getParentType() == GameParentType.OMAHA) {
                if (cards.length > 0) {
                    drawCard(g2d, (int) (x - CARD_WIDTH * 1 * getEffectiveScale() * 1.25), holeCardsYPos, cards[0], useFadedCardImage);
                }
                if (cards.length > 1) {
                    drawCard(g2d, (int) (x - CARD_WIDTH * 1 * getEffectiveScale() * .75), holeCardsYPos, cards[1], useFadedCardImage);
                }
                if (cards.length > 2) {
                    drawCard(g2d, (int) (x - CARD_WIDTH * 1 * getEffectiveScale() * .25), holeCardsYPos, cards[2], useFadedCardImage);
                }
                if (cards.length > 3) {
                    drawCard(g2d, (int) (x + CARD_WIDTH * 1 * getEffectiveScale() * .25), holeCardsYPos, cards[3], useFadedCardImage);
                }
                if (cards.length > 4) {
                    drawCard(g2d, (int) (x + CARD_WIDTH * 1 * getEffectiveScale() * .75), holeCardsYPos, cards[4], useFadedCardImage);
                }
                if (cards.length > 5) {
                    drawCard(g2d, (int) (x + CARD_WIDTH * 1 * getEffectiveScale() * 1.25), holeCardsYPos, cards[5], useFadedCardImage);
                }
            }
        }
    }

    /**
     * Cuts one card out of the sprite sheet: the column is 12 minus the rank ordinal and the row
     * is 3 minus the suit ordinal. A rank with ordinal 12 is in column 0, and ordinal 0 is in
     * column 12 at x 576, so the sheet depends on the enum order. A null card draws a back.
     */
    private void drawCard(Graphics2D g2d, int x, int y, Card card, boolean useFadedCardImage) {
        Graphics2D g = (Graphics2D) g2d.create();
        if (card == null) {
            drawCardBack(x, y, g);
            return;
        }
        Rank rank = card.rank();
        Suit suit = card.suit();
        int sx1 = (12 - rank.ordinal()) * CARD_WIDTH;
        int sx2 = sx1 + CARD_WIDTH;
        int imgIndex = 3 - suit.ordinal();
        int sy1 = imgIndex * CARD_HEIGHT;
        int sy2 = sy1 + CARD_HEIGHT;
        g.drawImage(useFadedCardImage ? fadedCardsImage : cardsImage, x, y, (int) (x + CARD_WIDTH * getEffectiveScale()), (int) (y + CARD_HEIGHT * getEffectiveScale()), sx1, sy1, sx2, sy2, this);
    }

    /**
     * The card back is in column 13, x 624 to 672, in the first row.
     */
    private void drawCardBack(int x, int y, Graphics2D g2d) {
        int sx1 = 13 * CARD_WIDTH;
        int sx2 = sx1 + CARD_WIDTH;
        int imgIndex = 0;
        int sy1 = imgIndex * CARD_HEIGHT;
        int sy2 = sy1 + CARD_HEIGHT - 1;
        g2d.drawImage(cardsImage, x, y, (int) (x + CARD_WIDTH * getEffectiveScale()), (int) (y + CARD_HEIGHT * getEffectiveScale()), sx1, sy1, sx2, sy2, this);
    }

    public HandReplayerModel getModel() {
        return replayerModel;
    }

    /**
     * Converts this component to a image.
     */
    @Override
    public BufferedImage toImage() {
        BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        paintComponent(image.getGraphics());
        return image;
    }

    /**
     * Both scale accessors lock on the panel, so a reader never sees a partly written scale.
     */
    private synchronized double getEffectiveScale() {
        return scale * devicePixelScale;
    }

    private synchronized void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Blocks until the listed images are loaded, so an offscreen render is not drawn with missing
     * images. An interrupt ends the wait early and is only logged.
     */
    public void waitForImages() {
        try {
            MediaTracker mt = new MediaTracker(this);
            mt.addImage(backgroundImage, 1);
            mt.addImage(buttonImage, 2);
            mt.addImage(cardsImage, 3);
            mt.addImage(fadedCardsImage, 4);
            mt.addImage(tableImage, 5);
            mt.waitForAll();
        } catch (InterruptedException e) {
            Log.error("Wait for image loading error", e);
        }
    }

    /**
     * With the null layout, the control must get explicit bounds; it is pinned 2 pixels from the
     * top-left corner at its preferred size.
     */
    public void addControls(ToggleIconButton toggleButton) {
        add(toggleButton);
        Dimension preferredSize = toggleButton.getPreferredSize();
        toggleButton.setBounds(2, 2, preferredSize.width, preferredSize.height);
    }

    /**
     * The overlay is pinned 10 pixels from the right edge. layoutOverlay runs again on every
     * paint, so it follows width changes.
     */
    public void setOverlayComponent(JComponent overlayComponent) {
        this.overlayComponent = overlayComponent;
        add(overlayComponent);
        layoutOverlay();
    }

    private void layoutOverlay() {
        if (overlayComponent == null) {
            return;
        }
        Dimension preferredSize = overlayComponent.getPreferredSize();
        int overlayX = getWidth() - preferredSize.width - 10;
        overlayComponent.setBounds(overlayX, 2, preferredSize.width, preferredSize.height);
    }

    /**
     * The image is loaded before the field and the preference change, so if loading throws,
     * neither is updated; unlike the constructor, there is no fallback. The preference stores the
     * bare resource id, not the resolved path.
     */
    public void setBackgroundImage(String resourceId) {
        Preferences prefs = Preferences.getInstance();
        Image newImage = Icons.loadScaledImage(resolveImagePath(resourceId), Preferences.getInt(UserDefaults.REPLAYER_IMAGE_WIDTH), Preferences.getInt(UserDefaults.REPLAYER_IMAGE_HEIGHT));
        backgroundImage = newImage;
        prefs.getPreferences().put(UserDefaults.REPLAYER_BACKGROUND_IMAGE.getKey(), resourceId);
        Log.info("Replayer background image: " + resourceId);
        // The repaint and the HUD rebuild are queued on the event thread, in that order.
        SwingUtilities.invokeLater(() -> paintComponent(getGraphics()));
        SwingUtilities.invokeLater(() -> refreshPlayerPanels());
    }

    /**
     * Works like setBackgroundImage, but for the table image and its preference key.
     */
    public void setTableImage(String resourceId) {
        Preferences prefs = Preferences.getInstance();
        Image newImage = Icons.loadScaledImage(resolveImagePath(resourceId), Preferences.getInt(UserDefaults.REPLAYER_IMAGE_WIDTH), Preferences.getInt(UserDefaults.REPLAYER_IMAGE_HEIGHT));
        tableImage = newImage;
        prefs.getPreferences().put(UserDefaults.REPLAYER_TABLE_IMAGE.getKey(), resourceId);
        Log.info("Replayer table image: " + resourceId);
        SwingUtilities.invokeLater(() -> paintComponent(getGraphics()));
        SwingUtilities.invokeLater(() -> refreshPlayerPanels());
    }

    /**
     * Prefixes the skin folder, so an id such as "felt.png" becomes replayer/<skin>/felt.png.
     */
    private String resolveImagePath(String imagePath) {
        return "replayer/" + AppConstants.REPLAYER_SKIN + "/" + imagePath;
    }

    /**
     * Reacts to a press of any mouse button by testing it against the seat areas from the last
     * paint. If areas overlap, HashMap order decides which one matches first.
     */
    private class PlayerMenuListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            for (Rectangle seatArea : seatPlayersByArea.keySet()) {
                if (seatArea.contains(e.getPoint())) {
                    Player selectedPlayer = seatPlayersByArea.get(seatArea);
                    JPopupMenu menu = createPlayerMenu(e.getLocationOnScreen(), selectedPlayer);
                    menu.show(HandReplayerPanel.this, e.getX(), e.getY());
                    break;
                }
            }
        }

        /**
         * The screen location is passed to the note editor so it opens near the click. The header
         * shows the player's real name, and the external profile item appears only when forced by
         * constants or enabled in the preferences.
         */
        private JPopupMenu createPlayerMenu(Point location, final Player player) {
            JPopupMenu menu = new JPopupMenu();
            JLabel playerNameMenuLabel = new JLabel("  " + player.getName());
            playerNameMenuLabel.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_LARGER_LABEL));
            playerNameMenuLabel.setForeground(Color.BLACK);
            menu.add(playerNameMenuLabel);
            menu.add(new JMenuItem(new AbstractAction(Translations.get("playernotes.editplayernotes")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    PlayerNoteDialog.showNoteEditor(player, location);
                }
            }));
            menu.add(PlayerColourLabelMenu.createColourLabelMenu(player));
            if (!AppConstants.SHARKSCOPE_FORCED && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
                // don't even show the menu item.
            } else {
                menu.add(new JMenuItem(new AbstractAction(Translations.get("playersummary.viewonsharkscopewebsite")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (player != null) {
                            BrowserUtil.openUrl(SharkScopeHttp.buildPlayerUrl(player));
                        }
                    }
                }));
            }
            WindowHelper.applyMenuFont(menu, FontUtils.getNormalLabelFont());
            return menu;
        }
    }
}
