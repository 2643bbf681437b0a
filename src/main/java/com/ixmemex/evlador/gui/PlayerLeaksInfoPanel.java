/*
 * Swing panel that shows five leak detector views for one player, one at a time, switched by a row
 * of segmented buttons. The full constructor builds the five detectors for the given player and
 * adds their content as named cards in a CardLayout panel, with the buttons placed above it. Each
 * button's action calls setLeakDetectorPanelCard, which records the card name and shows that card.
 * The no-argument constructor only sets layout, background and border.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.BlindStealingLeakDetector;
import com.ixmemex.evlador.PocketPairsLeakDetector;
import com.ixmemex.evlador.PositionalAwarenessLeakDetector;
import com.ixmemex.evlador.PreflopAggressionLeakDetector;
import com.ixmemex.evlador.SuitedConnectorsLeakDetector;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.toolbar.SegmentedButtons;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class PlayerLeaksInfoPanel extends JPanel {



    /**
     * Read once when the class is initialized, so panels built after a theme switch keep the mode
     * found at that time.
     */
    private static final boolean isNightView = ThemeManager.getInstance().isNightViewMode();
    private static final String SCROLLPANEL = "SCROLLPANEL";

    private static final String CARD_PREFLOP = "PREFLOP";
    private static final String CARD_POS = "POS";
    private static final String CARD_POCKET_PAIRS = "POCKET_PAIRS";
    private static final String CARD_SUITED = "SUITED";
    private static final String CARD_BLINDS = "BLINDS";


    /**
     * Used by both the card panel and every button action; CardLayout.show throws
     * IllegalArgumentException for a container whose layout is not this same instance.
     */
    private final CardLayout cardLayout = new CardLayout();

    private final GridLayout gridLayout = new GridLayout(4, 1);



    private PreflopAggressionLeakDetector preflopAggressionLeakDetector;
    private PositionalAwarenessLeakDetector positionalAwarenessLeakDetector;
    private BlindStealingLeakDetector blindStealingLeakDetector;
    private PocketPairsLeakDetector pocketPairsLeakDetector;
    private SuitedConnectorsLeakDetector suitedConnectorsLeakDetector;

    private List<AbstractButton> viewButtons;

    private Integer playerId;

    /**
     * Position of the button selected at construction; 0 is the preflop button, because the
     * preflop action comes first in getAbstractButtons.
     */
    private final int index = 0;
    /**
     * Changes only in setLeakDetectorPanelCard, which runs when a button action fires.
     */
    private String selectedCardName = CARD_POS;


    public PlayerLeaksInfoPanel() {
        this.setLayout(new BorderLayout());
        setOpaque(true);
        this.setBackground(isNightView ? AppConstants.NIGHT_VIEW_BACKGROUND : Color.WHITE);
        this.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
    }

    /**
     * All five detectors receive the same seat, selection, id and name arguments.
     */
    public PlayerLeaksInfoPanel(Boolean isSeat, Boolean isSelectedPlayer, Integer playerId, String name) {
        this.playerId = playerId;
        this.setLayout(new BorderLayout());

        // With the preference on, this only writes a log line; the detectors below are created
        // either way.
        if (Preferences.getBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS)) {
            Log.info("Updating table players' leak detector calculations.");


        }


        preflopAggressionLeakDetector = new PreflopAggressionLeakDetector(isSeat, isSelectedPlayer, playerId, name);

        positionalAwarenessLeakDetector = new PositionalAwarenessLeakDetector(isSeat, isSelectedPlayer, playerId, name);

        blindStealingLeakDetector = new BlindStealingLeakDetector(isSeat, isSelectedPlayer, playerId, name);

        pocketPairsLeakDetector = new PocketPairsLeakDetector(isSeat, isSelectedPlayer, playerId, name);

        suitedConnectorsLeakDetector = new SuitedConnectorsLeakDetector(isSeat, isSelectedPlayer, playerId, name);



        final JPanel leakDetectorsCardPanel = new JPanel(cardLayout);

        // The button actions later pass these card names to CardLayout.show, so each name must
        // match one of the CARD_ constants.
        leakDetectorsCardPanel.add(CARD_PREFLOP, preflopAggressionLeakDetector.getContent());
        leakDetectorsCardPanel.add(CARD_POS, positionalAwarenessLeakDetector.getContent());
        leakDetectorsCardPanel.add(CARD_POCKET_PAIRS, pocketPairsLeakDetector.getContent());
        leakDetectorsCardPanel.add(CARD_BLINDS, blindStealingLeakDetector.getContent());
        leakDetectorsCardPanel.add(CARD_SUITED, suitedConnectorsLeakDetector.getContent());


        // A single-cell grid stretches the button box across the full panel width.
        JPanel buttonsPanel = new JPanel(new GridLayout(1,1));

        // action buttons draw
        viewButtons = getAbstractButtons(leakDetectorsCardPanel);

        BoxBuilder boxBuilder = BoxBuilder.create().opaque(true).background(isNightView ? AppConstants.NIGHT_VIEW_BACKGROUND : Color.WHITE);
        boxBuilder.addGlue();
        viewButtons.forEach(boxBuilder::add);
        // Selects the first button and shows the PREFLOP card directly, because setSelected fires
        // no ActionEvent and so does not run the button's action.
        viewButtons.get(index).setSelected(true);
        cardLayout.show(leakDetectorsCardPanel, CARD_PREFLOP);

        buttonsPanel.add(boxBuilder.getComponent());

        this.add(buttonsPanel, BorderLayout.NORTH);
        this.add(leakDetectorsCardPanel, BorderLayout.CENTER);

        setOpaque(true);
        this.setBackground(isNightView ? AppConstants.NIGHT_VIEW_BACKGROUND : Color.WHITE);
        this.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
    }

    /**
     * Creates one action per card, in the order preflop, positional, pocket pairs, blinds, suited,
     * and passes them to SegmentedButtons together with a new ButtonGroup. Each label comes from
     * Translations, and each handler switches the given panel to its own card.
     */
    private List<AbstractButton> getAbstractButtons(JPanel leakDetectorPanel) {


        AbstractAction preflop = new AbstractAction(Translations.getString("leakdetectors.preflopaggression")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                PlayerLeaksInfoPanel.this.setLeakDetectorPanelCard(leakDetectorPanel, CARD_PREFLOP);
            }
        };

        AbstractAction positional = new AbstractAction(Translations.getString("leakdetectors.positionalawareness")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                PlayerLeaksInfoPanel.this.setLeakDetectorPanelCard(leakDetectorPanel, CARD_POS);
            }
        };

        AbstractAction pocketPairs = new AbstractAction(Translations.getString("leakdetectors.pocketpairs")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                PlayerLeaksInfoPanel.this.setLeakDetectorPanelCard(leakDetectorPanel, CARD_POCKET_PAIRS);
            }
        };

        AbstractAction blinds = new AbstractAction(Translations.getString("leakdetectors.blindstealing")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                PlayerLeaksInfoPanel.this.setLeakDetectorPanelCard(leakDetectorPanel, CARD_BLINDS);
            }
        };

        AbstractAction suited = new AbstractAction(Translations.getString("leakdetectors.suitedconnectors")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                PlayerLeaksInfoPanel.this.setLeakDetectorPanelCard(leakDetectorPanel, CARD_SUITED);
            }
        };

        List<Action> actions = new ArrayList<>();
        actions.add(preflop);
        actions.add(positional);
        actions.add(pocketPairs);
        actions.add(blinds);
        actions.add(suited);

        Action[] actionArray = actions.toArray(new Action[0]);

        return SegmentedButtons.createSegmentedButtons(new ButtonGroup(), actionArray);
    }


    /**
     * The name is stored before the card is shown, so selectedCardName holds the last card chosen
     * through a button.
     */
    private void setLeakDetectorPanelCard(JPanel leakDetectorPanel, String cardToSelect) {
        selectedCardName = cardToSelect;
        cardLayout.show(leakDetectorPanel, selectedCardName);
    }


}
