/*
 * Builds and drives a Swing hand-replay view in which a card-layout panel switches between an
 * animated table view and a text view of the hand history. The table view has a control bar below
 * it with option checkboxes and a yellow winning-odds box. The toolbar offers previous, play and
 * next buttons, a stage slider and a two-button view toggle. The slider and the replayer model's
 * "stage" property follow each other: moving the slider sets the stage, and a stage change moves
 * the slider and recomputes the odds. loadHand parses a file, picks one hand and passes it to the
 * model, slider, text panel and header on the event thread, while odds are computed on a
 * SwingWorker background thread. The constructor is meant to run on the event dispatch thread, and
 * createToolBar must run before showTextView or showReplayer because those click buttons it
 * creates.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.formatting.HandAnonymizer;
import com.ixmemex.evlador.gui.EdtChecker;
import com.ixmemex.evlador.gui.HandHistoryTextPanel;
import com.ixmemex.evlador.gui.ImagePanel2;
import com.ixmemex.evlador.gui.NavigationEvent;
import com.ixmemex.evlador.gui.NavigationListener;
import com.ixmemex.evlador.gui.components.LazyMenu;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.tables.IconToggleButton;
import com.ixmemex.evlador.potoddscalculator.PotOddsCalculator;
import com.ixmemex.evlador.potoddscalculator.PotOddsCalculatorFactory;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.Maps;
import com.evlador.gui.toolbar.GradientToolBar;
import com.evlador.gui.toolbar.SegmentedButtonGroup;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Street;
import com.evlador.parser.model.TableDeclaration;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.List;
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
import javax.swing.SwingWorker;

import org.jdesktop.swingx.JXPanel;
import org.jetbrains.annotations.NotNull;

public class HandReplayerPanel {

    /**
     * Keys under which the two views are added to the CardLayout of cardPanel; the view-toggle
     * actions show a view by the same key.
     */
    public static final String REPLAYER_PANEL = "Replayer Panel";
    public static final String HAND_HISTORY_PANEL = "Hand History Panel";
    /**
     * Default listener that drops every event, so onNavigation can forward events before
     * setListener has been called.
     */
    private static final NavigationListener NO_OP_LISTENER = event -> {};

    /**
     * Table view; its getState() model is shared with the slider, the text panel, the odds worker
     * and the header.
     */
    private final ReplayerPanel replayerView;
    private final PlaybackTimer controller;
    private final JSlider slider;
    private final ImagePanel2 cardPanel;
    private final HandHistoryTextPanel handHistoryPanel;

    /**
     * Field initializers run before the constructor body, so these actions already exist when
     * createToolBar and the view-toggle actions use them.
     */
    private final PreviousHandAction previousAction = new PreviousHandAction(this);
    private final NextHandAction forwardAction = new NextHandAction(this);
    private final PlayPauseAction playAction = new PlayPauseAction(this);
    /**
     * headerLabel and oddsLabel must stay declared above oddsBox: initializers run in textual
     * order, and createOddsBox adds oddsLabel to its box, so moving them below would add null.
     */
    private final JLabel headerLabel = createHeaderLabel();
    private final JLabel oddsLabel = createOddsLabel();

    private final JComponent oddsBox = createOddsBox();
    private NavigationListener listener = NO_OP_LISTENER;
    /**
     * Both stay null until createToolBar runs.
     */
    private JToggleButton replayerButton;
    private JToggleButton textButton;
    /**
     * Created lazily on first use; computeOdds is reached from a SwingWorker background thread.
     */
    private PotOddsCalculatorFactory calculatorFactory;
    private EquityCalculator potOddsService;

    public HandReplayerPanel() {
        // Checked before any component is created.
        EdtChecker.checkEventDispatchThread();
        cardPanel = new ImagePanel2(new CardLayout());
        replayerView = new ReplayerPanel();
        JXPanel replayerPanel = createMainPanel();
        replayerPanel.add(replayerView, BorderLayout.CENTER);
        replayerPanel.add(createControlBar(replayerView.getState()), BorderLayout.SOUTH);
        // The text panel gets the same model object as the table view, so both show the same hand.
        handHistoryPanel = new HandHistoryTextPanel(replayerView.getState(), new HandAnonymizer());
        cardPanel.add(replayerPanel, REPLAYER_PANEL);
        cardPanel.add(handHistoryPanel, HAND_HISTORY_PANEL);
        // The slider is created last because createSlider registers a listener on replayerView's
        // model, so replayerView must already exist.
        controller = new PlaybackTimer(this, replayerView);
        slider = createSlider();
    }

    private JLabel createHeaderLabel() {
        JLabel headerLabel = new JLabel(" ");
        headerLabel.setHorizontalAlignment(JLabel.LEFT);
        headerLabel.setBorder(BorderFactory.createEmptyBorder(2, 8, 1, 5));
        headerLabel.setForeground(Color.WHITE);
        return headerLabel;
    }

    private JXPanel createMainPanel() {
        JXPanel mainPanel = new JXPanel(new BorderLayout());
        mainPanel.setBackground(Color.BLACK);
        return mainPanel;
    }

    /**
     * Lays out left to right: the header and options column, glue that pushes the rest to the
     * right edge, a spacer label and the odds box.
     */
    private JPanel createControlBar(Replayer replayer) {
        JPanel invisibleToolbar = new JPanel();
        invisibleToolbar.setBorder(BorderFactory.createEmptyBorder());
        invisibleToolbar.setLayout(new BoxLayout(invisibleToolbar, BoxLayout.LINE_AXIS));
        invisibleToolbar.setOpaque(false);

        invisibleToolbar.add(createStatusBar(replayer));
        invisibleToolbar.add(Box.createHorizontalGlue());

        // A blank label whose font height plus 16 px of vertical border adds to the height of the
        // row.
        invisibleToolbar.add(createSpacerLabel());
        invisibleToolbar.add(oddsBox);

        return invisibleToolbar;
    }

    private JComponent createStatusBar(Replayer replayer) {
        headerLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        JPanel optionsPanel = createOptionsPanel(replayer);
        optionsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        return BoxBuilder.createVertical().add(headerLabel).add(optionsPanel).getBox();
    }

    private Box createOddsBox() {
        JLabel labelWinningProbability = new JLabel(Messages2.getMessage("handreplayer.probabilityofwinning"));
        Box oddsBox = BoxBuilder.createVertical().add(labelWinningProbability).add(oddsLabel).getBox();

        oddsBox.setOpaque(true);
        // Fixed yellow background behind the black odds text.
        oddsBox.setBackground(new Color(0xffd300));
        oddsBox.setBorder(BorderFactory.createEmptyBorder(3, 15, 12, 10));

        labelWinningProbability.setForeground(Color.BLACK);
        labelWinningProbability.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_SMALLER_LABEL));

        return oddsBox;
    }

    private JLabel createSpacerLabel() {
        final JLabel spacerLabel = new JLabel(" ");
        spacerLabel.setFont(Fonts.getDefaultFont());
        spacerLabel.setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 0));
        return spacerLabel;
    }

    private JLabel createOddsLabel() {
        // Placeholder text that stays until the first odds computation finishes.
        JLabel oddsLabel = new JLabel("100% (0.0:0)");
        oddsLabel.setForeground(Color.BLACK);
        oddsLabel.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGER_LABEL));
        return oddsLabel;
    }

    public PlaybackTimer getController() {
        return controller;
    }

    /**
     * Each checkbox starts from its stored preference, except the start-with-result box, which
     * starts as the inverse of the model's show-at-hand-start flag; StartWithResultAction inverts
     * it back when it is clicked.
     */
    private JPanel createOptionsPanel(Replayer replayer) {
        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.LINE_AXIS));
        optionsPanel.setOpaque(false);

        final JCheckBox anonymiseCheckBox = createOptionCheckBox(new AnonymiseAction(), Preferences.getBoolean(UserDefaults.ANONYMISE_NAMES_IN_REPLAYER));
        optionsPanel.add(anonymiseCheckBox);
        optionsPanel.add(Box.createRigidArea(new Dimension(8, 0)));

        final JCheckBox startWithResultCheckBox = createOptionCheckBox(new StartWithResultAction(), !replayer.isShowAtHandStart());
        optionsPanel.add(startWithResultCheckBox);
        optionsPanel.add(Box.createRigidArea(new Dimension(8, 0)));

        final JCheckBox showHudCheckBox = createOptionCheckBox(new HudAction(), Preferences.getBoolean(UserDefaults.SHOW_HAND_REPLAYER_HUD));
        optionsPanel.add(showHudCheckBox);
        optionsPanel.add(Box.createRigidArea(new Dimension(8, 0)));

        final JCheckBox showOddsCheckBox = createOptionCheckBox(new OddsAction(), Preferences.getBoolean(UserDefaults.SHOW_HAND_REPLAYER_ODDS));
        optionsPanel.add(showOddsCheckBox);
        optionsPanel.add(Box.createRigidArea(new Dimension(8, 0)));

        final JCheckBox useBigBlindsCheckBox = createOptionCheckBox(new BigBlindsAction(), Preferences.getBoolean(UserDefaults.USE_BIG_BLINDS_IN_REPLAYER));
        optionsPanel.add(useBigBlindsCheckBox);
        optionsPanel.add(Box.createRigidArea(new Dimension(5, 0)));

        final JCheckBox showCardsAlwaysCheckBox = createOptionCheckBox(new ShowCardsAction(), Preferences.getBoolean(UserDefaults.SHOW_CARDS_ALWAYS_IN_REPLAYER));
        optionsPanel.add(showCardsAlwaysCheckBox);
        optionsPanel.add(Box.createRigidArea(new Dimension(5, 0)));

        optionsPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));

        return optionsPanel;
    }

    /**
     * The checkbox takes its text, tooltip and mnemonic from the action; it is not focusable, so
     * clicking it leaves keyboard focus where it was.
     */
    private JCheckBox createOptionCheckBox(Action action, boolean isSelected) {
        JCheckBox optionCheckBox = new JCheckBox(action);
        optionCheckBox.setForeground(new Color(0xcccccc));
        optionCheckBox.setFocusable(false);
        optionCheckBox.setOpaque(false);
        optionCheckBox.setSelected(isSelected);
        return optionCheckBox;
    }

    /**
     * The slider is placed in this toolbar, and the view buttons are stored in the fields that
     * showTextView and showReplayer click.
     */
    public GradientToolBar createToolBar() {
        Color topColour = new Color(145, 145, 145);
        Color bottomColour = new Color(190, 190, 190);
        GradientToolBar toolBar = new GradientToolBar(topColour, bottomColour);

        JButton backButtonFake = createPreviousButton(previousAction);
        JToggleButton playButtonFake = createPlayButton(playAction);
        JButton forwardButtonFake = createForwardButton(forwardAction);
        Box playButton = BoxBuilder.createHorizontal().add(backButtonFake).add(playButtonFake).add(forwardButtonFake).getBox();
        toolBar.setLeftComponent(playButton);

        toolBar.setCenterComponent(slider);

        replayerButton = createReplayerViewButton();
        textButton = createTextViewButton();
        // The ButtonGroup lets only one of the two view buttons be selected at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(replayerButton);
        buttonGroup.add(textButton);
        SegmentedButtonGroup toggleButtonGroup = new SegmentedButtonGroup(Messages2.getMessage("handreplayer.view"), replayerButton, textButton);
        toolBar.setRightComponent(toggleButtonGroup.getComponent());

        return toolBar;
    }

    /**
     * The selected icon is the pause image, so the toggle shows pause while it is selected.
     */
    private JToggleButton createPlayButton(PlayPauseAction playAction) {
        Icon playIcon = Images.loadIcon("play_48.png");
        Icon playPressedIcon = Images.loadIcon("play_pressed_48.png");

        JToggleButton playButton = EdtChecker.createIconToggleButton(playAction, playIcon, playPressedIcon);
        playButton.setRolloverIcon(playPressedIcon);
        playButton.setSelectedIcon(Images.loadIcon("pause_48.png"));
        playButton.setRolloverSelectedIcon(Images.loadIcon("pause_pressed_48.png"));
        return playButton;
    }

    private JButton createPreviousButton(PreviousHandAction backAction) {
        Icon backIcon = Images.loadIcon("previous_32.png");
        Icon backPressedIcon = Images.loadIcon("previous_pressed_32.png");

        JButton backButton = EdtChecker.createIconButton(backAction, backIcon, backPressedIcon);
        backButton.setRolloverIcon(backPressedIcon);
        return backButton;
    }

    private JButton createForwardButton(NextHandAction forwardAction) {
        Icon forwardIcon = Images.loadIcon("forward_32.png");
        Icon forwardPressedIcon = Images.loadIcon("forward_pressed_32.png");

        JButton forwardButton = EdtChecker.createIconButton(forwardAction, forwardIcon, forwardPressedIcon);
        forwardButton.setRolloverIcon(forwardPressedIcon);
        return forwardButton;
    }

    private JToggleButton createTextViewButton() {
        // Stops the timer and resets the play action, then disables play and the slider while the
        // text card is shown, so the slider cannot step stages behind the text view.
        AbstractAction action = new AbstractAction(Messages2.getMessage("handreplayer.view.text")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.stop();
                playAction.stop2();
                playAction.setEnabled(false);
                slider.setEnabled(false);
                // The cast holds because the constructor gives cardPanel a CardLayout.
                CardLayout cl = (CardLayout) cardPanel.getLayout();
                cl.show(cardPanel, HAND_HISTORY_PANEL);
            }
        };
        final JToggleButton textButton = new JToggleButton(action);
        textButton.addChangeListener(new ToggleForegroundListener());
        textButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        textButton.putClientProperty("JButton.segmentPosition", "last");
        textButton.putClientProperty("JComponent.sizeVariant", "small");
        EdtChecker.applyButtonMargins(textButton);
        textButton.setFocusable(false);
        return textButton;
    }

    private JToggleButton createReplayerViewButton() {
        // Re-enables play and the slider but does not restart playback.
        AbstractAction action = new AbstractAction(Messages2.getMessage("handreplayer.view.replayer")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                playAction.setEnabled(true);
                slider.setEnabled(true);
                CardLayout cl = (CardLayout) cardPanel.getLayout();
                cl.show(cardPanel, REPLAYER_PANEL);
            }
        };
        JToggleButton replayerButton = new JToggleButton(action);
        replayerButton.addChangeListener(new ToggleForegroundListener());
        replayerButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        replayerButton.putClientProperty("JButton.segmentPosition", "first");
        replayerButton.putClientProperty("JComponent.sizeVariant", "small");
        EdtChecker.applyButtonMargins(replayerButton);
        replayerButton.setFocusable(false);
        // Starts selected because CardLayout shows the first card added, and the constructor adds
        // the replayer card first.
        replayerButton.setSelected(true);
        return replayerButton;
    }

    /**
     * doClick selects the button and runs its action as a real click would, so the group selection
     * and the shown card stay consistent; textButton is null until createToolBar has run.
     */
    public void showTextView() {
        textButton.doClick();
    }

    public void showHandAnalysis() {
        handHistoryPanel.showHandAIAnalysis();
    }

    public void showReplayer() {
        replayerButton.doClick();
    }

    /**
     * The range is 0..0 until updateSlider sets the maximum for a loaded hand.
     */
    private JSlider createSlider() {
        final JSlider slider = new JSlider(0, 0);
        slider.setPreferredSize(new Dimension(400, 20));
        slider.setMinimumSize(new Dimension(50, 20));
        slider.setPaintTicks(true);
        slider.setMinorTickSpacing(1);
        slider.setSnapToTicks(false);
        slider.setFocusable(false);
        // Slider to model: each value change sets the model's stage and repaints the table.
        slider.addChangeListener(e -> {
            int newStage = slider.getValue(); // queries slider's model
            replayerView.getState().setStage(newStage);
            replayerView.repaint();
        });

        // Model to slider: a "stage" change moves the slider and refreshes the odds. Setting a
        // JSlider to its current value fires no change event, so these two listeners do not loop.
        replayerView.getState().addListener((PropertyChangeListener) evt -> {
            if (evt.getPropertyName().equals("stage")) {
                slider.setValue((Integer) evt.getNewValue());
                refreshOddsVisibility();
            }
        });
        slider.putClientProperty("JComponent.sizeVariant", "small");
        return slider;
    }

    /**
     * Shows or hides the odds box from the stored preference, and always starts a new odds
     * computation, even while the box is hidden.
     */
    private void refreshOddsVisibility() {
        final boolean itemSelected = Preferences.getBoolean(UserDefaults.SHOW_HAND_REPLAYER_ODDS);
        oddsBox.setVisible(itemSelected);
        refreshOdds();
    }

    /**
     * One entry gives one formatted pair; exactly two give "HI:<first>,LO:<second>"; only the
     * first entry is used for any other length, and an empty array throws.
     */
    private String formatOdds(Double[] odds) {
        String result = formatOddsPair(odds[0]);
        if (odds.length == 2) {
            result = "HI:" + result + ",LO:" + formatOddsPair(odds[1]);
        }
        return result;
    }

    /**
     * The odds ratio is p/(1-p): p=0.75 gives 0.75/0.25 = 3, and p=0.2 gives 0.25. The percent
     * format gets p*100 and the ratio gets the one-decimal format, so the output looks like
     * "<percent> (3.0:1)".
     */
    private String formatOddsPair(double pWin) {
        final double ratio = pWin / (1.0 - pWin);
        final String format = NumberFormats.optionalPercentFormat(true).format(pWin * 100);
        final String handOdds = NumberFormats.fixedDecimalFormat(1).format(ratio);

        return MessageFormat.format("{0} ({1}:1)", format, handOdds);
    }

    /**
     * There is one slider step per action, so stages run from 0 to n. Setting the value fires the
     * slider listener, which moves the model to stage 0 or stage n according to its
     * show-at-hand-start flag.
     */
    private void updateSlider(Replayer replayer) {
        slider.setMaximum(replayer.getActions().size());
        if (replayer.isShowAtHandStart()) {
            slider.setValue(0);
        } else {
            slider.setValue(slider.getMaximum());
        }

        // The label table is built freshly for each hand so that street letters match the current
        // action indices.
        Hashtable streetLabels = createStreetLabels(replayer);
        slider.setLabelTable(streetLabels);
        slider.setPaintLabels(true);
        replayerView.repaint();
    }

    /**
     * indexOfStreet returns -1 for a street the hand does not reach. The turn is skipped when it
     * shares the flop's index, and the river when it shares the turn's index, so one key never
     * gets two letters. If no street is found, a blank label at stage 0 is used so the table is
     * not empty.
     */
    private Hashtable<Integer, JLabel> createStreetLabels(Replayer replayer) {
        Hashtable<Integer, JLabel> streetLabels = new Hashtable<>();
        final int flopIndex = replayer.indexOfStreet(Street.FLOP);
        final int turnIndex = replayer.indexOfStreet(Street.TURN);
        final int riverIndex = replayer.indexOfStreet(Street.RIVER);

        if (flopIndex != -1) {
            JLabel flopLabel = new JLabel("F");
            flopLabel.setToolTipText("Flop");
            streetLabels.put(flopIndex, flopLabel);
        }

        if (turnIndex != -1 && turnIndex != flopIndex) {
            streetLabels.put(turnIndex, new JLabel("T"));
        }

        if (riverIndex != -1 && riverIndex != turnIndex) {
            streetLabels.put(riverIndex, new JLabel("R"));
        }

        if (streetLabels.isEmpty()) {
            streetLabels.put(0, new JLabel(" "));
        }
        return streetLabels;
    }

    /**
     * Uses the same rules as the labels and always adds PREFLOP at 0. TreeMap orders enum keys by
     * declaration order, and the jump methods iterate it in that order: flop 4, turn 7 and river 9
     * give {PREFLOP=0, FLOP=4, TURN=7, RIVER=9}.
     */
    private TreeMap<Street, Integer> streetPositions(Replayer replayer) {
        TreeMap<Street, Integer> streetMap = Maps.newTreeMap();
        final int flopIndex = replayer.indexOfStreet(Street.FLOP);
        final int turnIndex = replayer.indexOfStreet(Street.TURN);
        final int riverIndex = replayer.indexOfStreet(Street.RIVER);

        streetMap.put(Street.PREFLOP, 0);
        if (flopIndex != -1) {
            streetMap.put(Street.FLOP, flopIndex);
        }

        if (turnIndex != -1 && turnIndex != flopIndex) {
            streetMap.put(Street.TURN, turnIndex);
        }

        if (riverIndex != -1 && riverIndex != turnIndex) {
            streetMap.put(Street.RIVER, riverIndex);
        }

        return streetMap;
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    public JPanel getPanel() {
        return cardPanel;
    }

    /**
     * Updates the model and the stored preference first, so updateSlider then places the slider at
     * stage 0 or at the end.
     */
    public void setShowAtHandStart(boolean showAtStart) {
        replayerView.getState().setShowAtHandStart(showAtStart);
        Preferences.setBoolean(UserDefaults.SHOW_HAND_REPLAYER_AT_HAND_START, showAtStart);
        updateSlider(replayerView.getState());
    }

    /**
     * Only stores the preference and repaints the table; the stage and slider are unchanged.
     */
    public void setAnonymiseNames(boolean anonymiseNames) {
        Preferences.setBoolean(UserDefaults.ANONYMISE_NAMES_IN_REPLAYER, anonymiseNames);
        replayerView.repaint();
    }

    public void setUseBigBlinds(boolean showBigBlindsMode) {
        Preferences.setBoolean(UserDefaults.USE_BIG_BLINDS_IN_REPLAYER, showBigBlindsMode);
        replayerView.repaint();
    }

    /**
     * Stores the preference only, with no repaint.
     */
    public void setShowCardsAlways(boolean showCardsAlways) {
        Preferences.setBoolean(UserDefaults.SHOW_CARDS_ALWAYS_IN_REPLAYER, showCardsAlways);
    }

    /**
     * Returns false after showing an error dialog when no parser matches the file, parsing throws,
     * nothing is parsed or no board matches. Returns true as soon as display is queued, before the
     * hand appears on screen.
     */
    public boolean loadHand(String filePath, String boardFilter) {
        Objects.requireNonNull(filePath);
        Hand hand = null;
        FileDetector detector = FileDetector.findFileDetectorFor(filePath);
        if (detector != null) {
            try {
                List<Hand> parsedHands = detector.parse(filePath);
                if (parsedHands != null && !parsedHands.isEmpty()) {
                    // A single-hand file or a null filter takes the first hand. Otherwise the
                    // first hand whose board cards, joined by toString with no separator, equal
                    // the filter ignoring case is used: cards printing as "Ah", "Kd" and "2c" give
                    // "AhKd2c", which matches "ahkd2c".
                    if (parsedHands.size() == 1 || boardFilter == null) {
                        hand = parsedHands.get(0);
                    } else {

                        for (Hand parsedHand : parsedHands) {
                            final Card[] board = parsedHand.getBoard();
                            final StringBuilder builder = new StringBuilder();
                            for (Card card : board) {
                                builder.append(card.toString());
                            }
                            if (boardFilter.equalsIgnoreCase(builder.toString())) {
                                hand = parsedHand;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception is logged by message only; hand stays null, and the user then gets
                // the same error dialog as for an empty file.
                Log.error("Cannot parse hand in replayer: " + ex.getMessage());
            }
        } else {
            Log.error("Cannot find a parser for replayer hand.");
        }
        if (hand == null) {
            JOptionPane.showMessageDialog(getPanel(), Messages2.getMessage("replayer.emptyhanderror"), "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Effectively final copy that the anonymous worker can capture.
        final Hand finalHand = hand;
        // The background step only returns the hand, which is already parsed. The UI updates
        // happen in done(), which SwingWorker runs on the event dispatch thread.
        SwingWorker<Hand, Void> worker = new SwingWorker<Hand, Void>() {
            protected Hand compute() {
                return finalHand;
            }

            @Override
            protected void done() {
                try {
                    Hand hand = get();
                    // Playback is stopped before the hand is swapped, so the timer does not step
                    // the new hand.
                    controller.stop();
                    playAction.stop2();
                    if (replayerView.getState() == null) {
                        Thread.sleep(1200);
                    }

                    Replayer replayer = replayerView.getState();
                    // Order matters: goToEnd moves to the last stage, then updateSlider sets the
                    // slider maximum and value, and that change fires the slider listener, which
                    // sets the stage again. With show-at-hand-start on, the view therefore ends at
                    // stage 0.
                    replayer.setHand(hand);
                    replayer.goToEnd();
                    updateSlider(replayer);
                    replayer.setHudEnabled(Preferences.getBoolean(UserDefaults.SHOW_HAND_REPLAYER_HUD));

                    handHistoryPanel.setText(filePath, hand);

                    headerLabel.setText(describeHand(hand));
                    // Recomputes odds for the new hand at its current stage.
                    refreshOddsVisibility();
                } catch (InterruptedException ignored) {
                } catch (ExecutionException ex) {
                    Log.error("Error while setting hand history text", ex);
                }
            }

            @Override
            protected Hand doInBackground() {
                return compute();
            }
        };
        worker.execute();

        return true;
    }

    @NotNull
    private String describeHand(Hand hand) {
        // For a tournament table named "123-4" the split gives ["123","4"], so the heading reads
        // "Tournament <number> Table 4".
        TableDeclaration tableDeclaration = hand.getTableDeclaration();
        // For tournaments the table name is split on "-" and the second part is used; a
        // tournament table name without a "-" is shown whole.
        String heading;
        String blinds;
        if (hand.isTournament()) {
            String[] tableParts = hand.getTableName().split("-");
            heading = "Tournament " + hand.getTournament().getTournamentNumber() + " Table " + (tableParts.length > 1 ? tableParts[1] : hand.getTableName());
        } else {
            heading = "Table " + hand.getTableName();
        }
        final Replayer replayer = getReplayerModel();
        final TableDeclaration stakesDeclaration = hand.getTableDeclaration();

        // Limit hold'em shows small/big bet and every other game type shows small/big blind.
        // Amounts are divided by 100 before formatting, so stored values 50 and 100 are formatted
        // as 0.5 and 1.0. Tournaments use the integer format and cash games use the currency
        // format.
        GameType gameType = stakesDeclaration.getGameType();
        NumberFormat format;
        if (hand.isTournament()) {
            format = NumberFormats.dashIntegerFormat();
        } else {
            format = NumberFormats.currencyFormat(false);
        }
        if (gameType == GameType.LIMIT_TEXAS_HOLDEM) {
            blinds = format.format(stakesDeclaration.getSmallBet() / 100.0f) + "/" + format.format(stakesDeclaration.getBigBet() / 100.0f);
        } else {
            blinds = format.format(stakesDeclaration.getSmallBlind() / 100.0f) + "/" + format.format(stakesDeclaration.getBigBlind() / 100.0f);
        }

        // Appends the model's playback speed and HUD scale in parentheses after the hand number.
        final String scale = "(" + NumberFormats.dashIntegerFormat().format(replayer.getPlaybackSpeed()) + "/" + NumberFormats.dashIntegerFormat().format(replayer.getHudScale()) + ")";
        return heading + ": " + tableDeclaration.getGameType() + " " + blinds + " - Hand #" + hand.getHandNumber() + " " + scale;
    }

    /**
     * Stops at 0 and at the maximum; the slider listener carries each move to the model.
     */
    public void stepBack() {
        int currentStage = slider.getValue();
        if (currentStage > 0) {
            slider.setValue(currentStage - 1);
        }
    }

    public void stepForward() {
        int currentStage = slider.getValue();
        if (currentStage < slider.getMaximum()) {
            slider.setValue(currentStage + 1);
        }
    }

    /**
     * Moves to the first street start strictly after the current stage: with {0,4,7,9}, stage 5
     * goes to 7 and stage 9 goes to the slider maximum.
     */
    public void jumpToNextStreet() {
        int currentStage = slider.getValue();
        final TreeMap<Street, Integer> streets = streetPositions(replayerView.getState());

        for (Map.Entry<Street, Integer> entry : streets.entrySet()) {
            if (entry.getValue() > currentStage) {
                slider.setValue(entry.getValue());
                return;
            }
        }
        // no later street: go to the end of the hand
        slider.setValue(slider.getMaximum());
    }

    /**
     * A street the hand never reaches is not in the map, so nothing happens; PREFLOP is always
     * present and goes to 0.
     */
    public void jumpToStreet(Street street) {

        final TreeMap<Street, Integer> streets = streetPositions(replayerView.getState());
        if (streets.containsKey(street)) {
            slider.setValue(streets.get(street));
        }
    }

    /**
     * Keeps the last street start strictly below the current stage, which relies on ascending
     * iteration: with {0,4,7,9}, stage 7 goes to 4, stage 8 goes to 7 and stage 0 stays at 0.
     */
    public void jumpToPreviousStreet() {
        int currentStage = slider.getValue();
        int previousStreetStage = 0;
        final TreeMap<Street, Integer> streets = streetPositions(replayerView.getState());

        for (Map.Entry<Street, Integer> entry : streets.entrySet()) {
            if (entry.getValue() < currentStage) {
                previousStreetStage = entry.getValue();
            }
        }
        slider.setValue(previousStreetStage);
    }

    /**
     * Changes the model immediately and stores the value for the next loadHand.
     */
    public void setHudVisible(boolean hudVisible) {
        replayerView.getState().setHudEnabled(hudVisible);

        Preferences.setBoolean(UserDefaults.SHOW_HAND_REPLAYER_HUD, hudVisible);
    }

    /**
     * Stores the choice first because refreshOddsVisibility reads it back from Preferences.
     */
    public void setOddsVisible(boolean oddsVisible) {
        Preferences.setBoolean(UserDefaults.SHOW_HAND_REPLAYER_ODDS, oddsVisible);
        refreshOddsVisibility();
    }

    /**
     * Each call starts a new worker that reads the model's current stage on the background thread.
     * done() writes the label on the event thread, and on failure the label keeps its previous
     * text.
     */
    private void refreshOdds() {
        SwingWorker<Double[], Void> worker = new SwingWorker<Double[], Void>() {
            protected Double[] compute() {
                Replayer replayer = replayerView.getState();
                HandReplayModel handReplayModel = replayer.getState();
                // The calculator is chosen by the game type of the hand being replayed.
                final GameType gameType = handReplayModel.getHand2().getGameType();
                final PotOddsCalculator calculator = getOddsCalculator(gameType);
                return computeOdds(calculator, handReplayModel, replayer.getStage());
            }

            @Override
            protected void done() {
                try {
                    final Double[] odds = get();
                    oddsLabel.setText(formatOdds(odds));
                } catch (InterruptedException ignored) {
                } catch (ExecutionException ex) {
                    Log.error(ex);
                }
            }

            @Override
            protected Double[] doInBackground() {
                return compute();
            }
        };
        worker.execute();
    }

    @NotNull
    private PotOddsCalculator getOddsCalculator(GameType gameType) {
        if (calculatorFactory == null) calculatorFactory = new PotOddsCalculatorFactory();
        return calculatorFactory.getPotOddsCalculator(gameType);
    }

    /**
     * The EquityCalculator is created on the first call and reused afterwards; it is called from
     * the odds worker thread.
     */
    public Double[] computeOdds(PotOddsCalculator potOddsCalculator, HandReplayModel handReplayModel, int selectedStage) {
        if (potOddsService == null) potOddsService = new EquityCalculator();
        return potOddsService.calculateEquities(potOddsCalculator, handReplayModel, selectedStage);
    }

    public Replayer getReplayerModel() {
        return replayerView.getState();
    }

    public void startPlayback() {
        playAction.toggle();
    }

    public void stopPlayback() {
        playAction.stop2();
    }

    /**
     * Forwards the event to the listener first, then stops playback.
     */
    public void onNavigation(NavigationEvent navigationEvent) {
        listener.navigationPerformed(navigationEvent);
        playAction.stop2();
    }

    public ReplayerPanel getReplayerView() {
        return replayerView;
    }

    public void setTableTheme(IconToggleButton iconToggleButton) {
        replayerView.addTopLeftComponent(iconToggleButton);
    }

    public void setLeftMenu(LazyMenu lazyMenu) {
        replayerView.addLeftMenu(lazyMenu);
    }

    /**
     * The checkbox shows "start with result", which is the inverse of the model's
     * show-at-hand-start flag, so the selection is negated here. Like the other option actions, it
     * casts the event source to JCheckBox, so it only works on a checkbox.
     */
    private class StartWithResultAction extends AbstractAction {
        public StartWithResultAction() {
            super(Messages2.getMessage("handreplayer.startwithresultbutton.text"));
            putValue(SHORT_DESCRIPTION, Messages2.getMessage("handreplayer.startwithresult.tooltip"));
            putValue(MNEMONIC_KEY, KeyEvent.VK_S);
        }

        public void actionPerformed(ActionEvent e) {
            setShowAtHandStart(!((JCheckBox) e.getSource()).isSelected());
        }
    }

    /**
     * Turns the HUD on or off in the model at once and stores the choice; mnemonic H.
     */
    private class HudAction extends AbstractAction {
        public HudAction() {
            super(Messages2.getMessage("handreplayer.hudbutton.text"));
            putValue(SHORT_DESCRIPTION, Messages2.getMessage("handreplayer.hudbutton.tooltip"));
            putValue(MNEMONIC_KEY, KeyEvent.VK_H);
        }

        public void actionPerformed(ActionEvent e) {
            setHudVisible(((JCheckBox) e.getSource()).isSelected());
        }
    }

    /**
     * Shows or hides the odds box and recomputes the odds; mnemonic O.
     */
    private class OddsAction extends AbstractAction {
        public OddsAction() {
            super(Messages2.getMessage("handreplayer.oddsbutton.text"));
            putValue(SHORT_DESCRIPTION, Messages2.getMessage("handreplayer.oddsbutton.tooltip"));
            putValue(MNEMONIC_KEY, KeyEvent.VK_O);
        }

        public void actionPerformed(ActionEvent e) {
            setOddsVisible(((JCheckBox) e.getSource()).isSelected());
        }
    }

    /**
     * Stores the big-blind display choice and repaints the table; mnemonic B.
     */
    private class BigBlindsAction extends AbstractAction {
        public BigBlindsAction() {
            super(Messages2.getMessage("handreplayer.usebigblinds.text"));
            putValue(SHORT_DESCRIPTION, Messages2.getMessage("handreplayer.usebigblinds.tooltip"));
            putValue(MNEMONIC_KEY, KeyEvent.VK_B);
        }

        public void actionPerformed(ActionEvent e) {
            setUseBigBlinds(((JCheckBox) e.getSource()).isSelected());
        }
    }

    /**
     * Stores the show-cards choice without repainting; mnemonic C.
     */
    private class ShowCardsAction extends AbstractAction {
        public ShowCardsAction() {
            super(Messages2.getMessage("handreplayer.showcardsalways.text"));
            putValue(SHORT_DESCRIPTION, Messages2.getMessage("handreplayer.showcardsalways.tooltip"));
            putValue(MNEMONIC_KEY, KeyEvent.VK_C);
        }

        public void actionPerformed(ActionEvent e) {
            setShowCardsAlways(((JCheckBox) e.getSource()).isSelected());
        }
    }

    /**
     * Stores the anonymise choice and repaints the table; mnemonic A.
     */
    private class AnonymiseAction extends AbstractAction {
        public AnonymiseAction() {
            super(Messages2.getMessage("handreplayer.anonymisebutton.text"));
            putValue(SHORT_DESCRIPTION, Messages2.getMessage("handreplayer.anonymisebutton.tooltip"));
            putValue(MNEMONIC_KEY, KeyEvent.VK_A);
        }

        public void actionPerformed(ActionEvent e) {
            setAnonymiseNames(((JCheckBox) e.getSource()).isSelected());
        }
    }
}
