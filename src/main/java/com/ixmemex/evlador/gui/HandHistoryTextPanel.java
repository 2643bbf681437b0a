/*
 * Builds the hand-history viewer panel, which shows one hand as formatted HTML, as raw text, as a
 * summary and, for subscribers, as a remote AI analysis. All four views are cards in one
 * CardLayout. A row of toggle buttons and selectCard keep the visible card and selectedCardName in
 * step, so the copy button copies the card on screen. setText is the entry point for each new
 * hand. It fills the text views, anonymizes the hand together with its player statistics, checks
 * AI eligibility and loads any stored analysis. fillUpAndShowHandAIAnalysisCard renders an
 * analysis as HTML and also as plain copy-paste text, and that plain text is reused as the
 * feedback payload for the vote controls.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.clipboard.ClipboardUtils;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.clipboard.FormattedTextTransferHandler;
import com.ixmemex.evlador.formatting.HandAnonymizer;
import com.ixmemex.evlador.handtext.HandFormatter;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.PlayerHudSummary;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.replayer.HandReplayerModel;
import com.ixmemex.evlador.replayer.ToggleButtonColorListener;
import com.ixmemex.evlador.sharkscope.SharkScopeAIAction;
import com.ixmemex.evlador.sharkscope.SharkScopeAIAnalysis;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Icons;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.annotation.marker.UiComponentMarker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Swing panel owned by a replayer. It keeps the current Hand, the request id of the last analysis
 * and a set of flags that decide whether the AI view may fetch, reuse or show an analysis. Almost
 * all of its methods touch Swing components and run on the event dispatch thread. The only
 * exception is the body of the feedback upload.
 */
public class HandHistoryTextPanel extends JPanel {

    /**
     * Card names for the CardLayout. selectCard stores the same strings in selectedCardName, and
     * the copy button's switch matches on them.
     */
    public static final String FORMATTED = "FORMATTED";
    public static final String RAW_TEXT = "RAW_TEXT";
    public static final String TWO_PLUS_TWO = "TWO_PLUS_TWO";
    public static final String AI_ANALYSIS = "AI_ANALYSIS";
    /**
     * Icons for the thumbs-up and thumbs-down feedback toggles. They are loaded once, when the
     * class is loaded.
     */
    private static final Icon ICON_THUMBS_UP = Icons.createIcon("thumbs_up.png");
    private static final Icon ICON_THUMBS_DOWN = Icons.createIcon("thumbs_down.png");
    private static final Logger log = LoggerFactory.getLogger(HandHistoryTextPanel.class);
    /**
     * Holds the four cards. cardLayout is the only thing that switches between them.
     */
    final JPanel cards;
    private final CardLayout cardLayout;

    /**
     * Stays null unless createHandAIAnalysisPanel reaches its subscriber path. showHandAIAnalysis
     * and setText check it for null before they touch the AI controls.
     */
    JButton fetchAIAnalysisButton;
    /**
     * Shown only when the AI panel is built. setText hides it, and fillUpAndShowHandAIAnalysisCard
     * hides it again in both of its branches.
     */
    private JComboBox<AIAnalysisPrecision> aiAnalysisPrecisionJComboBox;

    private JToggleButton voteGoodAIAnalysisButton;
    private JToggleButton voteBadAIAnalysisButton;
    private JLabel voteCommentsLabel;
    private JTextArea voteCommentsTextArea;
    private JButton voteSubmitButton;
    /**
     * Groups the feedback toggles, the comment field and the submit button. It starts hidden,
     * setText hides it for each new hand, and it is hidden again after a vote is sent.
     */
    Box voteBox;

    private static final String KEY_ORIGINAL = "orig_text";
    public static final String KEY_ANONYMIZED = "anon_text";

    /**
     * Must always hold one of the four card constants, because the copy action throws
     * IllegalStateException for any other value.
     */
    private String selectedCardName = FORMATTED;

    JToggleButton formattedButton;
    JToggleButton rawTextButton;
    JToggleButton twoPlusTwoButton;
    JToggleButton handAnalysisAIButton;

    /**
     * The raw and summary views are plain text areas, while the formatted and AI views are HTML
     * editor panes built by createTextPane.
     */
    private final JTextArea rawTextArea = createTextArea();
    private final JEditorPane formattedTextArea = createTextPane();
    final JEditorPane analysisAITextArea = createTextPane();
    private final JTextArea twoPlusTwoTextArea = createTextArea();
    JLabel cannotDoAnalysisLabel;

    /**
     * Plain-text form of the last rendered analysis. The copy button uses it on the AI card
     * instead of the HTML pane, and it is reset to empty when no analysis was received.
     */
    private String handAnalysisCopyPasteText = "";
    String voteAnalysisText = ""; //analysis text sent along with the user feedback

    private final HandReplayerModel replayerModel;
    Hand hand;
    int handAnalysisRequestId = -1; //used to identify the request for a hand analysis and to allow user feedback. -1 means no valid / sent request id
    /**
     * Recomputed from isAIAnalysisAllowed in setText and in showHandAIAnalysis. It controls
     * whether the fetch button is visible and enabled and whether the forbidden label shows.
     */
    boolean canDoAIAnalysis = false;
    /**
     * One-shot request that setText consumes after it loads the next hand.
     */
    private boolean showAIAnalysisOnNextHand = false;
    /**
     * Any stored value above zero counts as accepted. The disclaimer dialog stores a positive
     * number, so acceptance persists across restarts.
     */
    private boolean disclaimerAccepted = Preferences.getInt(UserDefaults.HUD_AI_HAND_ANALYSIS_DISCLAIMER_ACCEPTED) > 0;

    private JScrollPane analysisAIScrollPane;

    boolean receivedAIAnalysis = false;
    /**
     * Set by showSavedAIAnalysis when a stored analysis exists for the current hand.
     * showHandAIAnalysis then reuses it instead of clicking the fetch button.
     */
    private boolean hasAlreadyAIAnalysis = false;

    /**
     * Supplies the anonymized hand text that is sent with user feedback. setText refreshes it for
     * every hand.
     */
    final HandAnonymizer sharkScopeHandAnonymizer;

    private static boolean AI_ANALYSIS_ALWAYS_ON_TEST = false; //when set, AI analysis is always allowed (used by tests)

