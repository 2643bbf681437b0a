/*
 * Builds a Swing panel that shows one poker hand in up to four switchable views: a formatted HTML
 * summary, the raw hand text, an action-log text, and an AI analysis view when the AI analysis
 * preference is on. A row of toggle buttons drives a CardLayout through selectCard, which also
 * records the shown card so the copy button knows which view to copy. setText must run for each
 * new hand: it fills the text views, prepares the anonymizer with a plain-text player statistics
 * table, and decides whether AI analysis is allowed. fillUpAndShowHandAIAnalysisCard renders a
 * received analysis twice, as HTML and as a plain-text copy. Feedback votes are uploaded on a
 * worker thread, and their results are posted back to the event thread.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.clipboard.ClipboardUtil;
import com.ixmemex.evlador.formatting.HandAnonymizer;
import com.ixmemex.evlador.formatting.HandFormatter;
import com.ixmemex.evlador.formatting.HandTransferHandler;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.PlayerHudSummary;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.replayer.Replayer;
import com.ixmemex.evlador.replayer.ToggleForegroundListener;
import com.ixmemex.evlador.sharkscope.SharkScopeAIAction;
import com.ixmemex.evlador.sharkscope.SharkScopeAIAnalysis;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Images;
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
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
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

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel state is changed on the Swing event thread, except in the vote upload, which reads
 * handAnalysisRequestId, voteAnalysisText and the anonymizer from a worker thread.
 */
public class HandHistoryTextPanel extends JPanel {

    /**
     * Icons for the two feedback toggles, loaded once for the class. The toggles carry no text, so
     * their meaning reaches the user only through their tool tips.
     */
    private static final Icon ICON_THUMBS_UP = Images.loadIcon("thumbs_up.png");
    private static final Icon ICON_THUMBS_DOWN = Images.loadIcon("thumbs_down.png");
    private static final Logger log = LoggerFactory.getLogger(HandHistoryTextPanel.class);
    /**
     * Card names for the CardLayout. selectCard and the copy button's switch work on exactly these
     * four strings, so a new view needs a new constant, a card added under it and a case in that
     * switch.
     */
    public static final String FORMATTED = "FORMATTED";
    public static final String RAW_TEXT = "RAW_TEXT";
    public static final String TWO_PLUS_TWO = "TWO_PLUS_TWO";
    public static final String AI_ANALYSIS = "AI_ANALYSIS";

    /**
     * Holds one child per card name. The AI card is present only when the AI analysis preference
     * was on when the panel was constructed.
     */
    final JPanel cards;
    private final CardLayout cardLayout;
    /**
     * Assigned only in the subscribed branch of createHandAIAnalysisPanel and null otherwise.
     * showHandAIAnalysis and setText test it for null to tell which AI layout was built.
     */
    JButton fetchAIAnalysisButton;
    /**
     * Like fetchAIAnalysisButton, the precision combo and the vote controls are assigned only in
     * the subscribed branch and stay null in the other.
     */
    private JComboBox<AIAnalysisPrecision> aiAnalysisPrecisionJComboBox;
    private JToggleButton voteGoodAIAnalysisButton;
    private JToggleButton voteBadAIAnalysisButton;
    private JLabel voteCommentsLabel;
    private JTextArea voteCommentsTextArea;
    private JButton voteSubmitButton;
    /**
     * Wraps the thumbs toggles, the comment field and the submit button. It starts hidden, and
     * both setText and a successful vote hide it again.
     */
    Box voteBox;

    private static final String KEY_ORIGINAL = "orig_text";
    public static final String KEY_ANONYMIZED = "anon_text";
    private final JTextArea rawTextArea;
    private final JEditorPane formattedTextArea;
    final JEditorPane analysisAITextArea;
    private final JTextArea twoPlusTwoTextArea;
    /**
     * Mirrors the card that the CardLayout currently shows. Only selectCard updates it, and it
     * starts at FORMATTED to match the first card added.
     */
    private String selectedCardName = FORMATTED;
    JToggleButton formattedButton;
    JToggleButton rawTextButton;
    JToggleButton twoPlusTwoButton;
    JToggleButton handAnalysisAIButton;
    /**
     * Source of the per-seat HUD summaries and of the hand whose table size and hero shape the
     * statistics table.
     */
    private final Replayer replayerModel;
    /**
     * Set by setText. isAIAnalysisAllowed reads it, so it must be assigned before that check runs.
     */
    Hand hand;
    JLabel cannotDoAnalysisLabel;
    /**
     * Plain-text twin of the rendered analysis. The copy button copies it while the AI card is
     * shown, and it is reset to empty when no analysis arrives.
     */
    private String handAnalysisCopyPasteText = "";
    String voteAnalysisText = "";

    /**
     * Starts at -1 and is sent with every feedback vote, together with the vote text and the
     * anonymizer's prompt.
     */
    int handAnalysisRequestId = -1;
    /**
     * Shared with the vote upload, which asks it to build a prompt. setText prepares it with each
     * new hand and that hand's statistics summary.
     */
    final HandAnonymizer sharkScopeHandAnonymizer;
    /**
     * Cached result of isAIAnalysisAllowed, refreshed by setText and showHandAIAnalysis. setText
     * uses it to show either the fetch button or the forbidden label.
     */
    boolean canDoAIAnalysis = false;
    /**
     * True once the disclaimer preference holds a positive value or the user accepts the dialog in
     * this session. isAIAnalysisAllowed refuses analysis while it is false.
     */
    private boolean disclaimerAccepted;
    private JScrollPane analysisAIScrollPane;
    /**
     * While true, the next focus loss pulls focus back to this panel and then clears the flag.
     */
    boolean receivedAIAnalysis = false;

