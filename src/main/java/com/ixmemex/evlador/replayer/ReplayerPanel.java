/*
 * Paints a replay of one poker hand, taking the hand, the replay position and per-seat figures
 * from the Replayer that this panel creates. Each paint stretches the background over the
 * component and fits the table image to its aspect ratio. It then draws seats, hole cards, bets,
 * the last action, the pot and the board into an off-screen buffer at the display content scale
 * and draws that buffer back down. The paint stores the drawn table size and scale, and layoutSeat
 * and the seat hit areas read them. So HUD panels built by updateHud are positioned from the
 * latest paint, and mouse presses are matched against rectangles recorded while seats were drawn.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.eval.IconRuleManager;
import com.ixmemex.evlador.gui.GameFilter;
import com.ixmemex.evlador.gui.ImageProvider;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.actions.PlayerNoteDialog;
import com.ixmemex.evlador.gui.components.HudLayer;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.tables.IconToggleButton;
import com.ixmemex.evlador.hud.PlayerFrameKey;
import com.ixmemex.evlador.hud.PlayerHudSummary;
import com.ixmemex.evlador.hud.HudRenderer;
import com.ixmemex.evlador.hud.popup.HudPopupFrameController;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.HeroStatsPreference;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeUtil;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.ixmemex.evlador.util.Images;
import com.ixmemex.evlador.util.NumberFormats;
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

public class ReplayerPanel extends JComponent implements ImageProvider {
    /**
     * Pixel width of the outline drawn around seats that are out of the hand.
     */
    private static final int STROKE_WIDTH = 4;
    /**
     * Cell size in the card sprite sheets: columns follow rank, rows follow suit, and column 13 of
     * the first row holds the card back.
     */
    private static final int CARD_WIDTH = 48;
    private static final int CARD_HEIGHT = 67;
    /**
     * Drawn after a player's name when PlayerNotes reports a note for that player.
     */
    private static final String NOTE_ICON = "✎";

    /**
     * Unscaled component size, used as the preferred size and to choose between height- and
     * width-constrained scaling.
     */
    private static final int BASE_WIDTH = 794;
    private static final int BASE_HEIGHT = 550;

    private static final double ASPECT_RATIO = (double) BASE_WIDTH / BASE_HEIGHT;
    /**
     * Reference width for content scaling: scale is the drawn table width divided by this, so a
     * 397-pixel table gives 0.5.
     */
    private static final int REFERENCE_WIDTH = 794;
    private static final int REFERENCE_HEIGHT = 550;

    /**
     * Built with this panel; supplies the hand, the stage, the actions, profits, bets and seat
     * state that every paint reads.
     */
    private final Replayer state = new Replayer(this);

    private final Image cardsImage;
    private final Image cardsFadedImage;
    private final Image buttonImage;
    private final Image chipImage;
    /**
     * Not final because setBackgroundImage and setTableImage replace these two at runtime.
     */
    private Image backgroundImage;
    private Image tableImage;

    /**
     * Always ten panels, one per seat, at index seat - 1; they are reused, never replaced, and
     * start hidden.
     */
    private final List<JPanel> seatPanels = new ArrayList<>();
    /**
     * Rebuilt on each paint of a loaded hand and held in component coordinates, so
     * PlayerMenuListener can test raw mouse points against it.
     */
    private final Map<Rectangle, Player> hitAreas = new HashMap<>();

    /**
     * Ratio of drawn table width to REFERENCE_WIDTH in component pixels; getScale multiplies it by
     * contentScale for drawing into the buffer.
     */
    private double scale = 1.0;
    /**
     * Table size in component pixels from the last paint; layoutSeat and the hit areas use these
     * to centre positions when the component is larger than the table.
     */
    private int drawWidth = 0;
    private int drawHeight = 0;
    /**
     * Display pixel density; stays 1.0 unless the Apple AWT desktop property supplies a value.
     */
    private float contentScale = 1.0f;
    private JComponent overlay;

    public ReplayerPanel() {
        // Null layout: seat panels, the top-left button and the overlay all get explicit bounds,
        // and nothing positions them otherwise.
        setLayout(null);

        for (int i = 1; i <= 10; i++) {
            JPanel panel = new JPanel();
            panel.setBorder(BorderFactory.createEmptyBorder());
            panel.setOpaque(false);
            panel.setBackground(new Color(0, 0, 0));
            panel.setBounds(0, 0, 200, 50); // temporary, will be moved/sized when displayed
            panel.setVisible(false);
            this.add(panel);
            seatPanels.add(panel);
        }

        // The returned instance is discarded; only the call matters before the static Preferences
        // getters below are read.
        Preferences.getInstance();
        cardsImage = Images.loadToolkitImage("cards");
        cardsFadedImage = Images.loadToolkitImage("cards_faded");
        buttonImage = Images.loadToolkitImage("button");
        chipImage = Images.loadToolkitImage("chip");

        String backgroundImageName = Preferences.getString(UserDefaults.REPLAYER_BACKGROUND_IMAGE);
        String tableImageName = Preferences.getString(UserDefaults.REPLAYER_TABLE_IMAGE);
        String backgroundImagePath = getImagePath(backgroundImageName);
        String tableImagePath = getImagePath(tableImageName);

        // One catch covers both loads, so if the table image fails after the background loaded,
        // both fall back to the bundled defaults.
        try {
            backgroundImage = Images.loadScaledImage(backgroundImagePath,
                    Preferences.getInt(UserDefaults.REPLAYER_IMAGE_WIDTH), Preferences.getInt(UserDefaults.REPLAYER_IMAGE_HEIGHT));
            tableImage = Images.loadScaledImage(tableImagePath,
                    Preferences.getInt(UserDefaults.REPLAYER_IMAGE_WIDTH), Preferences.getInt(UserDefaults.REPLAYER_IMAGE_HEIGHT));
        } catch (Exception e) {
            Log.info("Cannot get replayer images: " + e.getMessage());
            Log.info("Using default replayer images.");
            backgroundImage = Images.loadToolkitImage("background");
            tableImage = Images.loadToolkitImage("table");
        }
        // The configured paths are logged even when the defaults were used.
        Log.info("Replayer background image: " + backgroundImagePath);
        Log.info("Replayer table image: " + tableImagePath);

        setPreferredSize(new Dimension(BASE_WIDTH, BASE_HEIGHT));

        // Registered on the panel itself; it opens the player menu when a press lands inside a
        // recorded seat rectangle.
        addMouseListener(new PlayerMenuListener());
    }

    /**
     * Fits the base size inside the component. For 1588x550 the ratio 2.89 exceeds 1.44, so height
     * rules and the result is 550/550 = 1.0. For 1588x1100 the ratios are equal, so width rules
     * and the result is 2.0. A zero height makes the ratio infinite or NaN, and either way the
     * result is 0, which stops the table contents from being drawn.
     */
    private double computeScale(int width, int height) {
        if ((double) width / height > ASPECT_RATIO) {
            // Height constrained
            return (double) height / BASE_HEIGHT;
        } else {
            // Width constrained
            return (double) width / BASE_WIDTH;
        }
    }

    /**
     * Order matters: the content scale and overlay bounds are refreshed first, so the buffer size,
     * fonts and seat layout below all use the current density and width.
     */
    @Override
    public void paintComponent(Graphics g) {
        updateContentScale();
        layoutOverlay();

        Graphics2D graphics2D = (Graphics2D) g;

        int w = this.getWidth();
        int h = this.getHeight();

        graphics2D.drawImage(backgroundImage, 0, 0, w, h, this);

        // Local scale shadows the field; it only places the table image and is not the content
        // scale set in paintContents.
        double scale = computeScale(w, h);

        int tableWidth = (int) (tableImage.getWidth(this) * scale);
        int tableHeight = (int) (tableImage.getHeight(this) * scale);

        // Centres the table; for a 1000-wide component and a 794-wide table, tableX = 500 - 397 =
        // 103.
        int tableX = w / 2 - tableWidth / 2;
        int tableY = h / 2 - tableHeight / 2;

        graphics2D.drawImage(tableImage, tableX, tableY, tableWidth, tableHeight, this);

        // Image.getWidth returns -1 while an image is still loading, and a zero-size component
        // gives 0; both are skipped, because a BufferedImage of non-positive size cannot be
        // created.
        if (tableWidth > 0 && tableHeight > 0) {
            // draw the table contents off-screen at the display's content scale, then scale them back down
            drawScaled(graphics2D, tableX, tableY, tableWidth, tableHeight);
        }

        super.paintComponent(g);
    }

    private void updateContentScale() {
        // Apple AWT property; when it is absent, the previous value is kept rather than reset.
        Object o = Toolkit.getDefaultToolkit()
                .getDesktopProperty("apple.awt.contentScaleFactor");
        if (o != null) {
            contentScale = (Float) o;
        }
    }

    /**
     * Renders into a buffer enlarged by contentScale and scales it back on output. For a 700x480
     * table at contentScale 2, the buffer is 1400x960, content uses getScale of about 0.88 * 2 =
     * 1.76, and the transform halves it to 700x480 at (posX, posY).
     */
    private void drawScaled(Graphics2D graphics2D, int posX, int posY, int width, int height) {
        BufferedImage tableImage = new BufferedImage((int) (width * contentScale), (int) (height * contentScale), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) tableImage.getGraphics();
        // width and height are passed in component pixels, not buffer pixels; paintContents
        // derives scale from them, and getScale reapplies contentScale.
        paintContents(g, width, height);

        // The scale is concatenated after the translate, so posX and posY stay in component
        // coordinates and the image is placed at the table origin for any contentScale.
        AffineTransform transform = AffineTransform.getTranslateInstance(posX, posY);
        transform.concatenate(AffineTransform.getScaleInstance(1.0 / contentScale, 1.0 / contentScale));

        graphics2D.drawImage(tableImage, transform, this);
    }

    private void paintContents(Graphics2D g, int w, int h) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        // Stored before the hand check so layout and hit areas always match the latest table size.
        drawWidth = w;
        drawHeight = h;
        setScale(drawWidth / (double) REFERENCE_WIDTH);

        Hand hand = getState().getHand();
        // With no hand, this returns before hitAreas is cleared and before seats are laid out, so
        // both keep their values from the last painted hand.
        if (hand == null) return;

        int stage = getState().getStage();
        List<ReplayerAction> actions = getState().getActions();
        g.setColor(Color.WHITE);

        // stage counts the actions replayed so far, so the newest one is at index stage - 1; at
        // stage 0 nothing has happened yet.
        ReplayerAction lastAction = stage > 0 ? actions.get(stage - 1) : null;

        // -1 when there is no last action or no seated player matches its name; no action label is
        // drawn then.
        int lastActionSeat = findActionSeat(lastAction);

        hitAreas.clear();

        // Starts at 0, so when every profit is zero or negative it stays 0; drawSeat divides by it
        // to size the chip stacks.
        long maxChips = 0;
        for (int seatNumber = 1; seatNumber <= 10; seatNumber++) {
            Player player = getState().getPlayerAt(seatNumber);
            if (player != null) {
                long profit = getState().getProfit(seatNumber);

                if (maxChips < profit) {
                    maxChips = profit;
                }
            }
        }

        // All ten seats are passed; drawSeat returns at once for an empty seat.
        for (int seat = 1; seat <= 10; seat++) {
            drawSeat(g, lastAction, seat, getState().getPlayerAt(seat), hand, seat == lastActionSeat, maxChips);
        }
        // Drawn after every seat so the action label sits on top of neighbouring seat boxes.
        if (lastActionSeat != -1) {
            drawAction(g, hand, lastAction, lastActionSeat, getState().getPlayerAt(lastActionSeat));
        }
        drawPot(g, getAmountFormat(hand));
        drawBoard(g, hand);

        // Runs after setScale and the drawWidth/drawHeight update above, so the HUD panels follow
        // the size just painted.
        layoutSeats();
    }

    /**
     * Needs a loaded hand; picks the icon rule set for the hand's game type and display table
     * size.
     */
    public GameFilter getHudSettings() {
        TableSize tableSize = Replayer.getDisplayTableSize(state.getHand());
        return IconRuleManager.findRuleSetFor(state.getHand().getTableDeclaration().getGameType(), tableSize);
    }

    public void updateHud() {
        // A disabled HUD hides all ten panels but keeps their children, and nothing is rebuilt.
        if (!state.isHudEnabled()) {
            for (int i = 1; i <= 10; i++) {
                JPanel panel = seatPanels.get(i - 1);
                panel.setVisible(false);
            }
            return;
        }

        Map<Integer, PlayerHudSummary> seatMap = state.getPlayerHuds();

        TableSize tableSize = Replayer.getDisplayTableSize(state.getHand());

        GameFilter gameFilter = getHudSettings();
        Player hero = state.getHand().getHero();

        String selected = Preferences.getString(UserDefaults.HERO_STATS_PREFERENCE);
        // HeroStatsPreference.valueOf throws IllegalArgumentException if the stored string is not
        // one of its constants.
        boolean showHero = HeroStatsPreference.valueOf(selected) != HeroStatsPreference.DONT_SHOW;

        for (int i = 1; i <= 10; i++) {
            JPanel panel = seatPanels.get(i - 1);

            PlayerHudSummary hudSummary = seatMap.get(i);

            // Seats beyond the display table size stay hidden even when a summary exists for them.
            if (hudSummary == null || i > tableSize.maxPlayers()) {
                panel.setVisible(false);
                continue;
            }

            boolean isHero = hudSummary.getPlayer().getPlayer().equals(hero);
            // The hero's seat is only built when the preference allows it; every other seated
            // player with a summary is always built.
            if (showHero || !isHero) {
                panel.setVisible(true);
                // Clearing the old content and the seat panel's own mouse listeners keeps repeated
                // updates from stacking panels or listeners.
                panel.removeAll();
                clearMouseListeners(panel);

                // getScale() / contentScale is the plain component scale, truncated to int, so 1.7
                // becomes 1.
                Font font = Fonts.getScaledFont(FontStyleType.FONT_HUD_BOLD, (int)(getScale() / contentScale));
                Hand statsHand = hudSummary.getHand();
                // The second row is shown only when the summary carries a hand and that hand is
                // not a ring game.
                boolean showRow2 = statsHand != null && statsHand.getTableType() != TableType.RING_GAMES;
                HudRenderer hudRenderer = HudRenderer.createWithFont(font);
                Hand hand = state.getHand();
                String tableName = hand.getTableName();
                PlayerFrameKey tableInfo = new PlayerFrameKey(hand.getTableType(), hand.getGameType(), hand.getTableDeclaration().getTableSize(), tableName);
                // The click listener carries the summary and a table key built from the replayed
                // hand, not from the summary's hand.
                Component hudPanel = hudRenderer.buildPanel(hudSummary, 1.0f, gameFilter, showRow2, new HudClickListener(hudSummary, tableInfo), null);
                panel.add(hudPanel);
                panel.validate();

                // Positions the new panel immediately from the last paint's sizes instead of
                // waiting for the next paint.
                layoutSeat(i);
            } else {
                panel.setVisible(false);
            }
        }
    }

    private void layoutSeats() {
        for (int i = 1; i <= 10; i++) {
            layoutSeat(i);
        }
    }

    /**
     * Leaves a panel where it is when its seat exceeds the display table size, when updateHud
     * never filled it, or when its first child is not a JPanel.
     */
    private void layoutSeat(int seat) {
        JPanel playerPanel = seatPanels.get(seat - 1);
        if (playerPanel == null) return;

        TableSize tableSize = Replayer.getDisplayTableSize(state.getHand());
        if (tableSize.maxPlayers() < seat) {
            return;
        }
        Component[] components = playerPanel.getComponents();
        if (components.length == 0) return;

        Component component = components[0];
        if (component instanceof JPanel jPanel) {
            Dimension size = jPanel.getPreferredSize();
            double scale = getScale();

            Point2D.Double pos = getSeatPosition(seat, tableSize);
            // Seat positions are fractions of the drawn table size. These offsets centre them when
            // the component is wider or taller than the table.
            int xOffset = (getWidth() - drawWidth) / 2;
            int yOffset = (getHeight() - drawHeight) / 2;
            // Example: component 900 wide, drawWidth 700, pos.x 0.25 gives x = 100 + 175 = 275.
            // Padding of 8 and 10 uses getScale, so it includes contentScale.
            playerPanel.setBounds(new Rectangle(xOffset + (int) (pos.x * drawWidth), yOffset + (int) (pos.y * drawHeight),
                    (int) (size.width + 8 * scale), (int) (size.height + 10 * scale)));
        }
    }

    private void clearMouseListeners(JPanel panel) {
        MouseListener[] listeners = panel.getListeners(MouseListener.class);
        for (MouseListener l : listeners) {
            panel.removeMouseListener(l);
        }
    }

    /**
     * Scans all ten seats and keeps the last match, so if two seats share the action's player name
     * the higher seat number wins.
     */
    private int findActionSeat(ReplayerAction lastAction) {
        int lastActionSeat = -1;
        for (int i = 1; i <= 10; i++) {
            if (isActionSeat(lastAction, i)) {
                lastActionSeat = i;
            }
        }
        return lastActionSeat;
    }

    /**
     * Positions are computed in buffer coordinates, as the seat fraction times the background
     * image's natural size times getScale, and do not use drawWidth.
     */
    private void drawAction(Graphics2D g2d, Hand hand, ReplayerAction lastAction, int lastActionSeat, Player lastActionPlayer) {
        Point2D.Double pos = getCheckedSeatPosition(lastActionSeat, Replayer.getDisplayTableSize(hand));
        double centerY = pos.getY() * backgroundImage.getHeight(this) * getScale();
        double centerX = pos.getX() * backgroundImage.getWidth(this) * getScale();

        String description;
        NumberFormat numberFormat = getAmountFormat(hand);
        // A show is described as the player's made hand; any other action type formats its own
        // text with the amount format and big-blind settings.
        if (lastAction.getActionType() == ReplayerActionType.SHOWS) {
            description = getShowdownDescription(hand, lastActionPlayer);
        } else {
            boolean showBigBlinds = useBigBlinds();
            long bigBlindAmount = getState().getHand().getBigBlindAmount();
            description = lastAction.getActionType().createActionString(lastAction, numberFormat, showBigBlinds, bigBlindAmount);
        }
        g2d.setFont(Fonts.getScaledFont(FontStyleType.FONT_NORMAL_SELECTED_LABLE, (int) getScale()));
        int descriptionWidth = g2d.getFontMetrics().stringWidth(description);
        int descriptionHeight = g2d.getFontMetrics().getHeight();

        // Clamps the label 12 pixels inside each edge. With descriptionWidth 100 and centerX 30,
        // 30 - 50 - 12 is below 0, so centerX becomes 62. The halving is integer division.
        if (centerX - descriptionWidth / 2 - 12 < 0) {
            centerX = descriptionWidth / 2 + 12;
        }

        if (centerX + descriptionWidth / 2 + 12 > backgroundImage.getWidth(this) * getScale()) {
            centerX = backgroundImage.getWidth(this) * getScale() - descriptionWidth / 2 - 12;
        }

        int x = (int) centerX - descriptionWidth / 2 - 3;
        // The label baseline is 52 scaled units below the seat centre, which puts it under the
        // seat box.
        int y = (int) (centerY + 52 * getScale());

        g2d.setColor(Color.BLACK);
        // The black rounded box starts above the baseline by the font height, so it wraps the text
        // drawn next.
        g2d.fillRoundRect((int) (x - 5 * getScale()), (int) (y - descriptionHeight - 1 * getScale()),
                (int) (descriptionWidth + 12 * getScale()), (int) (descriptionHeight + 8 * getScale()),
                (int) (10 * getScale()), (int) (10 * getScale()));
        g2d.setColor(Color.WHITE);
        g2d.drawString(description, x, y);
    }

    /**
     * Uses the player's cards visible at the current stage. With no flop the class stays null and
     * the message gets an empty description.
     */
    @NotNull
    private String getShowdownDescription(Hand hand, Player lastActionPlayer) {
        String description;
        EquivalenceClass equivalenceClass = null;
        Cards holeCards = new Cards(getHoleCards(lastActionPlayer));
        Card[] flop = hand.getFlop();
        if (flop != null) {
            Card turn = hand.getTurn();
            Card river = hand.getRiver();
            // Turn and river are taken as they are; if the evaluator rejects the combination with
            // IllegalArgumentException, it is logged and a fixed error text is returned instead.
            Cards boardCards = new Cards(flop[0], flop[1], flop[2], turn, river);
            try {
                equivalenceClass = HandDescriptions.getInstance().toEquivalenceClass(hand.getGameType().getParentType(), holeCards, boardCards);
            } catch (IllegalArgumentException e) {
                Log.error("Error getting show hand equivalence class: " + e.getMessage());
                return Messages2.getMessage("replayer.action.shows", "error: N/A");
            }
        }
        if (equivalenceClass == null) {
            description = "";
        } else {
            description = HandDescriptions.getInstance().getLocalizedDescription(equivalenceClass);
        }
        description = Messages2.getMessage("replayer.action.shows", description);
        return description;
    }

    /**
     * Players are matched to the action by name, not by seat number.
     */
    private boolean isActionSeat(ReplayerAction lastAction, int seat) {
        Player player = getState().getPlayerAt(seat);
        return player != null && lastAction != null &&
                player.getName().equals(lastAction.getPlayerName());
    }

    /**
     * The big-blind preference wins over the game kind: one decimal in BB mode, otherwise a dash
     * integer format for tournaments and currency for other games.
     */
    private NumberFormat getAmountFormat(Hand hand) {
        if (useBigBlinds()) {
            return NumberFormats.fixedDecimalFormat(1);
        } else if (hand.isTournament()) {
            return NumberFormats.dashIntegerFormat();
        } else {
            return NumberFormats.currencyFormat(false);
        }
    }

    private void drawBoard(Graphics2D g2d, Hand hand) {
        // Board origin is half the background width minus 128, scaled: a 794-wide image gives (397
        // - 128) * scale. Cards then sit 52 reference units apart: 0, 52, 104, 156 (48 * 3.25) and
        // 208.
        int startX = (int) ((backgroundImage.getWidth(this) / 2 - 64 * 2) * getScale());
        int startY = (int) (220 * getScale());
        // The street checks are cumulative, so on the river all three blocks run and all five
        // cards are drawn.
        if (getState().isOnFlopOrLater()) {
            Card[] flop = hand.getFlop();
            drawFlop(g2d, startX, startY, flop);
        }
        if (getState().isOnTurnOrLater()) {
            Card turn = hand.getTurn();
            drawTurn(g2d, startX, startY, turn);
        }
        if (getState().isOnRiverOrLater()) {
            Card river = hand.getRiver();
            drawRiver(g2d, startX, startY, river);
        }
    }

    /**
     * A null river draws nothing rather than a card back.
     */
    private void drawRiver(Graphics2D g2d, int startX, int startY, Card river) {
        if (river != null) {
            drawCard(g2d, (int) (startX + 208 * getScale()), startY, river, false);
        }
    }

    private void drawTurn(Graphics2D g2d, int startX, int startY, Card turn) {
        if (turn != null) {
            drawCard(g2d, (int) (startX + CARD_WIDTH * 3.25 * getScale()), startY, turn, false);
        }
    }

    /**
     * Requires three entries when the flop array exists; each entry goes through drawCard, which
     * draws a back for a null card.
     */
    private void drawFlop(Graphics2D g2d, int startX, int startY, Card[] flop) {
        if (flop != null) {
            drawCard(g2d, startX, startY, flop[0], false);
            drawCard(g2d, (int) (startX + 52 * getScale()), startY, flop[1], false);
            drawCard(g2d, (int) (startX + 104 * getScale()), startY, flop[2], false);
        }
    }

    /**
     * The label sits at 330 and the amount at 348 scaled units down, both centred on the
     * background's horizontal middle.
     */
    private void drawPot(Graphics2D g2d, NumberFormat numberFormat) {
        g2d.setColor(Color.WHITE);
        int centreX = (int) ((backgroundImage.getWidth(this) / 2) * getScale());
        String potText = Messages2.getMessage("handreplayer.totalpot");
        g2d.setFont(Fonts.getScaledFont(FontStyleType.FONT_LARGER_LABEL, (int) getScale()));
        g2d.setBackground(Color.BLACK);
        drawCenteredText(g2d, centreX, 330 * getScale(), potText);
        String pot;
        // In BB mode the pot is divided by the big blind, so 300 with a 100 blind shows "3.0 BB".
        // Otherwise it is divided by 100, so 1250 formats as 12.5.
        if (useBigBlinds()) {
            pot = numberFormat.format(toBigBlinds(getState().getPot())) + " BB";
        } else {
            pot = numberFormat.format(getState().getPot() / 100f);
        }
        g2d.setFont(Fonts.getScaledFont(FontStyleType.FONT_LARGER_LABEL, (int) getScale()));
        drawCenteredText(g2d, centreX, 348 * getScale(), pot);
    }

    /**
     * Float division: a zero big blind gives Infinity or NaN rather than an exception.
     */
    private float toBigBlinds(float pot) {
        return pot / getState().getHand().getBigBlindAmount();
    }

    /**
     * The seat box is centred on the seat position, with hole cards above it, the dealer button at
     * its lower-left corner and the chip stack to its left.
     */
    private void drawSeat(Graphics2D g2d, ReplayerAction lastAction, int seat, Player player, Hand hand,
                          boolean seatInAction, long maxProfit) {
        if (player == null) return;

        TableSize tableSize = Replayer.getDisplayTableSize(hand);
        boolean heroSeat = player.equals(hand.getHero());
        boolean sittingOut = getState().isSittingOut(player);

        Point2D.Double pos = getCheckedSeatPosition(seat, tableSize);
        int tableWidth = backgroundImage.getWidth(this);
        double centerX = pos.getX() * tableWidth * getScale();
        double centerY = pos.getY() * backgroundImage.getHeight(this) * getScale();

        NumberFormat numberFormat = getAmountFormat(hand);

        // True only for the seat whose fold is the action just replayed.
        boolean showedAndFolded =
                lastAction != null && lastAction.getSeatNumber() == seat && lastAction.getActionType() == ReplayerActionType.FOLDS;
        // Faded means out of the hand but not folding on this very action. A just-folded seat is
        // therefore not faded, yet its cards are hidden below.
        boolean fadeCards = !getState().isSeatInHand(seat) && !showedAndFolded;

        // Hole cards are skipped when sitting out or just folded. A faded seat still shows its
        // cards only for the hero, and they are drawn from the faded sheet.
        if (!sittingOut && (!fadeCards || heroSeat) && !showedAndFolded) {
            drawHoleCards(g2d, getHoleCards(player), (int) centerX, (int) centerY, fadeCards, hand.getGameType());
        }

        // The value shown under the name comes from getProfit and is divided by 100 outside BB
        // mode, so 2550 prints as 25.5 in the chosen format.
        long chips = state.getProfit(seat);

        String chipsText;
        if (useBigBlinds()) {
            chipsText = numberFormat.format(toBigBlinds(chips)) + " BB";
        } else {
            chipsText = numberFormat.format(chips / 100.0);
        }

        Font mainFont = Fonts.getScaledFont(FontStyleType.FONT_NORMAL_SELECTED_LABLE, (int) getScale());
        Font noteFont = Fonts.getScaledFont(FontStyleType.FONT_NORMAL_SELECTED_LABLE, (int) getScale());
        String playerText = getDisplayName(player);

        double playerTextWidth = g2d.getFontMetrics(mainFont).stringWidth(playerText);

        // The width is at least 100 scaled units or the name width, plus an unscaled 45 for the
        // margins.
        double width = Math.max(100 * getScale(), playerTextWidth);

        String chipsTextToWrite = sittingOut ? Messages2.getMessage("handreplayer.sittingout") : chipsText;

        double chipsWidth = g2d.getFontMetrics(noteFont).stringWidth(chipsTextToWrite);

        double seatWidth = width + 45;
        double seatHeight = 40 * getScale();

        // Colour depends on action, hero and faded state; see createSeatBackground.
        BufferedImage seatBackground = createSeatBackground(seatInAction, heroSeat, fadeCards, seatWidth, seatHeight);

        double x = centerX - seatWidth / 2.0;
        double y = centerY - 2;

        int shadowSize = (int) (5 * getScale());
        // The shadow image is drawn shadowSize pixels higher than the box, then the box is drawn
        // over it.
        ShadowRenderer renderer = new ShadowRenderer(shadowSize, 0.3f, Color.BLACK);
        BufferedImage seatBackgroundWithShadow = renderer.createShadow(seatBackground);
        g2d.drawImage(seatBackgroundWithShadow, (int) (x), (int) (y - shadowSize), (int) seatWidth, (int) seatHeight, this);
        g2d.drawImage(seatBackground, (int) x, (int) y, (int) seatWidth, (int) seatHeight, this);

        // The seat is drawn into the off-screen buffer at contentScale resolution, but mouse
        // events arrive in component coordinates. Dividing by contentScale and adding the table
        // offset keeps the hit area under the seat as the user sees it.
        final Rectangle hitArea = new Rectangle((int) (x / contentScale) + getWidth() / 2 - drawWidth / 2, (int) (y / contentScale) + getHeight() / 2 - drawHeight / 2, (int) (seatWidth / contentScale), (int) (seatHeight / contentScale));
        // Recorded for every occupied seat, including sitting-out and faded ones, so each of them
        // opens the player menu.
        hitAreas.put(hitArea, player);

        // The name is centred in the box, and its baseline is 18 scaled units below the box top;
        // the chip text baseline is at 32.
        double textX = x + seatWidth / 2 - playerTextWidth / 2;
        double textY = y + 18 * getScale();

        g2d.setFont(mainFont);
        g2d.setColor(Color.BLACK);
        g2d.drawString(playerText, (float) textX, (float) textY);

        if (PlayerNotes.getInstance().hasNote(player)) {
            drawNoteIcon(new HudLayer(g2d), (int) (textX + playerTextWidth + 5 * getScale()), (int) textY);
        }

        g2d.setFont(noteFont);
        g2d.drawString(chipsTextToWrite, (float) (x + seatWidth / 2 - chipsWidth / 2), (float) (y + 32 * getScale()));

        // Bets are drawn only for active seats and only once an action exists, because the street
        // comes from that action.
        if (!sittingOut && !fadeCards && lastAction != null) {
            drawBet(g2d, lastAction, seat, numberFormat, hand);
        }
        if (seat == getState().getButtonSeat()) {
            // The button is half its image size times contentScale, plus 10 pixels, and is centred
            // on the box's left edge at its bottom.
            int buttonWidth = (int) (buttonImage.getWidth(this) * contentScale / 2f) + 10;
            int buttonHeight = (int) (buttonImage.getHeight(this) * contentScale / 2f) + 10;
            int buttonX = (int) x - buttonWidth / 2;
            int buttonY = (int) (y + seatHeight - buttonHeight / 2);
            g2d.drawImage(buttonImage, buttonX, buttonY, buttonWidth, buttonHeight, this);
        }

        // Stack height is this seat's share of the largest profit, out of 10. With 500 against
        // 2000, 2.5 truncates to 2 chips, each 6 pixels higher. Negative values, or 0/0 giving
        // NaN, cast to 0 or below, so no chips are drawn.
        long chipCount = (long) (chips / (float) maxProfit * 10f);
        for (int i = 1; i <= (chipCount); i++) {
            g2d.drawImage(chipImage, (int) (x - 18), (int) (y - 6 * i), this);
        }
    }

    /**
     * May return null, which drawHoleCards shows as card backs.
     */
    private Card[] getHoleCards(Player player) {
        return getState().getState().getVisibleCards(player, getState().getStage());
    }

    /**
     * The font size is 12 scaled units, and the icon is drawn to the right of the player's name.
     */
    private void drawNoteIcon(HudLayer layer, int x, int y) {
        layer.setFont(new Font("Lucida Grande", Font.PLAIN, (int) (12 * getScale())));
        layer.drawString(NOTE_ICON, x, y);
        layer.dispose();
    }

    /**
     * The colour priority runs as follows: yellow for the seat in action, dark grey for the hero
     * whether folded or not, light grey for other faded seats, and near-white otherwise. Only
     * faded seats get the white outline, and on the hero's seat it is mostly transparent (alpha
     * 60).
     */
    private BufferedImage createSeatBackground(boolean seatInAction, boolean heroSeat, boolean fadeCards, double seatWidth, double seatHeight) {
        BufferedImage img = new BufferedImage((int) seatWidth, (int) seatHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) img.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color fillColour;
        if (seatInAction) {
            fillColour = new Color(0xFF, 0xD3, 0x00);
        } else if (fadeCards && heroSeat) {
            fillColour = new Color(0x8E, 0x8E, 0x8E);
        } else if (fadeCards) {
            fillColour = new Color(0xCC, 0xCC, 0xCC);
        } else if (heroSeat) {
            fillColour = new Color(0x8E, 0x8E, 0x8E);
        } else {
            fillColour = new Color(0xFB, 0xFB, 0xFB);
        }

        g2d.setPaint(fillColour);
        g2d.fill(new RoundRectangle2D.Double(0, 0, seatWidth - 1, seatHeight - 1, 15 * getScale(), 15 * getScale()));

        if (fadeCards) {
            g2d.setPaint(new Color(255, 255, 255, heroSeat ? 60 : 255));
            g2d.setStroke(new BasicStroke(STROKE_WIDTH));
            g2d.draw(new RoundRectangle2D.Double(0, 0, seatWidth - 1, seatHeight - 1, 15 * getScale(), 15 * getScale()));
        }
        return img;
    }

    /**
     * The anonymise preference swaps in the state's description of the player for every name
     * painted in a seat.
     */
    private String getDisplayName(Player player) {
        return Preferences.getBoolean(UserDefaults.ANONYMISE_NAMES_IN_REPLAYER) ? state.getPlayerDescription(player) : player.getName();
    }

    /**
     * Rotates seats so the hero lands on the last layout slot. For 6-max with hero at seat 3, seat
     * 3 gives (3 + 6 - 3 - 1) % 6 = 5, seat 4 gives 0 and seat 2 gives 4. A hero seat of
     * seatNumber + max or more makes the result negative and throws.
     */
    private int rotateSeatIndex(int seatNumber, TableSize tableSize, int heroSeat) {
        int rotatedIndex = (seatNumber + tableSize.maxPlayers() - heroSeat - 1) % tableSize.maxPlayers();
        if (rotatedIndex < 0) {
            throw new IndexOutOfBoundsException("rotatedIndex (" + rotatedIndex + ") must not be negative. " +
                    "seatNumber=" + seatNumber + "; tableSize=" + tableSize + "; heroSeat=" + heroSeat);
        }
        return rotatedIndex;
    }

    /**
     * Outer positions place HUD panels. There is no bounds or layout check, so an unknown table
     * size fails on the map lookup.
     */
    private Point2D.Double getSeatPosition(int seatNum, TableSize tableSize) {
        int rotatedIndex = rotateSeatIndex(seatNum, tableSize, state.getHeroSeat());
        Map<TableSize, List<Point2D.Double>> map = SeatLayout.outerSeatPositions;
        return map.get(tableSize).get(rotatedIndex);
    }

    /**
     * Used for seat boxes and action labels. It throws IllegalArgumentException for a seat outside
     * 1..maxPlayers, and a RuntimeException when SeatLayout has no positions for the size.
     */
    private Point2D.Double getCheckedSeatPosition(int seatNum, TableSize tableSize) {
        Preconditions.checkArgument(seatNum > 0 && seatNum <= tableSize.maxPlayers(),
                "seat number must be between 1 and " + tableSize.maxPlayers() + " inclusive but is " + seatNum
                        + ". Poker network: " + state.getHand().getPokerNetwork());
        final List<Point2D.Double> seats = getSeatPositions(tableSize);
        if (seats == null) {
            throw new RuntimeException("Replayer doesn't yet handle " + tableSize.maxPlayers() + "-max tables");
        }

        int rotatedIndex = rotateSeatIndex(seatNum, tableSize, state.getHeroSeat());
        return seats.get(rotatedIndex);
    }

    private List<Point2D.Double> getSeatPositions(TableSize tableSize) {
        return SeatLayout.seatPositions.get(tableSize);
    }

    /**
     * Uses the same rotation as the seat boxes, so a bet follows its seat into the
     * innerSeatPositions list.
     */
    private Point2D.Double getBetPosition(int seatNum, TableSize tableSize) {
        int rotatedIndex = rotateSeatIndex(seatNum, tableSize, state.getHeroSeat());
        return SeatLayout.innerSeatPositions.get(tableSize).get(rotatedIndex);
    }

    private void drawBet(Graphics2D g2d, ReplayerAction action, int seat, NumberFormat numberFormat, Hand hand) {
        Point2D.Double betPosition = getBetPosition(seat, Replayer.getDisplayTableSize(hand));
        double scale = getScale();
        double x = betPosition.getX() * backgroundImage.getWidth(this) * scale;
        double y = betPosition.getY() * backgroundImage.getHeight(this) * scale;

        // Only the seat's bet on the street of the last replayed action is shown; a zero or
        // negative amount draws nothing.
        long amount = getState().getStreetBet(seat, action.getStreet());
        if (amount > 0) {
            String amountText;
            if (useBigBlinds()) {
                amountText = numberFormat.format(toBigBlinds(amount)) + " BB";
            } else {
                amountText = numberFormat.format(amount / 100f);
            }
            g2d.setFont(Fonts.getScaledFont(FontStyleType.FONT_NORMAL_SELECTED_LABLE, (int) scale));
            g2d.setColor(Color.WHITE);
            drawCenteredText(g2d, x, y, amountText);
        }
    }

    private boolean useBigBlinds() {
        return Preferences.getBoolean(UserDefaults.USE_BIG_BLINDS_IN_REPLAYER);
    }

    /**
     * Centres horizontally only; y is the text baseline. The half width is integer division.
     */
    private void drawCenteredText(Graphics2D g2d, double x, double y, String text) {
        g2d.drawString(text, (float) x - g2d.getFontMetrics().stringWidth(text) / 2, (float) y);
    }

    /**
     * Cards are raised 0.6 card heights above the seat centre, so they overlap the top of the seat
     * box. Hold'em uses two slots 4 pixels apart; Omaha uses six slots half a card width apart.
     * Other game types draw nothing.
     */
    private void drawHoleCards(Graphics2D g2d, Card[] holeCards, int centreX, int centreY, boolean fadeCards, GameType gameType) {
        g2d.setColor(Color.WHITE);
        int y = (int) (centreY - CARD_HEIGHT * 0.6 * getScale());
        if (holeCards == null) {
            // With no visible cards, Hold'em gets two backs and Omaha always six, whatever the
            // Omaha variant.
            if (gameType.getParentType() == GameParentType.HOLDEM) {
                drawCardBack((int) (centreX - CARD_WIDTH * getScale() - 2), y, g2d);
                drawCardBack(centreX + 2, y, g2d);
            } else if (gameType.getParentType() == GameParentType.OMAHA) {
                drawCardBack((int) (centreX - CARD_WIDTH * getScale() * 1.25), y, g2d);
                drawCardBack((int) (centreX - CARD_WIDTH * getScale() * 0.75), y, g2d);
                drawCardBack((int) (centreX - CARD_WIDTH * getScale() * 0.25), y, g2d);
                drawCardBack((int) (centreX + CARD_WIDTH * getScale() * 0.25), y, g2d);
                drawCardBack((int) (centreX + CARD_WIDTH * getScale() * 0.75), y, g2d);
                drawCardBack((int) (centreX + CARD_WIDTH * getScale() * 1.25), y, g2d);
            }
        } else {
            // The length checks let shorter arrays fill the left-most slots; for Omaha, a
            // four-card array leaves the two right-hand slots empty.
            if (gameType.getParentType() == GameParentType.HOLDEM) {
                if (holeCards.length > 0) {
                    drawCard(g2d, (int) (centreX - CARD_WIDTH * getScale() - 2), y, holeCards[0], fadeCards);
                }
                if (holeCards.length > 1) {
                    drawCard(g2d, centreX + 2, y, holeCards[1], fadeCards);
                }
            } else if (gameType.getParentType() == GameParentType.OMAHA) {
                if (holeCards.length > 0) {
                    drawCard(g2d, (int) (centreX - CARD_WIDTH * getScale() * 1.25), y, holeCards[0], fadeCards);
                }
                if (holeCards.length > 1) {
                    drawCard(g2d, (int) (centreX - CARD_WIDTH * getScale() * 0.75), y, holeCards[1], fadeCards);
                }
                if (holeCards.length > 2) {
                    drawCard(g2d, (int) (centreX - CARD_WIDTH * getScale() * 0.25), y, holeCards[2], fadeCards);
                }
                if (holeCards.length > 3) {
                    drawCard(g2d, (int) (centreX + CARD_WIDTH * getScale() * 0.25), y, holeCards[3], fadeCards);
                }
                if (holeCards.length > 4) {
                    drawCard(g2d, (int) (centreX + CARD_WIDTH * getScale() * 0.75), y, holeCards[4], fadeCards);
                }
                if (holeCards.length > 5) {
                    drawCard(g2d, (int) (centreX + CARD_WIDTH * getScale() * 1.25), y, holeCards[5], fadeCards);
                }
            }
        }
    }

    /**
     * invert selects the faded sprite sheet. A null card falls back to a back drawn on a copy of
     * the graphics.
     */
    private void drawCard(Graphics2D g2d, int x, int y, Card card, boolean invert) {
        if (card == null) {
            drawCardBack(x, y, (Graphics2D) g2d.create());
        } else {
            Graphics2D g2dScaled = (Graphics2D) g2d.create();
            Rank rank = card.rank();
            Suit suit = card.suit();
            // Higher ranks take the left columns and the last suit ordinal takes the top row. Rank
            // ordinal 12 maps to source x 0 to 48, and suit ordinal 0 to source y 201 to 268.
            int xMin = (12 - rank.ordinal()) * CARD_WIDTH;
            int xMax = xMin + CARD_WIDTH;
            int yMin = (3 - suit.ordinal()) * CARD_HEIGHT;
            int yMax = yMin + CARD_HEIGHT;
            g2dScaled.drawImage(invert ? cardsFadedImage : cardsImage, x, y, (int) (x + CARD_WIDTH * getScale()), (int) (y + CARD_HEIGHT * getScale()), xMin, yMin, xMax, yMax, this);
        }
    }

    private void drawCardBack(int x, int y, Graphics2D g2d) {
        // The back is column 13 of the top row, source x 624 to 672; the source bottom stops one
        // pixel short of the cell height.
        int xMin = 13 * CARD_WIDTH;
        int xMax = xMin + CARD_WIDTH;
        int yMin = 0;
        int yMax = yMin + CARD_HEIGHT;
        g2d.drawImage(cardsImage, x, y, (int) (x + CARD_WIDTH * getScale()), (int) (y + CARD_HEIGHT * getScale()), xMin, yMin, xMax, yMax - 1, this);
    }

    public Replayer getState() {
        return state;
    }

    /**
     * Renders through paintComponent alone, so child components such as HUD panels and the overlay
     * are not included. A zero-size component makes the BufferedImage constructor throw.
     */
    @Override
    public BufferedImage getImage() {
        BufferedImage img = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        paintComponent(img.getGraphics());
        return img;
    }

    /**
     * Combined drawing factor for buffer coordinates: scale 0.88 with contentScale 2 gives 1.76.
     */
    private synchronized double getScale() {
        return scale * contentScale;
    }

    private synchronized void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Blocks until the tracked toolkit images finish loading; an interrupt is logged and the
     * method returns early.
     */
    public void waitForImages() {
        try {
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(backgroundImage, 1);
            tracker.addImage(buttonImage, 2);
            tracker.addImage(cardsImage, 3);
            tracker.addImage(cardsFadedImage, 4);
            tracker.addImage(tableImage, 5);
            tracker.waitForAll();
        } catch (InterruptedException e) {
            Log.error(e);
        }
    }

    /**
     * Null layout means bounds must be set here: the component is pinned at (2, 2) with its
     * preferred size.
     */
    public void addTopLeftComponent(IconToggleButton iconToggleButton) {
        add(iconToggleButton);
        Dimension size = iconToggleButton.getPreferredSize();
        iconToggleButton.setBounds(2, 2, size.width, size.height);
    }

    /**
     * The overlay is re-laid out on each paint, so it stays 10 pixels from the right edge as the
     * width changes.
     */
    public void setOverlay(JComponent overlay) {
        this.overlay = overlay;
        add(overlay);
        layoutOverlay();
    }

    private void layoutOverlay() {
        if (overlay == null) return;
        Dimension size = overlay.getPreferredSize();
        int x = this.getWidth() - size.width - 10;
        overlay.setBounds(x, 2, size.width, size.height);
    }

    /**
     * There is no fallback here as in the constructor: an exception from loading reaches the
     * caller before the preference is stored.
     */
    public void setBackgroundImage(String imageName) {
        Preferences preferences = Preferences.getInstance();
        this.backgroundImage = Images.loadScaledImage(getImagePath(imageName), Preferences.getInt(UserDefaults.REPLAYER_IMAGE_WIDTH), Preferences.getInt(UserDefaults.REPLAYER_IMAGE_HEIGHT));
        preferences.getPreferences().put(UserDefaults.REPLAYER_BACKGROUND_IMAGE.getKey(), imageName);
        Log.info("Replayer background image: " + imageName);
        // The two tasks are queued in order, so the repaint runs before the HUD is rebuilt.
        SwingUtilities.invokeLater(() -> paintComponent(getGraphics()));
        SwingUtilities.invokeLater(() -> updateHud());
    }

    public void setTableImage(String imageName) {
        Preferences preferences = Preferences.getInstance();
        this.tableImage = Images.loadScaledImage(getImagePath(imageName), Preferences.getInt(UserDefaults.REPLAYER_IMAGE_WIDTH), Preferences.getInt(UserDefaults.REPLAYER_IMAGE_HEIGHT));
        preferences.getPreferences().put(UserDefaults.REPLAYER_TABLE_IMAGE.getKey(), imageName);
        Log.info("Replayer table image: " + imageName);
        SwingUtilities.invokeLater(() -> paintComponent(getGraphics()));
        SwingUtilities.invokeLater(() -> updateHud());
    }

    /**
     * Images are looked up under replayer/<product code>/<name>.
     */
    private String getImagePath(String imageName) {
        return "replayer/" + AppSettings.PRODUCT_CODE + "/" + imageName;
    }

    /**
     * Reacts to a press of any button; the first rectangle containing the point wins, so where
     * seat boxes overlap the choice follows the map's iteration order.
     */
    private class PlayerMenuListener extends MouseAdapter {
        @Override
        public void mousePressed(final MouseEvent e) {
            for (Rectangle r : hitAreas.keySet()) {
                if (r.contains(e.getPoint())) {
                    final Player player = hitAreas.get(r);
                    final JPopupMenu menu = createPlayerMenu(e.getLocationOnScreen(), player);
                    menu.show(ReplayerPanel.this, e.getX(), e.getY());
                    break;
                }
            }
        }

        private JPopupMenu createPlayerMenu(Point location, Player player) {
            JPopupMenu menu = new JPopupMenu();
            // The header always shows the real name, even when seats show anonymised names.
            JLabel header = new JLabel("  " + player.getName());
            header.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGER_LABEL));
            header.setForeground(Color.BLACK);
            menu.add(header);
            menu.add(new JMenuItem(new AbstractAction(Messages2.getMessage("playernotes.editplayernotes")) {
                @Override
                public void actionPerformed(ActionEvent event) {
                    PlayerNoteDialog.showNoteEditor(player, location);
                }
            }));
            // The SharkScope entry appears when either the authenticated flag or the preference is
            // set.
            if (AppSettings.SHARKSCOPE_AUTHENTICATED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
                menu.add(new JMenuItem(new AbstractAction(Messages2.getMessage("playersummary.viewonsharkscopewebsite")) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (player != null) {
                            BrowserLauncher.openUrl(SharkScopeUtil.playerUrl(player));
                        }
                    }
                }));
            }
            WindowUtils.applyMenuFont(menu, Fonts.getMenuFont());
            return menu;
        }
    }

    /**
     * The HUD popup opens for left presses only, and the game filter is fetched at click time, so
     * it follows the current hand rather than the one the HUD was built for.
     */
    private class HudClickListener extends MouseAdapter {
        private final PlayerHudSummary hud;
        private final PlayerFrameKey tableInfo;

        public HudClickListener(PlayerHudSummary hud, PlayerFrameKey tableInfo) {
            this.hud = hud;
            this.tableInfo = tableInfo;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.getButton() != MouseEvent.BUTTON1) return;
            PlayerHudSummary summary = hud;
            GameFilter gameFilter = getHudSettings();
            HudPopupFrameController.getInstance().showForPlayer(e, summary, gameFilter, tableInfo);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }
    }
}
