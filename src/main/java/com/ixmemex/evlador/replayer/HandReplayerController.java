/*
 * Builds and drives a poker hand replayer: a card panel that switches between a table view with a
 * control bar and a text hand history, plus a toolbar holding previous, play and next buttons, a
 * stage slider and a view toggle. Loading a hand stops playback, loads the shared model, rebuilds
 * the slider range and street labels, sets the title and requests new odds. The slider and the
 * model follow each other: slider moves set the model stage, and model "stage" events move the
 * slider and start an odds calculation on a SwingWorker. The checkbox actions store user
 * preferences and then update the model or repaint. The constructor must run on the Event Dispatch
 * Thread, and createToolBar must run before showReplayerView or showHandHistoryView, because it
 * creates the view buttons.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.gui.HandHistoryTextPanel;
import com.ixmemex.evlador.gui.NavigationEvent;
import com.ixmemex.evlador.gui.NavigationListener;
import com.ixmemex.evlador.gui.ImagePanel2;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.components.CheckBoxGroupPanel;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.tables.ToggleIconButton;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.formatting.HandAnonymizer;
import com.ixmemex.evlador.potoddscalculator.PotOddsCalculator;
import com.ixmemex.evlador.potoddscalculator.PotOddsCalculatorFactory;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.Maps;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Street;
import com.evlador.parser.model.TableDeclaration;
import com.evlador.swing.toolbar.LabeledButtonGroup;
import com.evlador.swing.toolbar.ToolBarPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import org.annotation.marker.UiComponentMarker;
import org.jdesktop.swingx.JXPanel;

public class HandReplayerController {

    /**
     * Card names passed to CardLayout.show by the two view buttons; each must match the name used
     * when its card was added in the constructor.
     */
    public static final String REPLAYER_PANEL_CARD = "Replayer Panel";
    public static final String HAND_HISTORY_PANEL_CARD = "Hand History Panel";
    /**
     * No-op default, so onNavigation can call the listener before setNavigationListener is used.
     */
    private static final NavigationListener EMPTY_LISTENER = event -> { };
    private final HandReplayerPanel replayerPanel;
    private final FrameTimer playbackController;
    private final JSlider stageSlider;
    private final ImagePanel2 cardPanel;
    private final HandHistoryTextPanel handHistoryPanel;
    /**
     * These actions receive this before the constructor body runs, because field initializers run
     * first; they must not use the panels or the slider while they are being constructed.
     */
    private final PreviousHandAction previousAction = new PreviousHandAction(this);
    private final NextHandAction forwardAction = new NextHandAction(this);
    private final PlayPauseAction playAction = new PlayPauseAction(this);
    private final JLabel titleLabel = createTitleLabel();
    /**
     * oddsLabel must be declared above oddsPanel: initializers run in declaration order, and
     * createOddsBox adds oddsLabel to its box, so swapping the two would add null.
     */
    private final JLabel oddsLabel = createProbabilityLabel();
    private final JComponent oddsPanel = createOddsBox();
    private NavigationListener navigationListener = EMPTY_LISTENER;
    /**
     * Both view buttons stay null until createToolBar runs.
     */
    private JToggleButton replayerViewButton;
    private JToggleButton handHistoryViewButton;
    /**
     * Created lazily by createPotOddsCalculator, which runs on a SwingWorker background thread,
     * and reused for later requests.
     */
    private PotOddsCalculatorFactory potOddsCalculatorFactory;
    private PotOddsProvider oddsCalculator;
    /**
     * Raised on the EDT for each odds request; a worker writes its result only if its captured
     * number still equals this field, so a result from an older request is dropped.
     */
    private int oddsRequest;

    // MUST be called from within the Swing Event Dispatch thread.
    public HandReplayerController() {
        // Fails fast if the caller is not on the EDT, since all the Swing components below are
        // created here.
        WindowHelper.checkEventDispatchThread();
        // CardLayout shows the first card added, so the replayer card is visible at first, which
        // matches the replayer view button being selected initially.
        cardPanel = new ImagePanel2(new CardLayout());
        replayerPanel = new HandReplayerPanel();

        JXPanel panel = createBackgroundPanel();
        panel.add(replayerPanel, BorderLayout.CENTER);
        panel.add(createControlBar(replayerPanel.getModel()), BorderLayout.SOUTH);

        // The text panel shares the replayer's model, so both views describe the same loaded hand.
        handHistoryPanel = new HandHistoryTextPanel(replayerPanel.getModel(), new HandAnonymizer());
        cardPanel.add(panel, REPLAYER_PANEL_CARD);
        cardPanel.add(handHistoryPanel, HAND_HISTORY_PANEL_CARD);
        playbackController = new FrameTimer(this, replayerPanel);
        // The slider is created last because it attaches a listener to the model; its range stays
        // 0 to 0 until updateStages runs.
        stageSlider = createStageSlider();
    }

    private JLabel createTitleLabel() {
        JLabel label = new JLabel(" ");        // placeholder until a hand is loaded
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setBorder(BorderFactory.createEmptyBorder(2, 8, 1, 5));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JXPanel createBackgroundPanel() {
        JXPanel panel = new JXPanel(new BorderLayout());
        panel.setBackground(Color.BLACK);
        return panel;
    }

    private JPanel createControlBar(HandReplayerModel model) {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder());
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        panel.setOpaque(false);
        panel.add(createTopBar(model));
        panel.add(Box.createHorizontalGlue());
        panel.add(createSpacerLabel());
        panel.add(oddsPanel);
        return panel;
    }

    private JComponent createTopBar(HandReplayerModel model) {
        titleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        JPanel panel = createOptionsPanel(model);
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        return BoxBuilder.verticalBuilder()
                .add(titleLabel)
                .add(panel)
                .build();
    }

    /**
     * Yellow box with a caption above oddsLabel; refreshOdds shows or hides the whole box, not
     * just the number.
     */
    private Box createOddsBox() {
        JLabel label = new JLabel(Translations.get("handreplayer.probabilityofwinning"));
        Box box = BoxBuilder.verticalBuilder()
                .add(label)
                .add(oddsLabel)
                .build();
        box.setOpaque(true);
        box.setBackground(new Color(0xffd300));
        box.setBorder(BorderFactory.createEmptyBorder(3, 15, 12, 10));
        label.setForeground(Color.BLACK);
        label.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_SMALLER_LABEL));
        return box;
    }

    private JLabel createSpacerLabel() {
        JLabel label = new JLabel(" ");
        label.setFont(FontUtils.getNormalLabelFont());
        label.setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 0));
        return label;
    }

    private JLabel createProbabilityLabel() {
        // Text shown until the first odds calculation finishes.
        JLabel label = new JLabel("100% (0.0:0)");
        label.setForeground(Color.BLACK);
        label.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_LARGER_LABEL));
        return label;
    }

    public FrameTimer getPlaybackController() {
        return playbackController;
    }


    private JPanel createOptionsPanel(HandReplayerModel model) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        panel.setOpaque(false);
        // Each checkbox starts from its stored preference, so the controls match what the replayer
        // already uses.
        panel.add(createCheckBox(new AnonymiseAction(), Preferences.getBoolean(UserDefaults.ANONYMISE_NAMES_IN_REPLAYER)));
        panel.add(Box.createRigidArea(new Dimension(8, 0)));
        // Inverted: the box is checked when the hand should open at its result, that is, when the
        // model does not start at hand start.
        panel.add(createCheckBox(new StartWithResultAction(), !model.isShowAtHandStart()));
        panel.add(Box.createRigidArea(new Dimension(8, 0)));
        panel.add(createCheckBox(new HudAction(), Preferences.getBoolean(UserDefaults.SHOW_HAND_REPLAYER_HUD)));
        panel.add(Box.createRigidArea(new Dimension(8, 0)));
        panel.add(createCheckBox(new OddsAction(), Preferences.getBoolean(UserDefaults.SHOW_HAND_REPLAYER_ODDS)));
        panel.add(Box.createRigidArea(new Dimension(8, 0)));
        panel.add(createCheckBox(new BigBlindsAction(), Preferences.getBoolean(UserDefaults.USE_BIG_BLINDS_IN_REPLAYER)));
        panel.add(Box.createRigidArea(new Dimension(5, 0)));
        panel.add(createCheckBox(new ShowCardsAction(), Preferences.getBoolean(UserDefaults.SHOW_CARDS_ALWAYS_IN_REPLAYER)));
        panel.add(Box.createRigidArea(new Dimension(5, 0)));
        panel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        return panel;
    }

    /**
     * The action supplies the text, tooltip and mnemonic; setSelected fires no action event, so
     * setting the starting state here does not write the preference back.
     */
    private JCheckBox createCheckBox(Action action, boolean value) {
        JCheckBox checkBox = new JCheckBox(action);
        checkBox.setForeground(new Color(0xcccccc));
        checkBox.setFocusable(false);
        checkBox.setOpaque(false);
        checkBox.setSelected(value);
        return checkBox;
    }

    /**
     * Besides returning the toolbar, this creates the two view buttons that showReplayerView and
     * showHandHistoryView click, so it must be called before them.
     */
    public ToolBarPanel createToolBar() {
        Color topColor = new Color(145, 145, 145);
        Color bottomColor = new Color(190, 190, 190);
        ToolBarPanel toolBar = new ToolBarPanel(topColor, bottomColor);

        JButton prevButton = createPreviousButton(previousAction);
        JToggleButton playButton = createPlayButton(playAction);
        JButton forwardButton = createForwardButton(forwardAction);
        toolBar.setLeftComponent(BoxBuilder.horizontalBuilder()
                .add(prevButton)
                .add(playButton)
                .add(forwardButton)
                .build());
        toolBar.setCenterComponent(stageSlider);

        replayerViewButton = createReplayerViewButton();
        handHistoryViewButton = createHandHistoryViewButton();

        // The ButtonGroup keeps only one view button selected at a time.
        ButtonGroup viewButtonGroup = new ButtonGroup();
        viewButtonGroup.add(replayerViewButton);
        viewButtonGroup.add(handHistoryViewButton);

        toolBar.setRightComponent(new LabeledButtonGroup(Translations.get("handreplayer.view"), replayerViewButton, handHistoryViewButton).createComponent());
        return toolBar;
    }

    /**
     * The unselected state shows the play icons and the selected state shows the pause icons, so
     * the toggle's selection reflects whether playback is running.
     */
    private JToggleButton createPlayButton(PlayPauseAction playAction) {
        Icon playIcon = Icons.createIcon("play_48.png");
        Icon playPressedIcon = Icons.createIcon("play_pressed_48.png");
        JToggleButton button = WindowHelper.createFlatToggleButton(playAction, playIcon, playPressedIcon);
        button.setRolloverIcon(playPressedIcon);
        button.setSelectedIcon(Icons.createIcon("pause_48.png"));
        button.setRolloverSelectedIcon(Icons.createIcon("pause_pressed_48.png"));
        return button;
    }

    private JButton createPreviousButton(PreviousHandAction action) {
        Icon previousIcon = Icons.createIcon("previous_32.png");
        Icon previousPressedIcon = Icons.createIcon("previous_pressed_32.png");
        JButton button = WindowHelper.createFlatButton(action, previousIcon, previousPressedIcon);
        button.setRolloverIcon(previousPressedIcon);
        return button;
    }

    private JButton createForwardButton(NextHandAction action) {
        Icon forwardIcon = Icons.createIcon("forward_32.png");
        Icon forwardPressedIcon = Icons.createIcon("forward_pressed_32.png");
        JButton button = WindowHelper.createFlatButton(action, forwardIcon, forwardPressedIcon);
        button.setRolloverIcon(forwardPressedIcon);
        return button;
    }

    private JToggleButton createHandHistoryViewButton() {
        JToggleButton button = new JToggleButton(new AbstractAction(Translations.get("handreplayer.view.text")) {
            @Override public void actionPerformed(ActionEvent e) {
                // Leaving the replayer stops the frame timer and the play state, then disables
                // play and the slider, so the stage cannot change while the table is hidden.
                playbackController.stop();
                playAction.stopPlayback();
                playAction.setEnabled(false);
                stageSlider.setEnabled(false);
                ((CardLayout) cardPanel.getLayout()).show(cardPanel, HAND_HISTORY_PANEL_CARD);
            }
        });
        button.addChangeListener(new ToggleButtonColorListener());
        // Client properties read by look and feels that support them, such as macOS Aqua, to draw
        // the two buttons as one segmented control.
        button.putClientProperty("JButton.buttonType", "segmentedTextured");
        button.putClientProperty("JButton.segmentPosition", "last");
        button.putClientProperty("JComponent.sizeVariant", "small");
        WindowHelper.setButtonMargins(button);
        button.setFocusable(false);
        return button;
    }

    private JToggleButton createReplayerViewButton() {
        JToggleButton button = new JToggleButton(new AbstractAction(Translations.get("handreplayer.view.replayer")) {
            @Override public void actionPerformed(ActionEvent e) {
                // Going back re-enables the controls the text view disabled, but playback does not
                // restart.
                playAction.setEnabled(true);
                stageSlider.setEnabled(true);
                ((CardLayout) cardPanel.getLayout()).show(cardPanel, REPLAYER_PANEL_CARD);
            }
        });
        button.addChangeListener(new ToggleButtonColorListener());
        button.putClientProperty("JButton.buttonType", "segmentedTextured");
        button.putClientProperty("JButton.segmentPosition", "first");
        button.putClientProperty("JComponent.sizeVariant", "small");
        WindowHelper.setButtonMargins(button);
        button.setFocusable(false);
        button.setSelected(true);
        return button;
    }

    public void showHandHistoryView() {
        // doClick runs the same action as a user click, so the stop and disable steps of that
        // action also apply here.
        handHistoryViewButton.doClick();
    }

    public void showHandAnalysis() {
        handHistoryPanel.showHandAIAnalysis();
    }

    public void showHandAnalysisWhenHandIsSet() {
        handHistoryPanel.showHandAIAnalysisWhenHandIsSet();
    }


    public void showReplayerView() {
        replayerViewButton.doClick();
    }

    private JSlider createStageSlider() {
        // The maximum is set later to the number of actions, so with N actions the stages run from
        // 0 to N in steps of one tick.
        JSlider slider = new JSlider(0, 0);
        slider.setPreferredSize(new Dimension(400, 20));
        slider.setMinimumSize(new Dimension(50, 20));
        slider.setPaintTicks(true);
        slider.setMinorTickSpacing(1);
        slider.setSnapToTicks(false);
        slider.setFocusable(false);

        // Slider to model: every value change, whether from the user, updateStages or a seek
        // method, sets the model stage and repaints the table.
        slider.addChangeListener(e -> {
            int newStage = slider.getValue();
            replayerPanel.getModel().setStage(newStage);
            replayerPanel.repaint();
        });

        // Model to slider: only the "stage" property is followed, and each stage change also
        // starts a new odds calculation through refreshOdds.
        replayerPanel.getModel().addStageListener(event -> {
            if (event.getPropertyName().equals("stage")) {
                slider.setValue((Integer) event.getNewValue());
                refreshOdds();
            }
        });
        slider.putClientProperty("JComponent.sizeVariant", "small");
        return slider;
    }

    private void refreshOdds() {
        // The box visibility follows the preference, but the odds are calculated whether or not
        // the box is shown.
        oddsPanel.setVisible(Preferences.getBoolean(UserDefaults.SHOW_HAND_REPLAYER_ODDS));
        updatePotOdds();
    }

    /**
     * A two-element result is shown as high and low values for split games; otherwise only the
     * first element is used, for example "HI:60% (1.5:1),LO:40% (0.7:1)" against "60% (1.5:1)".
     */
    private String formatOdds(Double[] equity) {
        String hi = formatProbability(equity[0]);
        String msg;
        if (equity.length == 2) {
            String lo = formatProbability(equity[1]);
            msg = "HI:" + hi + ",LO:" + lo;
        } else {
            msg = hi;
        }
        return msg;
    }

    private String formatProbability(double probability) {
        // Converts a win probability p into p/(1-p); for example 0.75 gives 3 and 0.25 gives
        // 0.333. A p of 1 divides by zero, giving positive infinity in double arithmetic.
        double odds = probability / (1d - probability);
        // The percent format receives the value already multiplied by 100, so 0.75 is passed as
        // 75.
        String probString = NumberFormats.getIntegerPercentFormat(true).format(probability * 100d);
        String oddsString = NumberFormats.getNumberFormat(1).format(odds);
        return MessageFormat.format("{0} ({1}:1)", probString, oddsString);
    }

    private void updateStages(HandReplayerModel model) {
        // With N actions the slider runs from 0 to N; the value set next fires the slider
        // listener, which moves the model to that stage.
        stageSlider.setMaximum(model.getActions().size());
        if (model.isShowAtHandStart()) {
            stageSlider.setValue(0);
        }
        else {
            stageSlider.setValue(stageSlider.getMaximum());
        }
        // setLabelTable takes a raw Dictionary, so the typed table is kept in a raw variable here.
        Hashtable labelTable = createStageLabels(model);
        stageSlider.setLabelTable(labelTable);
        stageSlider.setPaintLabels(true);
        replayerPanel.repaint();
    }

    /**
     * Puts a letter at the first stage of each street that was reached, with findStageIndex
     * returning -1 for a street that was not. A turn at the same index as the flop, or a river at
     * the same index as the turn, gets no label of its own.
     */
    private Hashtable<Integer, JLabel> createStageLabels(HandReplayerModel model) {
        Hashtable<Integer, JLabel> labelTable = new Hashtable<>();
        int flopStage = model.findStageIndex(Street.FLOP);
        int turnStage = model.findStageIndex(Street.TURN);
        int riverStage = model.findStageIndex(Street.RIVER);
        if (flopStage != -1) {
            JLabel label = new JLabel("F");
            label.setToolTipText("Flop");
            labelTable.put(flopStage, label);
        }
        if (turnStage != -1 && turnStage != flopStage) {
            labelTable.put(turnStage, new JLabel("T"));
        }
        if (riverStage != -1 && riverStage != turnStage) {
            labelTable.put(riverStage, new JLabel("R"));
        }
        // If no street was reached, a blank label at 0 is added so the table is never empty.
        if (labelTable.size() <= 0) {
            labelTable.put(0, new JLabel(" "));
        }
        return labelTable;
    }

    /**
     * Follows the same rules as createStageLabels, but also adds PREFLOP at 0 and keys the entries
     * by Street in a TreeMap ordered by Street's natural ordering; the seek methods walk the
     * entries in that order.
     */
    private TreeMap<Street, Integer> getStageIndices(HandReplayerModel model) {
        TreeMap<Street, Integer> indexMap = Maps.newTreeMap();
        int flopStage = model.findStageIndex(Street.FLOP);
        int turnStage = model.findStageIndex(Street.TURN);
        int riverStage = model.findStageIndex(Street.RIVER);
        indexMap.put(Street.PREFLOP, 0);
        if (flopStage != -1) {
            indexMap.put(Street.FLOP, flopStage);
        }
        if (turnStage != -1 && turnStage != flopStage) {
            indexMap.put(Street.TURN, turnStage);
        }
        if (riverStage != -1 && riverStage != turnStage) {
            indexMap.put(Street.RIVER, riverStage);
        }
        return indexMap;
    }

    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public JPanel getCardPanel() {
        return cardPanel;
    }

    /**
     * Updates the model, stores the preference, then rebuilds the stages, which moves the slider
     * to 0 or to the end under the new setting.
     */
    public void setShowAtHandStart(boolean showAtHandStart) {
        replayerPanel.getModel().setShowAtHandStart(showAtHandStart);
        Preferences.setBoolean(UserDefaults.SHOW_HAND_REPLAYER_AT_HAND_START, showAtHandStart);
        updateStages(replayerPanel.getModel());
    }

    /**
     * Only the stored preference changes here; the repaint lets the table draw again with the new
     * setting.
     */
    public void setAnonymiseNames(boolean value) {
        Preferences.setBoolean(UserDefaults.ANONYMISE_NAMES_IN_REPLAYER, value);
        replayerPanel.repaint();
    }

    public void setUseBigBlinds(boolean value) {
        Preferences.setBoolean(UserDefaults.USE_BIG_BLINDS_IN_REPLAYER, value);
        replayerPanel.repaint();
    }

    /**
     * Only the preference is stored; no repaint follows.
     */
    public void setShowCardsAlways(boolean value) {
        Preferences.setBoolean(UserDefaults.SHOW_CARDS_ALWAYS_IN_REPLAYER, value);
    }

    /**
     * Parsing runs at once on the calling thread; a null result shows an error dialog and returns
     * false. True is returned as soon as the worker is queued, before the model holds the new
     * hand.
     */
    public boolean loadHand(String filename, String handHistory) {
        Objects.requireNonNull(filename);
        final Hand parsedHand = HandLoader2.loadHand(filename, handHistory);
        if (parsedHand == null) {
            JOptionPane.showMessageDialog(getCardPanel(), Translations.get("replayer.emptyhanderror"), "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The background step only hands back the already parsed hand, and done() applies it on
        // the EDT.
        new SwingWorker<Hand, Object>() {
            protected Hand getHand() {
                return parsedHand;
            }

            @Override
            protected void done() {
                try {
                    Hand parsedHand = get();
                    // Playback is stopped before the new hand is loaded, so the timer does not
                    // step the model while it changes.
                    playbackController.stop();
                    playAction.stopPlayback();
                    if (replayerPanel.getModel() == null) {
                        Thread.sleep(1200);
                    }
                    HandReplayerModel model = replayerPanel.getModel();
                    model.loadHand(parsedHand);
                    // The model moves to the end first; updateStages then moves the slider to 0 or
                    // to its maximum, depending on the hand-start setting.
                    model.goToEnd();
                    updateStages(model);
                    model.setHudEnabled(Preferences.getBoolean(UserDefaults.SHOW_HAND_REPLAYER_HUD));
                    handHistoryPanel.setText(filename, parsedHand);

                    // The title is built after loading, since it reads the model's speed factor
                    // and step size.
                    titleLabel.setText(createHandTitle(parsedHand));
                    refreshOdds();
                } catch (InterruptedException | ExecutionException ex) {
                    Log.error("Hand history window controller error", ex);
                }
            }

            @Override
            protected Hand doInBackground() {
                return getHand();
            }
        }.execute();
        return true;
    }

    @UiComponentMarker
    private String createHandTitle(Hand parsedHand) {
        TableDeclaration tableDeclaration = parsedHand.getTableDeclaration();
        final String tableName;
        if (parsedHand.isTournament()) {
            // For tournaments, only the part of the table name after the first "-" is shown; a name
            // without a "-" is shown whole.
            String[] tableNameParts = parsedHand.getTableName().split("-");
            tableName = "Tournament " + parsedHand.getTournament().getTournamentNumber() + " Table " + (tableNameParts.length > 1 ? tableNameParts[1] : parsedHand.getTableName());
        }
        else {
            tableName = "Table " + parsedHand.getTableName();
        }

        HandReplayerModel model = getReplayState();

        final TableDeclaration tableDecl = parsedHand.getTableDeclaration();
        GameType type = tableDecl.getGameType();
        final NumberFormat format;
        // Tournament stakes use the integer dash format, and cash game stakes use the currency
        // format.
        if (parsedHand.isTournament()) {
            format = NumberFormats.getIntegerDashFormat();
        }
        else {
            format = NumberFormats.getSymbolCurrencyFormat(false);
        }
        String formatted;
        // Limit hold'em shows the small and big bets, and other games show the blinds; the amounts
        // are divided by 100, so stored values of 25 and 50 are formatted as 0.25 and 0.5.
        if (type == GameType.LIMIT_TEXAS_HOLDEM) {
            formatted = format.format(tableDecl.getSmallBet() / 100f) + "/" + format.format(tableDecl.getBigBet() / 100f);
        }
        else {
            formatted = format.format(tableDecl.getSmallBlind() / 100f) + "/" + format.format(tableDecl.getBigBlind() / 100f);
        }

        // The bracketed part shows the model's speed factor and step size, for example "(2/1)".
        String modifier = "(" + NumberFormats.getIntegerDashFormat().format(model.getSpeedFactor())
                + "/" + NumberFormats.getIntegerDashFormat().format(model.getStepSize()) + ")";
        return tableName + ": " + tableDeclaration.getGameType()
                + " " + formatted
                + " - Hand #" + parsedHand.getHandNumber() + " "
                + modifier;
    }

    public void previousStage() {
        // Nothing happens at stage 0; otherwise the slider moves back one stage, and its listener
        // updates the model.
        int value = stageSlider.getValue();
        if (value > 0) {
            stageSlider.setValue(value - 1);
        }
    }

    public void nextStage() {
        int value = stageSlider.getValue();
        if (value < stageSlider.getMaximum()) {
            stageSlider.setValue(value + 1);
        }
    }

    /**
     * Jumps to the first entry whose index is strictly greater than the current stage, or to the
     * end when none is. With PREFLOP 0, FLOP 5 and TURN 9: from stage 5 it goes to 9, and from 9
     * it goes to the maximum.
     */
    public void seekNextStreet() {
        int stage = stageSlider.getValue();
        for (Map.Entry<Street, Integer> entry : getStageIndices(replayerPanel.getModel()).entrySet()) {
            if (entry.getValue() > stage) {
                int value = entry.getValue();
                stageSlider.setValue(value);
                return;
            }
        }
        stageSlider.setValue(stageSlider.getMaximum());
    }

    /**
     * Nothing happens for a street that has no entry, that is, one not reached or sharing its
     * index with the street before it.
     */
    public void seekStreet(Street street) {
        TreeMap<Street, Integer> indices = getStageIndices(replayerPanel.getModel());
        if (indices.containsKey(street)) {
            stageSlider.setValue(indices.get(street));
        }
    }

    /**
     * Keeps the last index strictly below the current stage, starting from 0. With PREFLOP 0, FLOP
     * 5 and TURN 9: from 9 it goes to 5, from 5 to 0, and from 0 it stays at 0. This relies on the
     * entries coming in ascending index order.
     */
    public void seekPreviousStreet() {
        int nextStage = 0;
        int stage = stageSlider.getValue();
        for (Map.Entry<Street, Integer> entry : getStageIndices(replayerPanel.getModel()).entrySet()) {
            if (entry.getValue() < stage) {
                nextStage = entry.getValue();
            }
        }
        stageSlider.setValue(nextStage);
    }

    /**
     * The model is updated at once and the preference is stored for the next load.
     */
    public void setShowHud(boolean set) {
        replayerPanel.getModel().setHudEnabled(set);
        Preferences.setBoolean(UserDefaults.SHOW_HAND_REPLAYER_HUD, set);
    }

    /**
     * The preference is stored first because refreshOdds reads it to decide whether the odds box
     * is visible.
     */
    public void setShowOdds(boolean set) {
        Preferences.setBoolean(UserDefaults.SHOW_HAND_REPLAYER_ODDS, set);
        refreshOdds();
    }

    private void updatePotOdds() {
        // The request number is captured on the EDT before the worker starts; see oddsRequest.
        final int request = ++oddsRequest;
        new SwingWorker<Double[], Void>() {
            // Runs on the background thread and reads the model's hand and stage as they are when
            // it runs.
            protected Double[] calculate() {
                HandReplayerModel model = replayerPanel.getModel();
                ReplayerHandModel handData = model.getHandData();
                GameType game = handData.getHand().getGameType();
                PotOddsCalculator calculator = createPotOddsCalculator(game);
                return calculatePotOdds(calculator, handData, model.getStage());
            }

            @Override
            protected void done() {
                try {
                    Double[] equity = get();
                    // Only the latest request writes the label; a failed calculation is logged and
                    // leaves the label as it was.
                    if (request == oddsRequest) {
                        oddsLabel.setText(formatOdds(equity));
                    }
                } catch (InterruptedException | ExecutionException ex) {
                    Log.error("Hand history window controller pot odds calculation error", ex);
                }
            }

            @Override
            protected Double[] doInBackground() {
                return calculate();
            }
        }.execute();
    }

    @UiComponentMarker
    private PotOddsCalculator createPotOddsCalculator(GameType game) {
        if (potOddsCalculatorFactory == null) {
            potOddsCalculatorFactory = new PotOddsCalculatorFactory();
        }
        return potOddsCalculatorFactory.getPotOddsCalculator(game);
    }

    /**
     * Creates a PotOddsProvider on first use and passes the calculator, hand data and stage to its
     * calculateEquity.
     */
    public Double[] calculatePotOdds(PotOddsCalculator calculator, ReplayerHandModel handData, int stage) {
        if (oddsCalculator == null) {
            oddsCalculator = new PotOddsProvider();
        }
        return oddsCalculator.calculateEquity( calculator, handData, stage);
    }

    public HandReplayerModel getReplayState() {
        return replayerPanel.getModel();
    }

    public void play() {
        // Toggles playback, so calling play while a hand is playing pauses it.
        playAction.togglePlayback();
    }

    public void pause() {
        playAction.stopPlayback();
    }

    public void onNavigation(NavigationEvent event) {
        // The listener is told first, and playback stops afterwards.
        navigationListener.navigationPerformed(event);
        playAction.stopPlayback();
    }

    public HandReplayerPanel getReplayerPanel() {
        return replayerPanel;
    }

    public void setTableSettings(ToggleIconButton settings) {
        replayerPanel.addControls(settings);
    }

    public void setOverlayComponent(CheckBoxGroupPanel overlay) {
        replayerPanel.setOverlayComponent(overlay);
    }

    /**
     * Each checkbox action reads the new state from the event source, which is always the
     * JCheckBox built by createCheckBox, and passes it to the matching setter.
     */
    private class HudAction extends AbstractAction {
        public HudAction() {
            super(Translations.get("handreplayer.hudbutton.text"));
            putValue(SHORT_DESCRIPTION, Translations.get("handreplayer.hudbutton.tooltip"));
            putValue(MNEMONIC_KEY, KeyEvent.VK_H);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JCheckBox checkBox = (JCheckBox) e.getSource();
            setShowHud(checkBox.isSelected());
        }
    }

    private class OddsAction extends AbstractAction {
        public OddsAction() {
            super(Translations.get("handreplayer.oddsbutton.text"));
            putValue(SHORT_DESCRIPTION, Translations.get("handreplayer.oddsbutton.tooltip"));
            putValue(MNEMONIC_KEY, KeyEvent.VK_O);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JCheckBox checkBox = (JCheckBox) e.getSource();
            setShowOdds(checkBox.isSelected());
        }
    }

    private class StartWithResultAction extends AbstractAction {
        public StartWithResultAction() {
            super(Translations.get("handreplayer.startwithresultbutton.text"));
            putValue(SHORT_DESCRIPTION, Translations.get("handreplayer.startwithresult.tooltip"));
            putValue(MNEMONIC_KEY, KeyEvent.VK_S);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JCheckBox checkBox = (JCheckBox) e.getSource();
            // Inverted like the starting state: checked means the hand opens at its result.
            setShowAtHandStart(!checkBox.isSelected());
        }
    }

    private class AnonymiseAction extends AbstractAction {
        public AnonymiseAction() {
            super(Translations.get("handreplayer.anonymisebutton.text"));
            putValue(SHORT_DESCRIPTION, Translations.get("handreplayer.anonymisebutton.tooltip"));
            putValue(MNEMONIC_KEY, KeyEvent.VK_A);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JCheckBox checkBox = (JCheckBox) e.getSource();
            setAnonymiseNames(checkBox.isSelected());
        }
    }

    private class BigBlindsAction extends AbstractAction {
        public BigBlindsAction() {
            super(Translations.get("handreplayer.usebigblinds.text"));
            putValue(SHORT_DESCRIPTION, Translations.get("handreplayer.usebigblinds.tooltip"));
            putValue(MNEMONIC_KEY, KeyEvent.VK_B);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JCheckBox checkBox = (JCheckBox) e.getSource();
            setUseBigBlinds(checkBox.isSelected());
        }
    }

    private class ShowCardsAction extends AbstractAction {
        public ShowCardsAction() {
            super(Translations.get("handreplayer.showcardsalways.text"));
            putValue(SHORT_DESCRIPTION, Translations.get("handreplayer.showcardsalways.tooltip"));
            putValue(MNEMONIC_KEY, KeyEvent.VK_C);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JCheckBox checkBox = (JCheckBox) e.getSource();
            setShowCardsAlways(checkBox.isSelected());
        }
    }
}