    /**
     * The button bar is built first because it assigns the four toggle fields that the later card
     * code and the action listeners use. The AI card exists only when the service is enabled at
     * construction time, so selecting AI_ANALYSIS otherwise targets a card name the layout does
     * not hold.
     */
    public HandHistoryTextPanel(HandReplayerModel model, HandAnonymizer hsa) {
        super();

        replayerModel = model;
        sharkScopeHandAnonymizer = hsa;

        cardLayout = new CardLayout();
        cardLayout.setHgap(0);
        cards = new JPanel(cardLayout);

        setLayout(new BorderLayout());

        add(createButtonBar(), BorderLayout.NORTH);

        cards.add(embedInScrollPane(formattedTextArea), FORMATTED);
        cards.add(embedInScrollPane(rawTextArea), RAW_TEXT);
        cards.add(createTwoPlusTwoPanel(), TWO_PLUS_TWO);
        // The same condition is checked again in createButtonBar to hide the AI toggle, so the
        // toggle and the card appear or disappear together.
        if (AppConstants.SHARK_SCOPE_ALWAYS_ENABLED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            this.analysisAIScrollPane = createHandAIAnalysisPanel(analysisAITextArea);
            cards.add(analysisAIScrollPane, AI_ANALYSIS);
        }

        add(cards, BorderLayout.CENTER);
        setFocusable(true);
    }

    /**
     * Static, so it affects every panel instance. When on, isAIAnalysisAllowed returns true
     * without checking the disclaimer or the hand.
     */
    public static void setAiAnalysisAlwaysOnTest(boolean aiAnalysisAlwaysOnTest) {
        AI_ANALYSIS_ALWAYS_ON_TEST = aiAnalysisAlwaysOnTest;
    }

    /**
     * Defers the request until a hand exists, because showHandAIAnalysis returns early while hand
     * is null.
     */
    public void showHandAIAnalysisWhenHandIsSet() {
        this.showAIAnalysisOnNextHand = true; //trigger AI analysis when next hand is loaded instead of immediatly
    }

    /**
     * Show whatever has been loaded. Expectation is that this a new AI analysis from SharkScope.
     * May override the contents of the text area and contents may not have been initialized.
     */
    public void showHandAIAnalysis() {
        // Eligibility is re-read here so the fetch action sees the current state even if the
        // disclaimer was accepted after the last setText.
        this.canDoAIAnalysis = isAIAnalysisAllowed();
        if (fetchAIAnalysisButton != null) {
            this.fetchAIAnalysisButton.setText(Translations.translate("handreplayer.fetch.from.sharkscope"));
        }

        // Leaves the button text updated but does not switch cards when no hand has been loaded
        // yet.
        if(hand == null){
            Log.error("Cannot show AI analysis because hand is null.");
            return;
        }

        // The work is queued on the event dispatch thread, so it runs after any pending fill
        // queued by showSavedAIAnalysis. hasAlreadyAIAnalysis is read at that later time. With a
        // fetch button, a hand that has no stored analysis triggers the fetch action through
        // doClick, and the AI card is then selected either way.
        if (fetchAIAnalysisButton != null) {
            SwingUtilities.invokeLater(() -> {
                if (!HandHistoryTextPanel.this.hasAlreadyAIAnalysis) {
                    fetchAIAnalysisButton.doClick();
                }

                formattedButton.setSelected(false);
                rawTextButton.setSelected(false);
                twoPlusTwoButton.setSelected(false);
                handAnalysisAIButton.setSelected(true);

                selectCard(AI_ANALYSIS);
                analysisAITextArea.repaint();
            });
        } else { //set the text only
            SwingUtilities.invokeLater(() -> {
                if (!HandHistoryTextPanel.this.hasAlreadyAIAnalysis) {
                    analysisAITextArea.setText("");
                }

                formattedButton.setSelected(false);
                rawTextButton.setSelected(false);
                twoPlusTwoButton.setSelected(false);
                handAnalysisAIButton.setSelected(true);

                selectCard(AI_ANALYSIS);
                analysisAITextArea.repaint();
            });
        }
    }

    /**
     * Looks the hand up by network and hand number. It records the result in hasAlreadyAIAnalysis
     * before returning, so the flag is correct even on the early return.
     */
    private void showSavedAIAnalysis() {
        SharkScopeAIAnalysis ssAiHandanalysis = AnalysisRepository.findAIAnalysis(hand.getPokerNetwork(), hand.getHandNumber());
        if (ssAiHandanalysis == null) {
            hasAlreadyAIAnalysis = false;
            return; //there was no AI analysis for this hand in database
        } else {
            hasAlreadyAIAnalysis = true;
        }

        // Rendering is queued on the event dispatch thread. The empty map excludes no players, and
        // showCard false keeps the current card, so a stored analysis is filled in quietly behind
        // the formatted view.
        SwingUtilities.invokeLater(() -> {
            try {
                fillUpAndShowHandAIAnalysisCard(ssAiHandanalysis, new HashMap<>(), false);
                Log.info("Hand AI Analysis read from database for hand: " + ssAiHandanalysis.getPokerNetwork().name() + ", " + ssAiHandanalysis.getGameNumber());
            } catch (Exception sex) {
                Log.error("Error during parsing a saved AI analysis: " + sex.getMessage());
                fetchAIAnalysisButton.setVisible(true);
                fetchAIAnalysisButton.setEnabled(true);
                analysisAITextArea.setText(Translations.translate("handreplayer.ai.error.occurred") +
                        " (" + sex.getMessage() + ")");
            }
        });

        // Runs immediately, before the queued fill, so the formatted view is the one on screen.
        selectCard(FORMATTED);
    }

