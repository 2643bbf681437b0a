/*
 * Swing panel that shows one of five leak-detector views for a player, chosen through a row of
 * segmented toggle buttons above a card-layout area. The full constructor builds every detector
 * from the same hero, database, player and position arguments, registers each detector's component
 * as a named card and wires one toggle action per card; clicking a toggle records the card name
 * and shows that card. The no-argument constructor only sets the white background and side border
 * and adds no content.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.BlindStealingLeakPanel;
import com.ixmemex.evlador.PocketPairsLeakDetector;
import com.ixmemex.evlador.PositionalAwarenessLeakDetector;
import com.ixmemex.evlador.PreflopAggressionLeakDetector;
import com.ixmemex.evlador.SuitedConnectorsLeakDetector;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.layout.SegmentedButtons;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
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
    private static final String SCROLLPANEL = "SCROLLPANEL";
    /**
     * Card keys used both when adding components and when showing them, so each add and each
     * action must use the same constant.
     */
    private static final String CARD_PREFLOP = "PREFLOP";
    private static final String CARD_POS = "POS";
    private static final String CARD_POCKET_PAIRS = "POCKET_PAIRS";
    private static final String CARD_SUITED = "SUITED";
    private static final String CARD_BLINDS = "BLINDS";
    private final CardLayout cardLayout = new CardLayout();
    private final GridLayout gridLayout = new GridLayout(4, 1);
    private PreflopAggressionLeakDetector preflopAggressionLeakDetector;
    private PositionalAwarenessLeakDetector positionalAwarenessLeakDetector;
    private BlindStealingLeakPanel blindStealingLeakDetector;
    private PocketPairsLeakDetector pocketPairsLeakDetector;
    private SuitedConnectorsLeakDetector suitedConnectorsLeakDetector;
    private List<AbstractButton> viewButtons;
    private Integer playerId;
    /**
     * Position of the toggle selected at startup; 0 is the first action built, the preflop one.
     */
    private final int index = 0;

    public PlayerLeaksInfoPanel() {
        setLayout(new BorderLayout());
        setOpaque(true);
        setBackground(Color.white);

        this.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
    }

    /**
     * Holds the card last chosen through a toggle; until one is clicked it keeps this initial
     * value.
     */
    private String selectedCardName = CARD_POS;

    public PlayerLeaksInfoPanel(Boolean isHero, Boolean provisionalDatabase, Integer playerId, String playerRelativePosition) {
        this.playerId = playerId;
        setLayout(new BorderLayout());

        // The preference only decides whether a log line is written; the detectors below are built
        // either way.
        if (Preferences.getBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS)) {
            Log.info("Updating table players' leak detector calculations.");
        }
        // Each detector receives the same four arguments and supplies the component placed in its
        // card.
        this.preflopAggressionLeakDetector = new PreflopAggressionLeakDetector(isHero, provisionalDatabase, playerId, playerRelativePosition);
        this.positionalAwarenessLeakDetector = new PositionalAwarenessLeakDetector(isHero, provisionalDatabase, playerId, playerRelativePosition);
        this.blindStealingLeakDetector = new BlindStealingLeakPanel(isHero, provisionalDatabase, playerId, playerRelativePosition);
        this.pocketPairsLeakDetector = new PocketPairsLeakDetector(isHero, provisionalDatabase, playerId, playerRelativePosition);
        this.suitedConnectorsLeakDetector = new SuitedConnectorsLeakDetector(isHero, provisionalDatabase, playerId, playerRelativePosition);

        // Cards are looked up by name when shown, so the order of these adds matters only to
        // CardLayout's first and next navigation.
        final JPanel cards = new JPanel(cardLayout);
        cards.add(CARD_PREFLOP, this.preflopAggressionLeakDetector.getComponent());
        cards.add(CARD_POS, this.positionalAwarenessLeakDetector.getComponent());
        cards.add(CARD_POCKET_PAIRS, this.pocketPairsLeakDetector.getComponent());
        cards.add(CARD_BLINDS, this.blindStealingLeakDetector.getComponent());
        cards.add(CARD_SUITED, this.suitedConnectorsLeakDetector.getComponent());

        JPanel buttonContainer = new JPanel (new GridLayout(1, 1));

        // The actions close over this cards panel, so their clicks switch only this instance's
        // cards.
        viewButtons = getAbstractButtons(cards);

        final BoxBuilder builder = BoxBuilder.createHorizontal()
                .setOpaque(true)
                .setBackground(Color.white)
                .alignLeftX();

        // Glue added ahead of the toggles absorbs the spare width of the horizontal box, pushing
        // the buttons toward its right end.
        builder.addHorizontalGlue();
        viewButtons.forEach(builder::add);
        // setSelected fires no ActionEvent, so the matching PREFLOP card has to be shown
        // explicitly to keep button and card in step at startup.
        viewButtons.get(index).setSelected(true);
        cardLayout.show(cards, "PREFLOP");
        buttonContainer.add(builder.getBox());

        add(buttonContainer, BorderLayout.NORTH);
        add(cards, BorderLayout.CENTER);
        setOpaque(true);
        setBackground(Color.white);

        this.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
    }

    /**
     * Creates one action per card, each labelled with a translated title and showing its card when
     * performed, and passes them in a fixed order to SegmentedButtons; index assumes the returned
     * buttons keep this order.
     */
    private List<AbstractButton> getAbstractButtons(JPanel cards) {
        AbstractAction preflopAction = new AbstractAction(Messages2.getMessage("leakdetectors.preflopaggression")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setLeakDetectorPanelCard(cards, CARD_PREFLOP);
            }
        };
        AbstractAction positionAction = new AbstractAction(Messages2.getMessage("leakdetectors.positionalawareness")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setLeakDetectorPanelCard(cards, CARD_POS);
            }
        };

        AbstractAction pocketPairsAction = new AbstractAction(Messages2.getMessage("leakdetectors.pocketpairs")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setLeakDetectorPanelCard(cards, CARD_POCKET_PAIRS);
            }
        };

        AbstractAction blindsAction = new AbstractAction(Messages2.getMessage("leakdetectors.blindstealing")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setLeakDetectorPanelCard(cards, CARD_BLINDS);
            }
        };

        AbstractAction suitedAction = new AbstractAction(Messages2.getMessage("leakdetectors.suitedconnectors")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setLeakDetectorPanelCard(cards, CARD_SUITED);
            }
        };

        List<Action> actions = new ArrayList<>();
        actions.add(preflopAction);
        actions.add(positionAction);
        actions.add(pocketPairsAction);
        actions.add(blindsAction);
        actions.add(suitedAction);
        // An empty array lets toArray allocate one of the right size.
        return SegmentedButtons.createSegmentedToggles(new ButtonGroup(), actions.toArray(new Action[0]));
    }


    /**
     * Records the name before showing the card; CardLayout.show ignores a name it does not hold,
     * leaving the current card visible.
     */
    private void setLeakDetectorPanelCard(JPanel cards, String cardName) {
        selectedCardName = cardName;
        cardLayout.show(cards, selectedCardName);
    }

}