    public HandHistoryTextPanel(Replayer replayerModel, HandAnonymizer sharkScopeHandAnonymizer) {
        // Acceptance is stored as a date number, so any positive stored value counts as accepted,
        // and zero or below means the disclaimer dialog is still owed.
        this.disclaimerAccepted = Preferences.getInt(UserDefaults.HUD_AI_HAND_ANALYSIS_DISCLAIMER_ACCEPTED) > 0;
        // The four text views are built first because the card setup below embeds them. The copy
        // button's action also reads them when it is clicked.
        this.rawTextArea = createTextArea();
        this.formattedTextArea = createTextPane();
        this.analysisAITextArea = createTextPane();
        this.twoPlusTwoTextArea = createTextArea();

        this.replayerModel = replayerModel;
        this.sharkScopeHandAnonymizer = sharkScopeHandAnonymizer;
        cardLayout = new CardLayout();
        // CardLayout places every card at the same bounds and shows one at a time. FORMATTED, the
        // first card added, stays visible until selectCard changes it.
        cardLayout.setHgap(0);
        cards = new JPanel(cardLayout);
        setLayout(new BorderLayout());

        add(createButtonBar(), BorderLayout.NORTH);

        cards.add(embedInScrollPane(formattedTextArea), FORMATTED);
        cards.add(embedInScrollPane(rawTextArea), RAW_TEXT);
        cards.add(createTwoPlusTwoPanel(), TWO_PLUS_TWO);

        // The same preference hides the AI toggle in createButtonBar, so the card and its button
        // appear together or not at all. With the preference off, createHandAIAnalysisPanel never
        // runs, and the fetch button, vote controls and forbidden label all stay null.
        if (Preferences.getBoolean(UserDefaults.AI_ANALYSIS_ENABLED)) {
            this.analysisAIScrollPane = createHandAIAnalysisPanel(analysisAITextArea);
            cards.add(analysisAIScrollPane, AI_ANALYSIS);
        }

        add(cards, BorderLayout.CENTER);

        // The panel must be focusable for the requestFocusInWindow call in the listener below to
        // take effect.
        setFocusable(true);
        this.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent event) {
                // Reclaims focus only once after an analysis is received. Resetting the flag keeps
                // the panel from fighting every later focus change.
                if (receivedAIAnalysis) {
                    Log.info("HandHistoryTextPanel focus lost, requesting back.");
                    HandHistoryTextPanel.this.requestFocusInWindow();
                    receivedAIAnalysis = false;
                }
            }
        });
    }

    /**
     * Switches to the AI card from outside the button bar. When the fetch button exists, the
     * permission flag is refreshed and the button is clicked in code, which runs its action just
     * as a user click would. Without the fetch button, the analysis pane is cleared so the card
     * shows only its notices.
     */
    public void showHandAIAnalysis() {
        if (this.fetchAIAnalysisButton != null) {
            // Check if AI analysis is allowed.
            canDoAIAnalysis = isAIAnalysisAllowed();
            // Deferred with invokeLater so the click and the toggle changes run on the event
            // thread, after any events already queued, whatever thread calls this method.
            SwingUtilities.invokeLater(() -> {
                HandHistoryTextPanel.this.fetchAIAnalysisButton.doClick();
                HandHistoryTextPanel.this.formattedButton.setSelected(false);
                HandHistoryTextPanel.this.rawTextButton.setSelected(false);
                HandHistoryTextPanel.this.twoPlusTwoButton.setSelected(false);
                HandHistoryTextPanel.this.handAnalysisAIButton.setSelected(true);
                HandHistoryTextPanel.this.selectCard(AI_ANALYSIS);
                HandHistoryTextPanel.this.analysisAITextArea.repaint();
            });
        } else {
            // Enforce subscription first.
            SwingUtilities.invokeLater(() -> {
                // Clearing the pane leaves the warning and the subscription-required label as the
                // card's only visible content.
                HandHistoryTextPanel.this.analysisAITextArea.setText("");
                HandHistoryTextPanel.this.formattedButton.setSelected(false);
                HandHistoryTextPanel.this.rawTextButton.setSelected(false);
                HandHistoryTextPanel.this.twoPlusTwoButton.setSelected(false);
                HandHistoryTextPanel.this.handAnalysisAIButton.setSelected(true);
                HandHistoryTextPanel.this.selectCard(AI_ANALYSIS);
                HandHistoryTextPanel.this.analysisAITextArea.repaint();
            });
        }
    }

    /**
     * The action-log view sits under a bold white notice label, unlike the formatted and raw
     * views, which are bare scroll panes.
     */
    private JPanel createTwoPlusTwoPanel() {
        JPanel jPanel = new JPanel();

        jPanel.setLayout(new BorderLayout());
        JScrollPane jScrollPane = embedInScrollPane(twoPlusTwoTextArea);
        JLabel disclaimerText = new JLabel(Messages2.getMessage("handreplayer.twoplustwoinfo"));
        disclaimerText.setFont(disclaimerText.getFont().deriveFont(Font.BOLD));
        disclaimerText.setOpaque(true);
        disclaimerText.setBackground(Color.WHITE);
        disclaimerText.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
        jPanel.add(disclaimerText, BorderLayout.NORTH);
        jPanel.add(jScrollPane, BorderLayout.CENTER);
        return jPanel;
    }

    /**
     * The toggles are kept in fields because every toggle action, setText and the analysis methods
     * set all four selections by hand. That is how they act as one exclusive group without a
     * ButtonGroup.
     */
    private JComponent createButtonBar() {
        this.formattedButton = createFormattedButton();
        this.rawTextButton = createRawTextButton();
        this.twoPlusTwoButton = createTwoPlusTwoTextButton();
        this.handAnalysisAIButton = createAIAnalysisButton();
        JButton copyToClipboard = createCopyToClipboardButton();
        // The AI toggle's visibility follows the same preference that decides whether the
        // constructor adds the AI card.
        handAnalysisAIButton.setVisible(Preferences.getBoolean(UserDefaults.AI_ANALYSIS_ENABLED));
        // Glue takes up the spare width, pushing the copy button to the right edge, apart from the
        // view toggles.
        return BoxBuilder.createHorizontal()
                .addRigidArea(10, 0)
                .add(formattedButton)
                .add(rawTextButton)
                .add(twoPlusTwoButton)
                .add(handAnalysisAIButton)
                .addHorizontalGlue()
                .add(copyToClipboard)
                .getBox();
    }

    @NotNull
    private JButton createCopyToClipboardButton() {
        JButton button = new JButton(new AbstractAction(Messages2.getMessage("handreplayer.copytoclipboard")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Copies whichever view is shown. The three text views use select-all and their
                // own copy, so the formatted HTML pane goes through its HandTransferHandler. The
                // AI card instead copies the prepared plain text, leaving the styled HTML behind.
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
                        ClipboardUtil.copyText(handAnalysisCopyPasteText);
                        break;
                    default:
                        // Reached only if selectCard was given a name other than the four card
                        // constants.
                        throw new IllegalStateException("selectedCardName = " + selectedCardName);
                }
            }
        });
        button.putClientProperty("JComponent.sizeVariant", "small");
        // Not focusable, so clicking it leaves keyboard focus where it was, as with the view
        // toggles.
        button.setFocusable(false);
        button.setSelected(false);
        return button;
    }

    private JScrollPane embedInScrollPane(JComponent component) {
        JScrollPane jScrollPane = new JScrollPane(component);
        jScrollPane.setBorder(BorderFactory.createEmptyBorder()); // removes old style etched border
        return jScrollPane;
    }

    /**
     * Builds the AI card's content around the given HTML pane. Without authentication and with the
     * service preference off, it builds a static notice with no fetch or vote controls. Otherwise
     * it builds the full layout: fetch button, precision combo, analysis pane and a hidden vote
     * box. A disclaimer dialog that is still owed is only queued here, so it appears after the
     * constructor returns.
     */
    private JScrollPane createHandAIAnalysisPanel(JComponent component) {
        // Confirm the AI hand analysis disclaimer, if not yet accepted.
        if (!disclaimerAccepted) {
            final String message1 = Messages2.getMessage("handreplayer.ai.disclaimer");
            final String message2 = Messages2.getMessage("button.yes");
            final String message3 = Messages2.getMessage("button.cancel");
            // Queued because the panel is still being built when this runs. Until the user
            // answers, disclaimerAccepted stays false and isAIAnalysisAllowed refuses analysis.
            SwingUtilities.invokeLater(() -> {
                if (DialogUtils.showConfirmDialog(Launcher.getInstance().getMainFrame(), message1, "", message2, message3)) {
                    // UI thread
                    int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
                    // today is the current day formatted as the digits yyyyMMdd and parsed to an
                    // int. It is always positive, so on later runs it passes the > 0 check in the
                    // constructor.
                    Preferences.setInt(UserDefaults.HUD_AI_HAND_ANALYSIS_DISCLAIMER_ACCEPTED, today);
                    this.disclaimerAccepted = true;
                } else {
                    // Declining is not stored, so the dialog is queued again the next time a panel
                    // is constructed.
                    this.disclaimerAccepted = false;
                }
            });
        }

        component.setAlignmentX(Component.LEFT_ALIGNMENT);
        component.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));

        JLabel disclaimerText = new JLabel(Messages2.getMessage("handreplayer.ai.warning"));
        disclaimerText.setFont(disclaimerText.getFont().deriveFont(Font.BOLD));
        disclaimerText.setOpaque(true);
        disclaimerText.setBackground(Color.WHITE);
        disclaimerText.setAlignmentX(Component.LEFT_ALIGNMENT);
        disclaimerText.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));

        // Created in both branches but added only to the full layout. setText shows it exactly
        // when analysis is not allowed.
        cannotDoAnalysisLabel = new JLabel(Messages2.getMessage("handreplayer.ai.analysis.forbidden"));
        cannotDoAnalysisLabel.setFont(disclaimerText.getFont().deriveFont(Font.BOLD));
        cannotDoAnalysisLabel.setOpaque(true);
        cannotDoAnalysisLabel.setBackground(Color.WHITE);
        cannotDoAnalysisLabel.setVisible(false);
        cannotDoAnalysisLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        cannotDoAnalysisLabel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));

        // Uses the same condition that chooses the toggle label in createAIAnalysisButton, so the
        // toggle's text matches the layout built here.
        if (!AppSettings.SHARKSCOPE_AUTHENTICATED && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            JLabel requiredSkSub = new JLabel(Messages2.getMessage("handreplayer.ai.requires.subscription"));
            requiredSkSub.setFont(requiredSkSub.getFont().deriveFont(Font.BOLD));
            requiredSkSub.setOpaque(true);
            requiredSkSub.setBackground(Color.WHITE);
            requiredSkSub.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
            requiredSkSub.setAlignmentX(Component.LEFT_ALIGNMENT);

            BoxBuilder bb = BoxBuilder.createVertical()
                    .addVerticalStrut(5)
                    .add(disclaimerText)
                    .addVerticalStrut(10)
                    .add(requiredSkSub)
                    .addVerticalStrut(10)
                    .add(component);
            Box box = bb.getBox();
            box.setAlignmentX(Component.LEFT_ALIGNMENT);
            return UiComponents.createScrollPane(box);
        } else {
            // The fetch action is a separate class that is given this panel and the button label.
            fetchAIAnalysisButton = new JButton(new HandHistoryTextPanelClosure4(this,
                    Messages2.getMessage("handreplayer.fetch.from.sharkscope")));
            fetchAIAnalysisButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            fetchAIAnalysisButton.setToolTipText(Messages2.getMessage("handreplayer.ai.click.the.button"));
            // Preferred and maximum size are set together because a vertical box stretches a child
            // up to its maximum size. Without the cap the button would span the card's full width.
            fetchAIAnalysisButton.setPreferredSize(new Dimension(320, 25));
            fetchAIAnalysisButton.setMaximumSize(new Dimension(320, 25));
            fetchAIAnalysisButton.putClientProperty("JComponent.sizeVariant", "large");

            // Lists every AIAnalysisPrecision constant. setText and both outcomes of
            // fillUpAndShowHandAIAnalysisCard hide it.
            aiAnalysisPrecisionJComboBox = new JComboBox<>(AIAnalysisPrecision.values());
            aiAnalysisPrecisionJComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            aiAnalysisPrecisionJComboBox.setAlignmentY(Component.LEFT_ALIGNMENT);
            aiAnalysisPrecisionJComboBox.setOpaque(true);
            aiAnalysisPrecisionJComboBox.setBackground(Color.WHITE);
            aiAnalysisPrecisionJComboBox.setPreferredSize(new Dimension(250, 25));
            aiAnalysisPrecisionJComboBox.setMaximumSize(new Dimension(250, 25));

            JLabel voteFeedbackTextLabel = new JLabel(Messages2.getMessage("handreplayer.ai.vote.feedback"));
            // Set border to empty
            voteFeedbackTextLabel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
            voteFeedbackTextLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

            voteSubmitButton = new JButton(new AbstractAction(Messages2.getMessage("handreplayer.ai.vote.submit.feedback")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only the good toggle is tested, so a submit without it selected counts as a
                    // bad vote. The toggle actions keep the submit button visible only while one
                    // of the two toggles is selected.
                    final boolean isGoodVote = HandHistoryTextPanel.this.voteGoodAIAnalysisButton.isSelected();
                    final String message1Confirm = Messages2.getMessage("handreplayer.ai.confirm.vote", isGoodVote ? Messages2.getMessage("handreplayer.ai.vote.good") : Messages2.getMessage("handreplayer.ai.vote.bad"));
                    final String message2 = Messages2.getMessage("button.yes");
                    final String message3 = Messages2.getMessage("button.cancel");
                    // The vote summary is fixed before the dialog opens, for example Vote: Bad,
                    // comment: N/A when the comment is empty or only whitespace.
                    final String userVote = "Vote: " + (isGoodVote ? "Good" : "Bad") + ", comment: " + (StringUtils.isNotBlank(HandHistoryTextPanel.this.voteCommentsTextArea.getText()) ? HandHistoryTextPanel.this.voteCommentsTextArea.getText() : "N/A") ;
                    if (DialogUtils.showConfirmDialog(HandHistoryTextPanel.this.getParent(), message1Confirm, "", message2, message3)) {
                        // The upload runs on a new worker thread so the event thread stays
                        // responsive. Every UI change after it is posted back with invokeLater.
                        Executors.newSingleThreadExecutor().execute(() -> {
                            try {
                                // The analysis text is read on the worker when the upload starts,
                                // not when the confirm dialog closes.
                                final String voteAnalysisText = HandHistoryTextPanel.this.voteAnalysisText.trim();
                                SharkScopeService.getInstance().sendHandAnalysisFeedback(handAnalysisRequestId, userVote, voteAnalysisText, sharkScopeHandAnonymizer.buildPrompt());
                                SwingUtilities.invokeLater(() -> {
                                    final String message1Ok = Messages2.getMessage("handreplayer.ai.you.voted");
                                    final String message2Ok = Messages2.getMessage("button.ok");
                                    DialogUtils.showInfoDialog(HandHistoryTextPanel.this.getParent(), message1Ok, "", message2Ok);
                                    // Hide the vote box again.
                                    HandHistoryTextPanel.this.voteBox.setVisible(false);
                                });
                            } catch (Exception ex) {
                                // Any exception from the upload, including one raised while
                                // building the prompt, lands here and is shown with its message in
                                // a warning dialog. The vote box stays visible so the user can try
                                // again.
                                SwingUtilities.invokeLater(() -> {
                                    final String message1BlueCheck = Messages2.getMessage("handreplayer.ai.error.occurred");
                                    final String message2BlueCheck = ex.getMessage();
                                    final String message3BlueCheck = Messages2.getMessage("button.ok");
                                    DialogUtils.showWarningDialog(HandHistoryTextPanel.this.getParent(), message1BlueCheck, message2BlueCheck, message3BlueCheck);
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

            // The thumbs toggles act as a pair: clicking one clears the other. The comment field
            // and submit button follow the clicked toggle's new state, so deselecting a vote hides
            // them again.
            voteGoodAIAnalysisButton = new JToggleButton(new AbstractAction(null, ICON_THUMBS_UP) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final JToggleButton clickedButton = (JToggleButton) e.getSource();
                    boolean shouldBeSelected = clickedButton.isSelected();
                    setVoteCommentsAndSubmitButtonVisibility(shouldBeSelected);
                    HandHistoryTextPanel.this.voteBadAIAnalysisButton.setSelected(false);
                    if (shouldBeSelected) {
                        // Scrolls so that the newly shown submit button comes into view below the
                        // analysis.
                        scrollToButton(analysisAIScrollPane, voteSubmitButton);
                    }
                }
            });
            voteGoodAIAnalysisButton.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.GRAY));
            voteGoodAIAnalysisButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            voteGoodAIAnalysisButton.setMargin(new Insets(10, 0, 0, 0));
            voteGoodAIAnalysisButton.setToolTipText(Messages2.getMessage("handreplayer.ai.vote.good"));

            voteBadAIAnalysisButton = new JToggleButton(new AbstractAction(null, ICON_THUMBS_DOWN) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final JToggleButton clickedButton = (JToggleButton) e.getSource();
                    boolean shouldBeSelected = clickedButton.isSelected();
                    setVoteCommentsAndSubmitButtonVisibility(shouldBeSelected);
                    HandHistoryTextPanel.this.voteGoodAIAnalysisButton.setSelected(false);
                    if (shouldBeSelected) {
                        scrollToButton(analysisAIScrollPane, voteSubmitButton);
                    }
                }
            });
            voteBadAIAnalysisButton.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.GRAY));
            voteBadAIAnalysisButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            voteBadAIAnalysisButton.setMargin(new Insets(10, 0, 0, 0));
            voteBadAIAnalysisButton.setToolTipText(Messages2.getMessage("handreplayer.ai.vote.bad"));

            voteCommentsLabel = new JLabel(Messages2.getMessage("handreplayer.ai.vote.optional.comment"));
            voteCommentsLabel.setFont(voteFeedbackTextLabel.getFont().deriveFont(Font.BOLD));
            voteCommentsLabel.setOpaque(true);
            voteCommentsLabel.setBackground(Color.WHITE);
            voteCommentsLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.GRAY));
            voteCommentsLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

            // Three rows by eighty columns sets the preferred size. Line wrap keeps long comments
            // within that width instead of widening the card.
            voteCommentsTextArea = new JTextArea(3, 80);
            voteCommentsTextArea.setLineWrap(true);
            voteCommentsTextArea.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.GRAY));
            voteCommentsTextArea.setAlignmentX(Component.LEFT_ALIGNMENT);
            JPanel goodButtonWithVoteCommentsLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            goodButtonWithVoteCommentsLabel.add(voteFeedbackTextLabel);
            goodButtonWithVoteCommentsLabel.add(voteGoodAIAnalysisButton);
            goodButtonWithVoteCommentsLabel.add(voteBadAIAnalysisButton);

            JPanel voteCommentsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JPanel voteCommentsLabelAndTextareaPanel = new JPanel();
            voteCommentsLabelAndTextareaPanel.setLayout(new BoxLayout(voteCommentsLabelAndTextareaPanel, BoxLayout.Y_AXIS));
            voteCommentsLabelAndTextareaPanel.add(voteCommentsLabel);
            voteCommentsLabelAndTextareaPanel.add(Box.createRigidArea(new Dimension(0, 10)));
            voteCommentsLabelAndTextareaPanel.add(voteCommentsTextArea);
            voteCommentsPanel.add(voteCommentsLabelAndTextareaPanel);

            JPanel votingSubmitButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            votingSubmitButtonPanel.add(voteSubmitButton);

            // Stacks the thumbs row, the comment panel and the submit row with fixed gaps. The box
            // is hidden a few lines below, so feedback stays out of view until the box is shown.
            voteBox = BoxBuilder.createVertical()
                    .add(goodButtonWithVoteCommentsLabel)
                    .addVerticalStrut(10)
                    .add(voteCommentsPanel)
                    .addVerticalStrut(10)
                    .add(votingSubmitButtonPanel)
                    .addVerticalStrut(10)
                    .getBox();
            voteBox.setBorder(BorderFactory.createEmptyBorder());
            voteBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            voteBox.setVisible(false);

            // Hides the comment parts as well, so showing the box reveals only the thumbs row
            // until a vote is picked.
            setVoteCommentsAndSubmitButtonVisibility(false);

            // Top to bottom: warning, forbidden notice, fetch button, precision choice, the
            // analysis pane, then the vote box.
            BoxBuilder analysisBB = BoxBuilder.createVertical()
                    .addStrut(5)
                    .addVerticalStrut(5)
                    .add(disclaimerText)
                    .addVerticalStrut(5)
                    .add(cannotDoAnalysisLabel)
                    .addVerticalStrut(5)
                    .add(fetchAIAnalysisButton)
                    .addVerticalStrut(5)
                    .add(aiAnalysisPrecisionJComboBox)
                    .addVerticalStrut(10)
                    .add(component)
                    .addVerticalStrut(10)
                    .add(voteBox);

            Box analysisBox = analysisBB.getBox();
            analysisBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            analysisBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            return UiComponents.createScrollPane(analysisBox);
        }
    }

    /**
     * Toggles the three controls that only matter after a thumbs choice. The thumbs row itself is
     * left alone.
     */
    private void setVoteCommentsAndSubmitButtonVisibility(boolean voteShouldBeVisible) {
        voteCommentsLabel.setVisible(voteShouldBeVisible);
        voteCommentsTextArea.setVisible(voteShouldBeVisible);
        voteSubmitButton.setVisible(voteShouldBeVisible);
    }

    /**
     * Renders a received analysis into the AI pane and shows that card. Each section is written
     * twice, as escaped HTML and as unescaped plain text for the copy button, with both builders
     * filled in the same order. A null analysis shows an error text and re-enables the fetch
     * button for another try. Either way, the tab toggles, vote toggles and comment text are reset
     * before the card is shown.
     */
    final void fillUpAndShowHandAIAnalysisCard(SharkScopeAIAnalysis sharkScopeAIAnalysis, Map<String, Boolean> playerNamesToExclude) {
        // Cleared first so the previous analysis is gone even if building the new content fails
        // part way.
        analysisAITextArea.setText("");

        if (sharkScopeAIAnalysis != null) {
            Log.info("Received SharkScope AI Hand analysis OK.");

            // TRANSLATE
            final String handAnalysisTranslation = Messages2.getMessage("handreplayer.ai.response.hand.analysis");
            final String handSummaryTranslation = Messages2.getMessage("handreplayer.ai.response.hand.summary");
            final String handActionTranslation = Messages2.getMessage("handreplayer.ai.response.action");
            final String handRatingTranslation = Messages2.getMessage("handreplayer.ai.response.rating");
            final String handSummaryStepTranslation = Messages2.getMessage("handreplayer.ai.response.summary");
            final String gameTypeTranslation = Messages2.getMessage("filter.gametype");

            // HTML content
            StringBuilder htmlContent = new StringBuilder();
            // Plain text content for the clipboard
            StringBuilder handAnalysisCopyPasteTextBD = new StringBuilder();

            // The head holds one stylesheet, so each section below needs only class names. The
            // container div caps the text width at 500 pixels.
            htmlContent.append("<html>");
            htmlContent.append("<head><style type=\"text/css\">\n");
            htmlContent.append("body { font-family: sans-serif; font-size: 10px; margin: 0; padding: 5px; }\n");
            htmlContent.append("div.container { width: 500px; margin: 0 auto; word-wrap: break-word; }\n");
            htmlContent.append("h2 { color: #1565C0; border-bottom: 2px solid #1565C0; padding-bottom: 5px; }\n");
            htmlContent.append(".summary, .action { background-color: #fff; border-left: 5px solid #1565C0; padding: 10px; margin-bottom: 5px; word-wrap: normal; \n");
            htmlContent.append(".summary h3, .action h3 { margin-top: 0; color: #1565C0; }\n");
            htmlContent.append(".section-divider { border-top: 1px solid #ccc; margin: 5px 0; }\n");
            htmlContent.append("table { width: 100%; border-collapse: collapse; margin-top: 5px; }\n");
            htmlContent.append("th, td { border: 1px solid #ddd; padding: 4px; text-align: left; }\n");
            htmlContent.append("th { background-color: #2196F3; color: white; }\n");
            htmlContent.append("tr:nth-child(even) { background-color: #f2f2f2; } }");
            htmlContent.append("</style>\n</head>\n");
            htmlContent.append("<body>");
            htmlContent.append("<div class=\"container\">");

            // The plain-text copy starts with the formatter's ad text and a blank line before the
            // analysis.
            handAnalysisCopyPasteTextBD.append(HandFormatter.adText);
            handAnalysisCopyPasteTextBD.append("\n\n");

            String translatedRatingValue;
            String ratingColor = "#000000"; // black

            // The rating picks a label and a color. Null gives N/A in black. GREAT gives the great
            // label in green and POOR the poor label in red, both matched case-insensitively. Any
            // other value becomes the mediocre label in blue; a rating of GOOD, for example, ends
            // up blue and mediocre.
            if (sharkScopeAIAnalysis.getRating() != null) {
                translatedRatingValue = sharkScopeAIAnalysis.getRating() + "";
            } else {
                translatedRatingValue = "N/A";
            }
            if (!translatedRatingValue.isEmpty() && !"N/A".equalsIgnoreCase(translatedRatingValue)) {
                if ("GREAT".equalsIgnoreCase(translatedRatingValue)) {
                    translatedRatingValue = Messages2.getMessage("handreplayer.ai.rating.great");
                    ratingColor = "#4CAF50"; // green
                } else if ("POOR".equalsIgnoreCase(translatedRatingValue)) {
                    translatedRatingValue = Messages2.getMessage("handreplayer.ai.rating.poor");
                    ratingColor = "#e74c3c"; // red
                } else {
                    translatedRatingValue = Messages2.getMessage("handreplayer.ai.rating.mediocre");
                    ratingColor = "#2196F3"; // blue
                }
            }

            // Header of Sharkscope Hand analysis
            htmlContent.append("<h2>").append(handAnalysisTranslation).append("</h2>");

            // Hand Summary category.
            htmlContent.append("<div class=\"summary\">");
            htmlContent.append("<h3>").append(handSummaryTranslation).append("</h3>");
            htmlContent.append("<p style=\"color: ").append(ratingColor).append("; font-weight: bold; font-size: 14px;\">").append(handRatingTranslation).append(": ").append(translatedRatingValue).append("</p>");
            // The rating text and labels come from messages and are written to the HTML unescaped.
            // Model strings such as the game type and summary go through escapeHtml in the HTML
            // and stay raw in the plain text.
            handAnalysisCopyPasteTextBD.append(handRatingTranslation).append(": ").append(translatedRatingValue).append("\n\n");

            htmlContent.append("<p><b>").append(gameTypeTranslation).append(":</b> ").append(escapeHtml(sharkScopeAIAnalysis.getGameType())).append("</p>\n");
            handAnalysisCopyPasteTextBD.append(gameTypeTranslation).append(": ").append(sharkScopeAIAnalysis.getGameType()).append("\n\n");

            htmlContent.append("<p><b>").append(handSummaryStepTranslation).append(":</b> ").append(escapeHtml(sharkScopeAIAnalysis.getSummary())).append("</p>");
            htmlContent.append("</div>\n");
            handAnalysisCopyPasteTextBD.append(handSummaryStepTranslation).append(":").append("\n").append(sharkScopeAIAnalysis.getSummary()).append("\n\n");

            // Divide
            htmlContent.append("<div class=\"section-divider\"></div>");

            // Feedback category.
            // Process hand actions.
            for (SharkScopeAIAction sharkScopeAIAction : sharkScopeAIAnalysis.getActions()) {
                // Writes one block per action step, each followed by its critique. An empty action
                // list leaves only the two section dividers between the summary and the
                // statistics.
                htmlContent.append("<div class=\"action\">");
                htmlContent.append("<h3>").append(handActionTranslation).append(": ");
                final String actionStep = sharkScopeAIAction.getStep();
                htmlContent.append(escapeHtml(actionStep)).append("</h3>");
                handAnalysisCopyPasteTextBD.append(handActionTranslation).append(": ").append(actionStep).append("\n");
                // Displaying hand actions.
                htmlContent.append("<p>");
                final String actionCritique = sharkScopeAIAction.getCritique();
                htmlContent.append(escapeHtml(actionCritique));
                handAnalysisCopyPasteTextBD.append(actionCritique).append("\n\n");

                htmlContent.append("</p>");
                htmlContent.append("</div>\n");
            }
            // Divide
            htmlContent.append("<div class=\"section-divider\"></div>");

            // Player statistics panel
            createPlayerSummarySection(htmlContent, handAnalysisCopyPasteTextBD, playerNamesToExclude);
            htmlContent.append("</div>");

            // Update the text area
            analysisAITextArea.setText(htmlContent.toString());

            // Text used by the copy to clipboard button.
            handAnalysisCopyPasteText = handAnalysisCopyPasteTextBD.toString();
            // On success the fetch button and precision combo are hidden, so this card offers no
            // second request until setText resets them for the next hand.
            this.fetchAIAnalysisButton.setVisible(false);
            aiAnalysisPrecisionJComboBox.setVisible(false);

        } else {
            Log.error("Could not receive SharkScope AI Hand analysis.");
            analysisAITextArea.setText(Messages2.getMessage("handreplayer.no.analysis.received"));

            // Made visible and enabled again so the user can retry the request.
            fetchAIAnalysisButton.setVisible(true);
            fetchAIAnalysisButton.setEnabled(true);
            aiAnalysisPrecisionJComboBox.setVisible(false);
            // Both strings are cleared so nothing from an earlier analysis can be copied or sent
            // with a vote.
            handAnalysisCopyPasteText = "";
            voteAnalysisText = "";
        }
        // These resets run for both outcomes. The vote toggles and comment area they touch are
        // built only in the subscribed layout.
        formattedButton.setSelected(false);
        rawTextButton.setSelected(false);
        twoPlusTwoButton.setSelected(false);
        handAnalysisAIButton.setSelected(true);
        voteGoodAIAnalysisButton.setSelected(false);
        voteBadAIAnalysisButton.setSelected(false);
        voteCommentsTextArea.setText("");
        setVoteCommentsAndSubmitButtonVisibility(false);
        selectCard(AI_ANALYSIS);
    }

    /**
     * Writes the player statistics table into both builders. HUD summaries are keyed by seat, 1 to
     * 10, and seats with no summary or above the table's maximum size are skipped. The header
     * comes from the first seat that passes, so its columns follow that player's table type, while
     * each row picks statistics by its own player's table type. The hand is read from
     * replayerModel, not from setText's parameter.
     */
    private void createPlayerSummarySection(StringBuilder htmlContent, StringBuilder handAnalysisCopyPasteTextBD, Map<String, Boolean> playerNamesToExclude) {
        // Called on every build, so both setText and each rendered analysis ask the replayer for
        // fresh summaries.
        final Map<Integer, PlayerHudSummary> playerHuds = this.replayerModel.refreshPlayerHuds(); // create summary of player stats

        TableSize tableSize = Replayer.getDisplayTableSize(this.replayerModel.getHand());
        final Player hero = this.replayerModel.getHand().getHero();
        boolean showAsProbabilities = Preferences.getBoolean(UserDefaults.HUD_SHOWS_PROBABILITIES);
        boolean showAsFractions = Preferences.getBoolean(UserDefaults.HUD_SHOWS_FRACTIONS);

        // Player Statistics category.
        final String tableStatHeader = Messages2.getMessage("handreplayer.ai.response.player.statistics");
        htmlContent.append("<h2>").append(tableStatHeader).append("</h2>");

        htmlContent.append("<table style=\"border-collapse: collapse; border: 1px solid #ccc; width: 100%;\"><thead>");
        handAnalysisCopyPasteTextBD.append(tableStatHeader).append("\n\n");

        // On a six-seat table, for example, summaries for seats 7 to 10 are ignored even when
        // present.
        for (int seat = 1; seat <= 10; seat++) {
            PlayerHudSummary playerHudSummary = playerHuds.get(seat);
            if ((playerHudSummary == null) || (seat > tableSize.maxPlayers())) {
                continue;
            }
            htmlContent.append("<tr><th style=\"border-bottom: 1px solid #ccc;\">Player</th>");
            htmlContent.append("<th style=\"border-bottom: 1px solid #ccc;\">Seat</th>");
            // A summary with no hand counts as a ring game. Any other table type selects the
            // tournament statistics list.
            TableType tableType = playerHudSummary.getHand() == null || playerHudSummary.getHand().getTableType() == TableType.RING_GAMES ? TableType.RING_GAMES : TableType.TOURNAMENTS;
            List<HUDStatistic> enabledStats = Preferences.getInstance().getAIAnalysisHUDStatistics(tableType);
            for (int i = 0, size = enabledStats.size(); i < size; i++) {
                HUDStatistic stat = enabledStats.get(i);
                String statAbbreviationTitle = stat.getAbbreviation();
                if (StringUtils.isBlank(statAbbreviationTitle)) {
                    continue;
                }
                // The hand-count statistic uses # as its abbreviation. The header shows Hands
                // instead, while the plain-text rows keep #.
                if (statAbbreviationTitle.equals("#")) {
                    statAbbreviationTitle = "Hands";
                }
                htmlContent.append("<th style=\"border-bottom: 1px solid #ccc;\">").append(statAbbreviationTitle).append("</th>");
            }
            htmlContent.append("</tr>");
            break; // Only needs one player.
        }
        htmlContent.append("</thead><tbody>");

        for (int seat = 1; seat <= 10; seat++) {
            final PlayerHudSummary playerHudSummary = playerHuds.get(seat);
            if ((playerHudSummary == null) || (seat > tableSize.maxPlayers())) {
                continue;
            }

            Player currentPlayer = playerHudSummary.getPlayer().getModelPlayer();

            // Players are excluded by name. setText passes an empty map, so every seated player
            // goes into the anonymizer summary.
            if (playerNamesToExclude.containsKey(currentPlayer.getName())) {
                continue;
            }

            // The hero gets a (Hero) suffix after the name, in both the HTML row and the plain
            // text.
            boolean thisPlayerIsHero = currentPlayer.equals(hero);

            StringBuilder extractedPlayerStatisticsByRowSB = new StringBuilder();

            htmlContent.append("<tr>");
            String playerNameAndSeatPartText = currentPlayer.getName() + (thisPlayerIsHero ? " (Hero)" : "");
            htmlContent.append("<td style=\"font-weight: bold;border-bottom: 1px solid #ccc;\">")
                    .append(escapeHtml(playerNameAndSeatPartText))
                    .append("</td>");


            htmlContent.append("<td style=\"border-bottom: 1px solid #ccc;\">")
                    .append(Integer.toString(seat))
                    .append("</td>");
            extractedPlayerStatisticsByRowSB.append(playerNameAndSeatPartText).append(", Seat ").append(Integer.toString(seat)).append(", ");

            TableType tableType = playerHudSummary.getHand() == null || playerHudSummary.getHand().getTableType() == TableType.RING_GAMES ? TableType.RING_GAMES : TableType.TOURNAMENTS;
            List<HUDStatistic> enabledStats = Preferences.getInstance().getAIAnalysisHUDStatistics(tableType);

            StringBuilder extractedTableStatisticsByCellSB = new StringBuilder();
            for (int i = 0, size = enabledStats.size(); i < size; i++) {

                HUDStatistic stat = enabledStats.get(i);
                String statAbbreviationTitle = stat.getAbbreviation();

                if (StringUtils.isBlank(statAbbreviationTitle)) {
                    continue;
                }
                // The false argument and the two display preferences decide how apply formats the
                // value. Blank, -- and ?? all become --. Every statistic except AF, Seat, TBB and
                // # then gets a percent sign, so a missing value for any other statistic shows as
                // --%.
                String statValue = stat.apply(playerHudSummary, false, showAsProbabilities, showAsFractions);
                if (StringUtils.isBlank(statValue) || "--".equals(statValue) || "??".equals(statValue)) {
                    statValue = "--";
                }

                // Handle special characters such as % for specific statistics
                if (!statAbbreviationTitle.equals("AF") && !statAbbreviationTitle.equals("Seat") && !statAbbreviationTitle.equals("TBB") && !statAbbreviationTitle.equals("#")) {
                    // % postfix appended for statistics
                    statValue += "%";
                }

                // Row output for the HTML table and the copy paste text.
                htmlContent.append("<td style=\"border-bottom: 1px solid #ccc;\">").append(statValue).append("</td>");
                // Plain text collects name=value pairs, for example AF=2.1, TBB=45, , and the
                // trailing separator is removed below.
                extractedTableStatisticsByCellSB.append(statAbbreviationTitle).append("=").append(statValue).append(", ");
            }
            // Trim the trailing comma
            final String extractedTableStatistics = extractedTableStatisticsByCellSB.toString();
            // Every pair ends in a comma, so the last comma is always the trailing one: "AF=2.1,
            // TBB=45, " becomes "AF=2.1, TBB=45". With no pairs the string is empty, lastIndexOf
            // returns -1, and nothing is appended.
            final int lastCommaIndex = extractedTableStatistics.lastIndexOf(",");
            extractedPlayerStatisticsByRowSB.append(lastCommaIndex >= 0 ? extractedTableStatistics.substring(0, lastCommaIndex) : extractedTableStatistics);

            htmlContent.append("</tr>");
            // Each player becomes one line, for example Name (Hero), Seat 3, AF=2.1, TBB=45.
            handAnalysisCopyPasteTextBD.append(extractedPlayerStatisticsByRowSB.toString()).append("\n");
        }
        htmlContent.append("</tbody></table>");
        handAnalysisCopyPasteTextBD.append("\n");
    }

    /**
     * A throwaway HTML editor pane is created only to borrow its default font, enlarged to 14
     * points. The plain-text views therefore use that pane's font family at a larger size.
     */
    private JTextArea createTextArea() {
        JTextArea jta = new JTextArea();
        jta.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jta.setEditable(false);
        JEditorPane editorPane = new JEditorPane("text/html", "");
        Font font = editorPane.getFont();
        jta.setFont(font.deriveFont(14f));
        return jta;
    }

    /**
     * Read-only HTML pane whose copy and drag go through HandTransferHandler. It serves both the
     * formatted view and the AI analysis view.
     */
    private JEditorPane createTextPane() {
        JEditorPane editorPane2 = new JEditorPane("text/html", "");
        editorPane2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        editorPane2.setEditable(false);
        editorPane2.setTransferHandler(new HandTransferHandler());
        return editorPane2;
    }

    /**
     * Each view toggle sets all four selections itself, clearing the other three, and then shows
     * its card.
     */
    private JToggleButton createRawTextButton() {
        JToggleButton toggleButton = new JToggleButton(new AbstractAction(Messages2.getMessage("handreplayer.view.rawtext")) {
            public void actionPerformed(ActionEvent e) {
                HandHistoryTextPanel.this.formattedButton.setSelected(false);
                HandHistoryTextPanel.this.rawTextButton.setSelected(true);
                HandHistoryTextPanel.this.twoPlusTwoButton.setSelected(false);
                HandHistoryTextPanel.this.handAnalysisAIButton.setSelected(false);
                HandHistoryTextPanel.this.selectCard(RAW_TEXT);
            }
        });
        toggleButton.addChangeListener(new ToggleForegroundListener());
        // These client properties ask a look and feel that supports them to draw the four toggles
        // as one segmented control. The raw toggle sets them inline, and the others go through
        // formatButton.
        toggleButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        toggleButton.putClientProperty("JButton.segmentPosition", "middle");
        toggleButton.putClientProperty("JComponent.sizeVariant", "small");
        toggleButton.setFocusable(false);
        toggleButton.setSelected(false);
        return toggleButton;
    }

    /**
     * The only place where the shown card and selectedCardName change, which keeps the copy button
     * in step with the visible view.
     */
    final void selectCard(String s) {
        cardLayout.show(cards, s);
        selectedCardName = s;
    }

    private JToggleButton createFormattedButton() {
        JToggleButton toggleButton = new JToggleButton(new AbstractAction(Messages2.getMessage("handreplayer.view.formatted")) {
            public void actionPerformed(ActionEvent e) {
                HandHistoryTextPanel.this.formattedButton.setSelected(true);
                HandHistoryTextPanel.this.rawTextButton.setSelected(false);
                HandHistoryTextPanel.this.twoPlusTwoButton.setSelected(false);
                HandHistoryTextPanel.this.handAnalysisAIButton.setSelected(false);
                HandHistoryTextPanel.this.selectCard(FORMATTED);
            }
        });
        formatButton(toggleButton, "first");
        return toggleButton;
    }

    private JToggleButton createTwoPlusTwoTextButton() {
        JToggleButton toggleButton = new JToggleButton(new AbstractAction(Messages2.getMessage("handreplayer.view.twoplustwo")) {
            public void actionPerformed(ActionEvent e) {
                HandHistoryTextPanel.this.formattedButton.setSelected(false);
                HandHistoryTextPanel.this.rawTextButton.setSelected(false);
                HandHistoryTextPanel.this.twoPlusTwoButton.setSelected(true);
                HandHistoryTextPanel.this.handAnalysisAIButton.setSelected(false);
                HandHistoryTextPanel.this.selectCard(TWO_PLUS_TWO);
            }
        });
        formatButton(toggleButton, "middle");
        return toggleButton;
    }

    private JToggleButton createAIAnalysisButton() {
        // The label depends on the same condition that chooses between the AI card's two layouts.
        String buttonName2 = (!AppSettings.SHARKSCOPE_AUTHENTICATED && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) ? Messages2.getMessage("handreplayer.view.ai.analysis.sharkscope") : Messages2.getMessage("handreplayer.view.ai.analysis");
        JToggleButton toggleButton = new JToggleButton(new AbstractAction(buttonName2) {
            public void actionPerformed(ActionEvent e) {
                HandHistoryTextPanel.this.formattedButton.setSelected(false);
                HandHistoryTextPanel.this.rawTextButton.setSelected(false);
                HandHistoryTextPanel.this.twoPlusTwoButton.setSelected(false);
                HandHistoryTextPanel.this.handAnalysisAIButton.setSelected(true);
                HandHistoryTextPanel.this.selectCard(AI_ANALYSIS);
            }
        });
        formatButton(toggleButton, "last");
        return toggleButton;
    }

    /**
     * segmentPosition is first, middle or last, matching the toggle's place in the bar: formatted
     * first, raw and action log in the middle, AI last.
     */
    private void formatButton(JToggleButton toggleButton, String segmentPosition) {
        toggleButton.addChangeListener(new ToggleForegroundListener());
        toggleButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        toggleButton.putClientProperty("JButton.segmentPosition", segmentPosition);
        toggleButton.putClientProperty("JComponent.sizeVariant", "small");
        toggleButton.setFocusable(false);
        toggleButton.setSelected(false);
    }

    /**
     * Loads a new hand into every view and resets the AI card. The raw text goes in first and
     * outside the try, so it is shown even if formatting fails. The statistics table is built into
     * throwaway builders only to get its plain text, which prepares the anonymizer along with the
     * hand. On success the formatted view is selected; an exception leaves an error text in the
     * formatted pane and skips the remaining resets.
     */
    public void setText(String events, Hand hand) {
        rawTextArea.setText(events);
        // Caret moved to the start so the scroll pane shows the top of the hand text.
        rawTextArea.setCaretPosition(0);
        this.hand = hand;
        // Prepare the SharkScope hand anonymizer with the player statistics summary.
        final StringBuilder htmlContent2 = new StringBuilder();
        final StringBuilder handAnalysisCopyPasteTextBD2 = new StringBuilder();
        Map<String, Boolean> oNames2 = new HashMap<>();
        createPlayerSummarySection(htmlContent2, handAnalysisCopyPasteTextBD2, oNames2);
        // Only the plain text is kept, trimmed so that trailing blank lines from the table builder
        // are not passed on.
        final String handSummaryByTable = handAnalysisCopyPasteTextBD2.toString().trim();

        sharkScopeHandAnonymizer.prepare(hand, handSummaryByTable);
        // Runs after hand is assigned, because isAIAnalysisAllowed reads that field.
        canDoAIAnalysis = isAIAnalysisAllowed();

        try {
            // Formatting exceptions are not propagated; the raw-text tab has already been updated.
            formattedTextArea.setText(HandFormatter.createSummaryFormatter(hand, false).toHtml());
            twoPlusTwoTextArea.setText(HandFormatter.createActionLogFormatter(hand, false).toHtml());
            twoPlusTwoTextArea.setCaretPosition(0);
            formattedButton.setSelected(true);
            rawTextButton.setSelected(false);
            twoPlusTwoButton.setSelected(false);
            handAnalysisAIButton.setSelected(false);
            // Replaces any earlier analysis with a blank one-cell HTML document.
            analysisAITextArea.setText("<html><table><tr><td> </td></tr></table></html>");
            // Only the subscribed layout has these controls. The forbidden label shows exactly
            // when the fetch button is hidden and disabled.
            if (fetchAIAnalysisButton != null) {
                fetchAIAnalysisButton.setVisible(canDoAIAnalysis);
                fetchAIAnalysisButton.setEnabled(canDoAIAnalysis);
                aiAnalysisPrecisionJComboBox.setVisible(false);
                cannotDoAnalysisLabel.setVisible(!canDoAIAnalysis);
                voteBox.setVisible(false);
                setVoteCommentsAndSubmitButtonVisibility(false);
                voteCommentsTextArea.setText("");
            }
            selectCard(FORMATTED);
        } catch (Exception ex) {
            formattedTextArea.setText("Unable to format this hand: " + ex);
            Log.error(ex);
        }
    }

    /**
     * Returns a new icon rescaled smoothly to w by h pixels. The source icon is not changed.
     */
    private static ImageIcon scaleIcon(ImageIcon icon, int w, int h) {
        Image image = icon.getImage(); // transform it
        Image newimg = image.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH); // scale it the smooth way
        return new ImageIcon(newimg);  // transform it back
    }

    /**
     * Analysis is allowed only with a hand that has a start time and an accepted disclaimer, and
     * only when the hand's poker network matches none of the rooms found installed. With no
     * installed rooms, any such hand is allowed.
     */
    final boolean isAIAnalysisAllowed() {
        if (this.hand != null && this.hand.getStartTime() != null && this.disclaimerAccepted) {
            final List<PokerRoomInfo> installedRooms = PokerRoomInfo.findAllInstalledRooms();
            for (PokerRoomInfo roomInfo : installedRooms) {
                if (this.hand.getPokerNetwork() == roomInfo.getPokerNetwork()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Uses String.valueOf, so a null value becomes the text "null" rather than throwing. Escapes
     * the five HTML-sensitive characters, for example turning a<b into a&lt;b.
     */
    private static String escapeHtml(Object value) {
        final String s = String.valueOf(value);
        // The initial capacity is the input length. Each escaped character makes the result
        // longer, and the builder grows as needed.
        final StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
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
     * Asks the scroll pane to scroll so that the rectangle given by the button's bounds becomes
     * visible.
     */
    private static void scrollToButton(JScrollPane scrollPane, JComponent button) {
        // Retrieve the bounds of the button
        final Rectangle bounds = button.getBounds();
        scrollPane.scrollRectToVisible(bounds);
    }

}