    /**
     * Puts a bold info label above the scrollable summary text area.
     */
    private JPanel createTwoPlusTwoPanel() {
        JPanel twoPlusTwoPanel = new JPanel(new BorderLayout());

        JScrollPane twoPlusTwoScrollPane = embedInScrollPane(twoPlusTwoTextArea);

        JLabel twoPlusTwoInfoTextLabel = new JLabel(Translations.translate("handreplayer.twoplustwoinfo"));
        twoPlusTwoInfoTextLabel.setFont(twoPlusTwoInfoTextLabel.getFont().deriveFont(Font.BOLD));
        twoPlusTwoInfoTextLabel.setOpaque(true);
        twoPlusTwoInfoTextLabel.setBackground(Color.WHITE);
        twoPlusTwoInfoTextLabel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));

        twoPlusTwoPanel.add(twoPlusTwoInfoTextLabel, BorderLayout.NORTH);
        twoPlusTwoPanel.add(twoPlusTwoScrollPane, BorderLayout.CENTER);
        return twoPlusTwoPanel;
    }

    /**
     * Assigns the toggle fields as a side effect. The constructor depends on that before it builds
     * any card.
     */
    private JComponent createButtonBar() {
        formattedButton = createFormattedButton();
        rawTextButton = createRawTextButton();
        twoPlusTwoButton = createTwoPlusTwoTextButton();
        handAnalysisAIButton = createAIAnalysisButton();
        JButton copyToClipboardButton = createCopyToClipboardButton();

        boolean visible = AppConstants.SHARK_SCOPE_ALWAYS_ENABLED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED);
        // Hides the AI toggle for non-subscribers, which matches the constructor's decision not to
        // add the AI card.
        handAnalysisAIButton.setVisible(visible);

        // The glue pushes the copy button to the right edge, apart from the view toggles.
        return BoxBuilder.horizontal().margins(10, 0).add(formattedButton).add(rawTextButton).add(twoPlusTwoButton).add(handAnalysisAIButton).glue().add(copyToClipboardButton).build();
    }

    @UiComponentMarker
    private JButton createCopyToClipboardButton() {
        final JButton button = new JButton(new AbstractAction(Translations.translate("handreplayer.copytoclipboard")) {
            public void actionPerformed(ActionEvent e) {
                // Copies whatever card selectedCardName names. The three text views copy through
                // select-all and the component's own copy, so the formatted pane goes through its
                // FormattedTextTransferHandler.
                switch (selectedCardName) {
                    case FORMATTED:
                        formattedTextArea.selectAll();
                        formattedTextArea.copy();
                        break;
                    case RAW_TEXT:
                        rawTextArea.selectAll();
                        rawTextArea.copy();
                        break;
                    case TWO_PLUS_TWO:
                        twoPlusTwoTextArea.selectAll();
                        twoPlusTwoTextArea.copy();
                        break;
                    case AI_ANALYSIS:
                        // The AI pane is HTML, so the separately built plain text is copied
                        // instead. It is empty until an analysis has been rendered.
                        ClipboardUtils.copyText(handAnalysisCopyPasteText);
                        break;
                    default:
                        throw new IllegalStateException("selectedCardName = " + selectedCardName);
                }
            }
        });
        // Client properties are look-and-feel hints. Setting focusable to false keeps keyboard
        // focus on the panel, which setFocusable(true) in the constructor enables.
        button.putClientProperty("JComponent.sizeVariant", "small");
        button.setFocusable(false);
        button.setSelected(false);
        return button;
    }

    private JScrollPane embedInScrollPane(JComponent component) {
        JScrollPane scrollPane = new JScrollPane(component);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    /**
     * Builds the AI card's contents and, for subscribers, creates the fetch button, precision
     * combo and feedback controls. Other methods later use these through fields. The disclaimer
     * prompt is queued rather than shown inline because this method runs during construction.
     */
    private JScrollPane createHandAIAnalysisPanel(JComponent component) {
        if (!disclaimerAccepted) {
            String disclaimerText = Translations.translate("handreplayer.ai.disclaimer");
            String buttonYes = Translations.translate("button.yes");
            String buttonNo = Translations.translate("button.cancel");
            // The dialog result updates disclaimerAccepted only later, on the event dispatch
            // thread. isAIAnalysisAllowed stays false until the user confirms.
            SwingUtilities.invokeLater(() -> {
                Window window = Launcher.getInstance().getMainFrame();
                if (MessageDialogs.confirmQuestion(window, disclaimerText, "", buttonYes, buttonNo)) {
                    DateFormat df = new SimpleDateFormat("yyyyMMdd");
                    // The yyyyMMdd pattern always yields an eight-digit positive number, which
                    // satisfies the greater-than-zero test used when the field is initialized.
                    int dateInt = Integer.parseInt(df.format(new Date())); //as 20241231
                    Preferences.setInt(UserDefaults.HUD_AI_HAND_ANALYSIS_DISCLAIMER_ACCEPTED, dateInt);
                    disclaimerAccepted = true;
                } else {
                    // Declining is not persisted, so the prompt returns the next time a panel is
                    // constructed.
                    disclaimerAccepted = false;
                }
            });
        }

        component.setAlignmentX(Component.LEFT_ALIGNMENT);
        component.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));

        String aiWarn = Translations.translate("handreplayer.ai.warning");
        JLabel aiWarnInfoTextLabel = new JLabel(aiWarn);
        aiWarnInfoTextLabel.setFont(aiWarnInfoTextLabel.getFont().deriveFont(Font.BOLD));
        aiWarnInfoTextLabel.setOpaque(true);
        aiWarnInfoTextLabel.setBackground(Color.WHITE);
        aiWarnInfoTextLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        aiWarnInfoTextLabel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));

        // Hidden by default. setText shows it whenever the current hand is not allowed for AI
        // analysis.
        cannotDoAnalysisLabel = new JLabel(Translations.translate("handreplayer.ai.analysis.forbidden"));
        cannotDoAnalysisLabel.setFont(aiWarnInfoTextLabel.getFont().deriveFont(Font.BOLD));
        cannotDoAnalysisLabel.setOpaque(true);
        cannotDoAnalysisLabel.setBackground(Color.WHITE);
        cannotDoAnalysisLabel.setVisible(false);
        cannotDoAnalysisLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        cannotDoAnalysisLabel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));

        // Non-subscriber path. It returns a read-only layout with no fetch button, combo or vote
        // controls, so those fields stay null.
        if (!AppConstants.SHARK_SCOPE_ALWAYS_ENABLED && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) { //not a subscriber
            JLabel needSubscriptionInfoTextLabel = new JLabel(Translations.translate("handreplayer.ai.requires.subscription"));
            needSubscriptionInfoTextLabel.setFont(needSubscriptionInfoTextLabel.getFont().deriveFont(Font.BOLD));
            needSubscriptionInfoTextLabel.setOpaque(true);
            needSubscriptionInfoTextLabel.setBackground(Color.WHITE);
            needSubscriptionInfoTextLabel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
            needSubscriptionInfoTextLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            Box box = BoxBuilder.vertical().strut(5).add(aiWarnInfoTextLabel).strut(10).add(needSubscriptionInfoTextLabel).strut(10).add(component).build();
            box.setAlignmentX(Component.LEFT_ALIGNMENT);
            return ComponentFactory.createScrollPane(box);
        }

        // The action receives this panel so it can read and update the panel's fields, such as
        // handAnalysisRequestId and the rendered analysis.
        this.fetchAIAnalysisButton = new JButton(new FetchAIAnalysisAction(this,
                Translations.translate("handreplayer.fetch.from.sharkscope")));
        fetchAIAnalysisButton.setAlignmentX(Component.LEFT_ALIGNMENT);

        String clickOnToImprove = Translations.translate("handreplayer.ai.click.the.button");
        fetchAIAnalysisButton.setToolTipText(clickOnToImprove);
        // Setting both the preferred and maximum size stops the vertical box layout from
        // stretching the button across the full width.
        fetchAIAnalysisButton.setPreferredSize(new Dimension(230, 25));
        fetchAIAnalysisButton.setMaximumSize(new Dimension(230, 25));
        fetchAIAnalysisButton.putClientProperty("JComponent.sizeVariant", "large");

        // The combo lists every constant of the precision enum in declaration order.
        AIAnalysisPrecision[] definedVals = AIAnalysisPrecision.values();
        this.aiAnalysisPrecisionJComboBox = new JComboBox<>(definedVals);
        aiAnalysisPrecisionJComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        aiAnalysisPrecisionJComboBox.setAlignmentY(Component.TOP_ALIGNMENT);
        aiAnalysisPrecisionJComboBox.setOpaque(true);
        aiAnalysisPrecisionJComboBox.setBackground(Color.WHITE);
        aiAnalysisPrecisionJComboBox.setPreferredSize(new Dimension(250, 25));
        aiAnalysisPrecisionJComboBox.setMaximumSize(new Dimension(250, 25));

        JLabel voteInfoTextLabel = new JLabel(Translations.translate("handreplayer.ai.vote.feedback"));
        voteInfoTextLabel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
        voteInfoTextLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Submitting asks for confirmation first, then uploads the vote off the event dispatch
        // thread so the network call cannot freeze the UI.
        this.voteSubmitButton = new JButton(new AbstractAction(Translations.translate("handreplayer.ai.vote.submit.feedback")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The bad toggle is not read here. Any state where good is not selected is
                // reported as a bad vote.
                boolean isWhata = voteGoodAIAnalysisButton.isSelected();
                String confirmationDialogText = Translations.translate("handreplayer.ai.confirm.vote",
                        isWhata ?
                                Translations.translate("handreplayer.ai.vote.good") :
                                Translations.translate("handreplayer.ai.vote.bad"));
                String buttonYes = Translations.translate("button.yes");
                String buttonNo = Translations.translate("button.cancel");

                // For example, a good vote with an empty comment produces "Vote: Good, comment:
                // N/A". Blank comments are replaced by N/A.
                String autogeneratedLogData = "Vote: " + (isWhata ? "Good" : "Bad") + ", " +
                        "comment: " + (StringUtils.isNotBlank(voteCommentsTextArea.getText()) ? voteCommentsTextArea.getText() : "N/A");

                if (MessageDialogs.confirmQuestion(HandHistoryTextPanel.this.getParent(), confirmationDialogText, "", buttonYes, buttonNo)) {
                    // Uses a fresh single-thread executor for each submission. The call sends the
                    // stored request id, the vote summary, the analysis plain text and the
                    // anonymized hand text.
                    Executors.newSingleThreadExecutor().execute(() -> {
                        try {
                            SharkScopeController.getInstance().sendAnalysisFeedback(
                                    handAnalysisRequestId,
                                    autogeneratedLogData,
                                    voteAnalysisText.trim(),
                                    sharkScopeHandAnonymizer.getAnonymizedHandText());

                            // Dialogs and visibility changes go back to the event dispatch thread.
                            // Hiding voteBox after success removes the controls, which prevents a
                            // second vote on the same analysis.
                            SwingUtilities.invokeLater(() -> {
                                MessageDialogs.showWarning(HandHistoryTextPanel.this.getParent(),
                                        Translations.translate("handreplayer.ai.you.voted"), "",
                                        Translations.translate("button.ok"));
                                voteBox.setVisible(false);
                            });

                        }  catch (Exception sex) {
                            SwingUtilities.invokeLater(() -> {
                                MessageDialogs.showError(HandHistoryTextPanel.this.getParent(),
                                        Translations.translate("handreplayer.ai.error.occurred"), sex.getMessage(), Translations.translate("button.ok"));
                            });
                        }
                    });
                }
            }
        });
        voteSubmitButton.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLUE));
        voteSubmitButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        voteSubmitButton.setPreferredSize(new Dimension(150, 30));
        voteSubmitButton.setBackground(Color.WHITE);
        voteSubmitButton.setForeground(Color.BLUE.brighter());

        // The good and bad toggles act as a manual radio pair: each one clears the other.
        // Deselecting the active toggle hides the comment field and submit button again.
        this.voteGoodAIAnalysisButton = new JToggleButton(new AbstractAction(null, ICON_THUMBS_UP) {
            public void actionPerformed(ActionEvent e) { //user feedback action button
                boolean isActive = ((JToggleButton) e.getSource()).isSelected();
                setVoteCommentsAndSubmitButtonVisibility(isActive);
                voteBadAIAnalysisButton.setSelected(false);

                if (isActive) {
                    // Scrolls so the submit button, which was just revealed, is in view.
                    scrollToButton(analysisAIScrollPane, voteSubmitButton);
                }
            }
        });
        voteGoodAIAnalysisButton.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.GRAY));
        voteGoodAIAnalysisButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        voteGoodAIAnalysisButton.setMargin(new Insets(10, 0, 0, 0));
        voteGoodAIAnalysisButton.setToolTipText(Translations.translate("handreplayer.ai.vote.good"));

        // Mirror of the good toggle with the roles swapped.
        this.voteBadAIAnalysisButton = new JToggleButton(new AbstractAction(null, ICON_THUMBS_DOWN) {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean isActive = ((JToggleButton) e.getSource()).isSelected();
                setVoteCommentsAndSubmitButtonVisibility(isActive);
                voteGoodAIAnalysisButton.setSelected(false);

                if (isActive) {
                    scrollToButton(analysisAIScrollPane, voteSubmitButton);
                }
            }
        });
        voteBadAIAnalysisButton.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.GRAY));
        voteBadAIAnalysisButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        voteBadAIAnalysisButton.setMargin(new Insets(10, 0, 0, 0));
        voteBadAIAnalysisButton.setToolTipText(Translations.translate("handreplayer.ai.vote.bad"));

        this.voteCommentsLabel = new JLabel(Translations.translate("handreplayer.ai.vote.optional.comment"));
        voteCommentsLabel.setFont(voteInfoTextLabel.getFont().deriveFont(Font.BOLD));
        voteCommentsLabel.setOpaque(true);
        voteCommentsLabel.setBackground(Color.WHITE);
        voteCommentsLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.GRAY));
        voteCommentsLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Three rows by 80 columns, with wrapping so long comments stay inside that width.
        voteCommentsTextArea = new JTextArea(3, 80);
        voteCommentsTextArea.setLineWrap(true);
        voteCommentsTextArea.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.GRAY));
        voteCommentsTextArea.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Row that holds the feedback prompt and both vote toggles.
        JPanel feedbackLabelFlow = new JPanel(new FlowLayout(FlowLayout.LEFT));
        feedbackLabelFlow.add(voteInfoTextLabel);
        feedbackLabelFlow.add(voteGoodAIAnalysisButton);
        feedbackLabelFlow.add(voteBadAIAnalysisButton);

        // Stacks the comment label above the comment field, left-aligned inside a flow panel.
        JPanel voteLabelFlowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel directionLeft = new JPanel();
        directionLeft.setLayout(new BoxLayout(directionLeft, BoxLayout.Y_AXIS));
        directionLeft.add(voteCommentsLabel);
        directionLeft.add(Box.createRigidArea(new Dimension(0, 10)));
        directionLeft.add(voteCommentsTextArea);
        voteLabelFlowPanel.add(directionLeft);

        JPanel feedbackButtonFlow = new JPanel(new FlowLayout(FlowLayout.CENTER));
        feedbackButtonFlow.add(voteSubmitButton);

        voteBox = BoxBuilder.vertical()
                .add(feedbackLabelFlow)
                .strut(10)
                .add(voteLabelFlowPanel)
                .strut(10)
                .add(feedbackButtonFlow)
                .strut(10)
                .build();
        voteBox.setBorder(BorderFactory.createEmptyBorder());
        voteBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The whole vote section starts hidden, and its comment and submit parts are hidden
        // separately. A toggle therefore only reveals them after the box itself is shown.
        voteBox.setVisible(false);
        setVoteCommentsAndSubmitButtonVisibility(false);

        // The warning label and the fetch button share one horizontal row.
        Box fetchButtonRow = BoxBuilder.horizontal().add(aiWarnInfoTextLabel).add(fetchAIAnalysisButton).build();
        fetchButtonRow.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Top-to-bottom order of the AI card: the forbidden label, the fetch row, the precision
        // combo, the HTML pane and then the vote section.
        Box box = BoxBuilder.vertical()
                .margin(5).strut(5)
                .add(cannotDoAnalysisLabel)
                .add(fetchButtonRow)
                .add(aiAnalysisPrecisionJComboBox)
                .add(component)
                .strut(10)
                .add(voteBox)
                .build();
        box.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Every child of a BoxLayout needs the same X alignment, or the box offsets them against
        // each other.
        cannotDoAnalysisLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        aiAnalysisPrecisionJComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        component.setAlignmentX(Component.LEFT_ALIGNMENT);
        box.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

        return ComponentFactory.createScrollPane(box);
    }

    /**
     * The vote toggles themselves stay visible. Only the comment and submit parts switch together.
     */
    private void setVoteCommentsAndSubmitButtonVisibility(boolean visible) {
        voteCommentsLabel.setVisible(visible);
        voteCommentsTextArea.setVisible(visible);
        voteSubmitButton.setVisible(visible);
    }

    /**
     * Set the fetched or loaded AI analysis on the panel
     *
     * @param ssAiHandanalysis analysis to set
     * @param hashMap          names of players to leave out of the player statistics
     * @param showCard         if false do not show the card
     */
    final void fillUpAndShowHandAIAnalysisCard(SharkScopeAIAnalysis ssAiHandanalysis, Map<String, Boolean> hashMap, boolean showCard) {
        // The pane is cleared first, so a failure later in the method leaves it empty rather than
        // showing the previous hand's analysis.
        analysisAITextArea.setText("");

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        if (ssAiHandanalysis != null) {
            Log.info("Received SharkScope AI Hand analysis OK.");

            //Localized strings
            String aiHandAnalysisTitleHeader = Translations.translate("handreplayer.ai.response.hand.analysis");
            String aiResponseHandSummaryHeader = Translations.translate("handreplayer.ai.response.hand.summary");
            String actionLabel = Translations.translate("handreplayer.ai.response.action");
            String ratingLabel = Translations.translate("handreplayer.ai.response.rating");
            String summaryLabel = Translations.translate("handreplayer.ai.response.summary");
            String gameTypeLabel = Translations.translate("filter.gametype");

            //StringBuilders, one for html, another one for copy-paste
            StringBuilder html = new StringBuilder();
            StringBuilder copyPasteText = new StringBuilder();

            // The embedded style sheet is interpreted by the Swing HTML editor kit, which supports
            // only part of CSS.
            html.append("<html>");
            html.append("<head><style type=\"text/css\">\n");
            html.append("body { font-family: sans-serif; font-size: 10px; margin: 0; padding: 5px; }\n");
            html.append("div.container { width: 500px; margin: 0 auto; word-wrap: break-word; }\n");
            html.append("h2 { color: #1565C0; border-bottom: 2px solid #1565C0; padding-bottom: 5px; }\n");
            html.append(".summary, .action { background-color: #fff; border-left: 5px solid #1565C0; padding: 10px; margin-bottom: 5px; word-wrap: normal; \n");
            html.append(".summary h3, .action h3 { margin-top: 0; color: #1565C0; }\n");
            html.append(".section-divider { border-top: 1px solid #ccc; margin: 5px 0; }\n");
            html.append("table { width: 100%; border-collapse: collapse; margin-top: 5px; }\n");
            html.append("th, td { border: 1px solid #ddd; padding: 4px; text-align: left; }\n");
            html.append("th { background-color: #2196F3; color: white; }\n");
            html.append("tr:nth-child(even) { background-color: #f2f2f2; } }</style>\n</head>\n");
            html.append("<body>");
            html.append("<div class=\"container\">");

            // A missing creation time leaves the date blank in both the heading and the copy text,
            // instead of failing.
            String dateStr = "";
            if (ssAiHandanalysis.getCreated() != null) {
                dateStr = sdf.format(ssAiHandanalysis.getCreated().toDate());
            }
            // The copy text starts with HandFormatter.adText and the date, which the HTML version
            // leaves out.
            copyPasteText.append(HandFormatter.adText).append("\n").append(dateStr).append("\n\n");

            // The rating is compared by its string form. A null rating becomes N/A and keeps black
            // text.
            String srating = ssAiHandanalysis.getRating() != null ? "" + ssAiHandanalysis.getRating() : "N/A";

            String color = "#000000";
            // GREAT maps to green with the great label, and POOR maps to red with the poor label.
            // Any other non-N/A value, for example MEDIOCRE, maps to blue with the mediocre label.
            if(!srating.isEmpty() && !"N/A".equalsIgnoreCase(srating)){
                if("GREAT".equalsIgnoreCase(srating)){ color="#4CAF50"; srating = Translations.translate("handreplayer.ai.rating.great");}
                else if("POOR".equalsIgnoreCase(srating)){ color="#e74c3c"; srating = Translations.translate("handreplayer.ai.rating.poor");}
                else{color="#2196F3"; srating = Translations.translate("handreplayer.ai.rating.mediocre");}
            }

            html.append("<h2>")
                    .append(aiHandAnalysisTitleHeader)
                    .append(" - ")
                    .append(dateStr)
                    .append("</h2>");

            html.append("<div class=\"summary\">");
            html.append("<h3>").append(aiResponseHandSummaryHeader).append("</h3>");

            html.append("<p style=\"color: ").append(color).append("; font-weight: bold; font-size: 14px;\">")
                    .append(ratingLabel).append(": ").append(srating).append("</p>");

            copyPasteText.append(ratingLabel).append(": ").append(srating).append("\n\n");

            // Analysis text is escaped before it goes into the HTML, so characters like < in a
            // summary show as text. The copy text keeps it unescaped.
            html.append("<p>").append("<b>").append(gameTypeLabel).append(":</b> ").append(escapeHtml(String.valueOf(ssAiHandanalysis.getGameType()))).append("</p>\n");
            copyPasteText.append(gameTypeLabel).append(": ").append(ssAiHandanalysis.getGameType()).append("\n\n");

            html.append("<p>").append("<b>").append(summaryLabel).append(":</b> ").append(escapeHtml(String.valueOf(ssAiHandanalysis.getSummary()))).append("</p>");
            html.append("</div>\n");
            copyPasteText
                    .append(summaryLabel).append(":\n")
                    .append(ssAiHandanalysis.getSummary()).append("\n\n");

            //actions, stats
            html.append("<div class=\"section-divider\"></div>");


            // Each action becomes one block: the step text as a heading and the critique as a
            // paragraph. The copy text gets an action line, followed by the critique and a blank
            // line.
            for (SharkScopeAIAction shareScopeAction : ssAiHandanalysis.getActionList()) {
                html.append("<div class=\"action\">");
                html.append("<h3>").append(actionLabel).append(": ");

                String actionSummary = shareScopeAction.getStep();
                html.append(escapeHtml(actionSummary));
                copyPasteText.append(actionLabel).append(": ").append(actionSummary).append("\n");

                html.append("</h3>");

                html.append("<p>");

                String critique = shareScopeAction.getCritique();
                html.append(escapeHtml(critique));
                copyPasteText.append(critique).append("\n\n");

                html.append("</p>");
                html.append("</div>\n");
            }

            html.append("<div class=\"section-divider\"></div>");

            // Appends the statistics table to both builders. Players named as keys in hashMap are
            // left out.
            createPlayerSummarySection(html, copyPasteText, hashMap);

            html.append("</div>"); //end container
            analysisAITextArea.setText(html.toString());

            // The vote feedback sends exactly the text the user could copy.
            this.handAnalysisCopyPasteText = copyPasteText.toString();
            this.voteAnalysisText = handAnalysisCopyPasteText;

            //text fetched
            fetchAIAnalysisButton.setText(Translations.translate("handreplayer.fetch.new.from.sharkscope"));
            aiAnalysisPrecisionJComboBox.setVisible(false);
        } else {
            Log.error("Could not receive SharkScope AI Hand analysis.");
            analysisAITextArea.setText(Translations.translate("handreplayer.no.analysis.received"));
            fetchAIAnalysisButton.setVisible(true);
            fetchAIAnalysisButton.setEnabled(true);
            aiAnalysisPrecisionJComboBox.setVisible(false);
            handAnalysisCopyPasteText = "";
            voteAnalysisText = "";
        }

        // Comments from a previous analysis never carry over to the next vote.
        voteCommentsTextArea.setText(""); //reset text every time
        setVoteCommentsAndSubmitButtonVisibility(false);

        // Toggle states are set by hand because selectCard only changes the layout, not the
        // buttons.
        if (showCard) {
            formattedButton.setSelected(false);
            rawTextButton.setSelected(false);
            twoPlusTwoButton.setSelected(false);
            handAnalysisAIButton.setSelected(showCard);

            selectCard(AI_ANALYSIS);
            revalidate();
        }
    }

    /**
     * Writes one table header row and one row for each occupied seat. Seats run from 1 to 10 and
     * only count up to the table size's maxPlayers, so on a 6-max table seats 7 to 10 are skipped
     * even if the stats map holds them.
     */
    private void createPlayerSummarySection(StringBuilder html, StringBuilder copyPasteText, Map<String, Boolean> hashMap) {
        // The stats map is keyed by seat number. A missing key means the seat is empty.
        final Map<Integer, PlayerHudSummary> playerHudSummary = replayerModel.fetchHudStats();
        final TableSize tableSize = HandReplayerModel.getDisplayTableSize(replayerModel.getHand());
        Player heroPlayer = replayerModel.getHand().getHero();

        boolean showProbabilities = Preferences.getBoolean(UserDefaults.HUD_SHOWS_PROBABILITIES);
        boolean showFractions = Preferences.getBoolean(UserDefaults.HUD_SHOWS_FRACTIONS);

        String playerStatsTitleHeader = Translations.translate("handreplayer.ai.response.player.statistics");

        html.append("<h2>").append(playerStatsTitleHeader).append("</h2>");
        html.append("<table style=\"border-collapse: collapse; border: 1px solid #ccc; width: 100%;\">");
        html.append("<thead>");

        copyPasteText.append(playerStatsTitleHeader).append("\n\n");

        // Only the first occupied seat decides the header columns. The break ends the loop after
        // one row, so the statistic list comes from that seat's table type.
        for (int i = 1; i <= 10; i++) {//should be outside the other for loop so the table headers are drawn only once
            PlayerHudSummary hudPlayer = playerHudSummary.get(i);
            if (hudPlayer != null && i <= tableSize.maxPlayers()) {
                TableType tableType = TableType.RING_GAMES;
                Hand hand = hudPlayer.getHand();
                // Any table type other than RING_GAMES uses the tournament statistic list.
                boolean isSpinAndGoOrTournamentLobbyTable = hand != null && hand.getTableType() != TableType.RING_GAMES;
                if (isSpinAndGoOrTournamentLobbyTable) {
                    tableType = TableType.TOURNAMENTS;
                }
                List<HUDStatistic> hudStatistics = Preferences.getInstance().getAIAnalysisHUDStatistics(tableType);

                html.append("<tr>");
                html.append("<th style=\"border-bottom: 1px solid #ccc;\">Player</th>");
                html.append("<th style=\"border-bottom: 1px solid #ccc;\">Seat</th>");

                int size = hudStatistics.size();
                for (int sizeIndex = 0; sizeIndex < size; sizeIndex++) {
                    HUDStatistic hudStatistic = hudStatistics.get(sizeIndex);
                    String hudStatAbbrevation = hudStatistic.getAbbreviation();
                    // Statistics with a blank abbreviation get no column, and the body loop
                    // applies the same test, so the header and body columns line up. The
                    // hand-count statistic "#" is labelled Hands.
                    if (!StringUtils.isBlank(hudStatAbbrevation)) {
                        if(hudStatAbbrevation.equals("#")) hudStatAbbrevation = "Hands";
                        html.append("<th style=\"border-bottom: 1px solid #ccc;\">" + hudStatAbbrevation +"</th>");
                    }
                }
                html.append("</tr>");
                break;
            }
        }
        html.append("</thead><tbody>");


        // The body loop repeats the seat and table-type logic per player, so each row uses its own
        // seat's statistic list.
        for (int i = 1; i <= 10; i++) {
            PlayerHudSummary hudPlayer = playerHudSummary.get(i);
            if (hudPlayer != null && i <= tableSize.maxPlayers()) {

                Player playerAlias = hudPlayer.getPlayer().getPlayer();
                // Only the presence of the name as a key matters. The Boolean value stored with it
                // is never read.
                boolean usePlayerRealName = !hashMap.containsKey(playerAlias.getName());
                if (usePlayerRealName) {
                    // The hero is found through Player equality against the model hand's hero, and
                    // is marked with a (Hero) suffix in both outputs.
                    boolean playerIsHero = playerAlias.equals(heroPlayer);

                    TableType tableType = TableType.RING_GAMES;
                    Hand hand = hudPlayer.getHand();
                    boolean isSpinAndGoOrTournamentLobbyTable = hand != null && hand.getTableType() != TableType.RING_GAMES;
                    if (isSpinAndGoOrTournamentLobbyTable) {
                        tableType = TableType.TOURNAMENTS;
                    }

                    List<HUDStatistic> hudStatistics = Preferences.getInstance().getAIAnalysisHUDStatistics(tableType);

                    html.append("<tr>");
                    String playerName = playerAlias.getName();
                    html.append("<td style=\"font-weight: bold;border-bottom: 1px solid #ccc;\">" )
                            .append(escapeHtml(playerName))
                            .append(playerIsHero ? " (Hero)" : "")
                            .append("</td>");
                    html.append("<td style=\"border-bottom: 1px solid #ccc;\">" )
                            .append(i)
                            .append("</td>");

                    copyPasteText.append(playerName).append(playerIsHero ? " (Hero)" : "").append(", Seat ").append(i).append(", ");

                    int size = hudStatistics.size();
                    StringBuilder hudStatsCopyPaste = new StringBuilder();
                    for (int sizeIndex = 0; sizeIndex < size; sizeIndex++) {
                        HUDStatistic hudStatistic = hudStatistics.get(sizeIndex);
                        String hudStatAbbrevation = hudStatistic.getAbbreviation();
                        if (!StringUtils.isBlank(hudStatAbbrevation)) {
                            String hudStatValue = hudStatistic.apply(hudPlayer, false, showProbabilities, showFractions);
                            // Blank, "--" and "??" values all become "--", so missing data looks
                            // the same in both outputs.
                            if (StringUtils.isBlank(hudStatValue) || "--".equals(hudStatValue) || "??".equals(hudStatValue)) {
                                hudStatValue = "--";
                            }
                            // Every statistic except AF, Seat, TBB and # gets a percent sign. For
                            // example a value of 23 shows as 23%, while an AF of 2.1 stays 2.1.
                            // The "--" placeholder also becomes --%.
                            if (!(hudStatAbbrevation.equals("AF") || hudStatAbbrevation.equals("Seat") || hudStatAbbrevation.equals("TBB") || hudStatAbbrevation.equals("#"))) {
                                hudStatValue += "%";
                            }
                            html.append("<td style=\"border-bottom: 1px solid #ccc;\">" + hudStatValue + "</td>");

                            hudStatsCopyPaste.append(hudStatAbbrevation).append("=").append(hudStatValue).append(", ");
                        }
                    }
                    String value = hudStatsCopyPaste.toString();
                    if (!value.isEmpty()) {
                        // Removes the trailing separator. For example "VPIP=23%, AF=2.1, " becomes
                        // "VPIP=23%, AF=2.1" once cut at its last comma.
                        copyPasteText.append(value.substring(0, value.lastIndexOf(","))); //append substring without the last comma
                    }
                    html.append("</tr>");
                    copyPasteText.append("\n");
                }
            }
        }

        html.append("</tbody></table>");
        copyPasteText.append("\n");
    }

    /**
     * Borrows the default font of an HTML editor pane at 14 points, so the plain text views match
     * the look of the HTML views.
     */
    private JTextArea createTextArea() {
        final JTextArea textArea = new JTextArea();
        textArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        textArea.setEditable(false);
        final Font font = new JEditorPane("text/html", "").getFont();
        textArea.setFont(font.deriveFont(14.0f));
        return textArea;
    }

    /**
     * Read-only HTML pane. Its FormattedTextTransferHandler takes part in the copy button's
     * select-all-and-copy path for the formatted card.
     */
    private JEditorPane createTextPane() {
        final JEditorPane textArea = new JEditorPane("text/html", "");
        textArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        textArea.setEditable(false);

        textArea.setTransferHandler(new FormattedTextTransferHandler());

        return textArea;
    }

    /**
     * Styled inline with the same settings formatButton applies, using the middle segment
     * position.
     */
    private JToggleButton createRawTextButton() {
        final JToggleButton button = new JToggleButton(new AbstractAction(Translations.translate("handreplayer.view.rawtext")) {
            public void actionPerformed(ActionEvent e) {
                formattedButton.setSelected(false);
                rawTextButton.setSelected(true);
                twoPlusTwoButton.setSelected(false);
                handAnalysisAIButton.setSelected(false);

                selectCard(RAW_TEXT);
            }
        });

        button.addChangeListener(new ToggleButtonColorListener());
        button.putClientProperty("JButton.buttonType", "segmentedTextured");
        button.putClientProperty("JButton.segmentPosition", "middle");
        button.putClientProperty("JComponent.sizeVariant", "small");
        button.setFocusable(false);
        button.setSelected(false);
        return button;
    }

    /**
     * The only place the card is switched. Any new view change should go through it so
     * selectedCardName, and therefore the copy button, follows the visible card.
     */
    final void selectCard(String cardName) {
        cardLayout.show(cards, cardName);
        selectedCardName = cardName;
    }

    /**
     * Each view toggle selects itself, clears the other three and then switches the card.
     * ToggleButtonColorListener reacts to those selection changes.
     */
    private JToggleButton createFormattedButton() {
        final JToggleButton button = new JToggleButton(new AbstractAction(Translations.translate("handreplayer.view.formatted")) {
            public void actionPerformed(ActionEvent e) {
                formattedButton.setSelected(true);
                rawTextButton.setSelected(false);
                twoPlusTwoButton.setSelected(false);
                handAnalysisAIButton.setSelected(false);

                selectCard(FORMATTED);
            }
        });

        formatButton(button, "first");
        return button;
    }

    private JToggleButton createTwoPlusTwoTextButton() {
        final JToggleButton button = new JToggleButton(new AbstractAction(Translations.translate("handreplayer.view.twoplustwo")) {
            public void actionPerformed(ActionEvent e) {
                formattedButton.setSelected(false);
                rawTextButton.setSelected(false);
                twoPlusTwoButton.setSelected(true);
                handAnalysisAIButton.setSelected(false);

                selectCard(TWO_PLUS_TWO);
            }
        });

        formatButton(button, "middle");
        return button;
    }

    /**
     * Non-subscribers see a different label, and createButtonBar hides this toggle for them
     * anyway.
     */
    private JToggleButton createAIAnalysisButton() {
        String aiButtonText = Translations.translate("handreplayer.view.ai.analysis");
        if(!AppConstants.SHARK_SCOPE_ALWAYS_ENABLED && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)){
            aiButtonText = Translations.translate("handreplayer.view.ai.analysis.sharkscope");
        }

        final JToggleButton button = new JToggleButton(new AbstractAction(aiButtonText) {
            public void actionPerformed(ActionEvent e) {
                formattedButton.setSelected(false);
                rawTextButton.setSelected(false);
                twoPlusTwoButton.setSelected(false);
                handAnalysisAIButton.setSelected(true);

                selectCard(AI_ANALYSIS);
            }
        });

        formatButton(button, "last");
        return button;
    }

    /**
     * Shared styling for the segmented toggles. The segment type places the button at the first,
     * middle or last position in the group.
     */
    private void formatButton(JToggleButton button, String segmentType) {

        button.addChangeListener(new ToggleButtonColorListener());
        button.putClientProperty("JButton.buttonType", "segmentedTextured");
        button.putClientProperty("JButton.segmentPosition", segmentType);
        button.putClientProperty("JComponent.sizeVariant", "small");
        button.setFocusable(false);
        button.setSelected(false);
    }

    /**
     * Loads a new hand and resets every view for it. Call it on the event dispatch thread, since
     * it updates Swing components directly.
     */
    public void setText(String text, Hand hand) {
        rawTextArea.setText(text);
        rawTextArea.setCaretPosition(0);

        // The hand must be stored before isAIAnalysisAllowed runs, because eligibility is judged
        // from this.hand.
        this.hand = hand;

        //create player stats and pass them to sharkScopeHandAnonymizer
        StringBuilder dummystringbuilder = new StringBuilder();
        StringBuilder copyPasteText = new StringBuilder();
        // Builds the full player statistics, with no players excluded, and keeps only the plain
        // text. The HTML builder is thrown away. Note that these statistics come from
        // replayerModel's hand, not from the hand argument.
        createPlayerSummarySection(dummystringbuilder, copyPasteText, new HashMap<>());
        String playerStatsAsString = copyPasteText.toString().trim();
        // The anonymizer gets the stats text now, so later feedback can send getAnonymizedHandText
        // for this exact hand.
        sharkScopeHandAnonymizer.anonymize(hand, playerStatsAsString);

        this.canDoAIAnalysis = isAIAnalysisAllowed();

        try {
            formattedTextArea.setText(HandFormatter.create(hand, false).toHtml());

            twoPlusTwoTextArea.setText(HandFormatter.createSummary(hand, false).toHtml());
            twoPlusTwoTextArea.setCaretPosition(0);

            formattedButton.setSelected(true);
            rawTextButton.setSelected(false);
            twoPlusTwoButton.setSelected(false);
            handAnalysisAIButton.setSelected(false);

            // A blank one-cell table replaces the previous hand's analysis until a stored or
            // fetched one is filled in.
            analysisAITextArea.setText("<html><table><tr><td> </td></tr></table></html>");
            if (fetchAIAnalysisButton != null) {
                fetchAIAnalysisButton.setVisible(canDoAIAnalysis);
                fetchAIAnalysisButton.setEnabled(canDoAIAnalysis);
                fetchAIAnalysisButton.setText(Translations.translate("handreplayer.fetch.from.sharkscope"));
                // Only eligible hands check the database. showSavedAIAnalysis also sets
                // hasAlreadyAIAnalysis, which showHandAIAnalysis reads later.
                if (canDoAIAnalysis) {
                    showSavedAIAnalysis();
                }
                aiAnalysisPrecisionJComboBox.setVisible(false);
                cannotDoAnalysisLabel.setVisible(!canDoAIAnalysis);

                voteBox.setVisible(false);
                setVoteCommentsAndSubmitButtonVisibility(false);
                voteCommentsTextArea.setText("");
            }

            selectCard(FORMATTED);
        } catch (Exception e) {
            formattedTextArea.setText("Unable to format this hand: " + e);
            Log.error(e);
        }

        // The flag is cleared before the call, so the requested analysis view opens exactly once,
        // for this hand.
        if (showAIAnalysisOnNextHand) {
            showAIAnalysisOnNextHand = false;
            showHandAIAnalysis();
        }
    }

    private static ImageIcon scaleIcon(final ImageIcon icon, final int w, final int h) {
        final Image newImage = icon.getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH);
        return new ImageIcon(newImage);
    }

    /**
     * Both conditions must hold: the disclaimer has been accepted and
     * AiHandAnalysisAction.isHandEligible accepts the current hand. The static test flag bypasses
     * both checks.
     */
    final boolean isAIAnalysisAllowed() {
        if(AI_ANALYSIS_ALWAYS_ON_TEST) return true;

        return disclaimerAccepted && AiHandAnalysisAction.isHandEligible(this.hand);
    }

    /**
     * A null argument goes through String.valueOf and is escaped as the text "null". For example,
     * "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
     */
    private static String escapeHtml(String text) {
        String s = String.valueOf(text);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Asks the scroll pane to bring the button's bounds rectangle into view.
     */
    private static void scrollToButton(JScrollPane scrollPane, JComponent button) {
        Rectangle rect = button.getBounds();
        scrollPane.scrollRectToVisible(rect);
    }
}
