/*
 * Developer window for trying the parsers on pasted hand history text. The Go button trims the
 * text, picks a parser through FileDetector, and prints either the parsed tournament summary or
 * per-hand details to standard output. The Replayer button passes the same trimmed text to the
 * HandReplayerFrame instance and shows that frame only if loading succeeds. Both actions read the
 * text area when clicked, so nothing is parsed until a button is pressed.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.replayer.HandReplayerFrame;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.TournamentSummary;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class HandHistoryTesterPanel extends BaseFrame {

    public HandHistoryTesterPanel() {
        super("Hand History Tester");

    }

    /**
     * Builds a text area inside a scroll pane with a preferred size of 600 by 400, with a
     * right-aligned bar below holding the Go and Replayer buttons; both actions share the one text
     * area.
     */
    @Override
    public JComponent createContentPane() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JTextArea textArea = new JTextArea("");
        final JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(600, 400));
        panel.add(scrollPane, BorderLayout.CENTER);

        final JPanel buttonPanel = ButtonBarFactory.buildRightAlignedBar(new JButton(new GoAction(textArea)),
                                                                         new JButton(new ReplayerAction(textArea))
        );
        panel.add(buttonPanel, BorderLayout.SOUTH);

        return panel;
    }


    private class GoAction extends AbstractAction {
        private final JTextArea textArea;

        public GoAction(JTextArea textArea) {
            super("Go");
            this.textArea = textArea;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String handHistory = textArea.getText().trim();
            // Detection and parsing both work on the same trimmed text.
            final FileDetector fileDetector = FileDetector.findFileDetectorFor(handHistory);
            // With no matching parser, a dialog says so and nothing is printed.
            if (fileDetector == null) {
                JOptionPane.showMessageDialog(getFrame(), "No matching parser found");
                return;
            }

            // The detected parser itself tells summary text from hand text, so one text area
            // serves both formats.
            if (fileDetector.isTournamentSummaryText(handHistory)) {
                dumpSummary(handHistory, fileDetector);
            } else {
                dumpHands(handHistory, fileDetector);

            }


        }

        /**
         * Parses every hand in the text and prints the hand count. For each hand it then prints
         * the rake, the total pot including rake, the hero, the game-type flags, the table size,
         * each entry of the cards map, and the hero's all-in street and equity figures. All output
         * goes to standard output; the window shows none of it.
         */
        private void dumpHands(String handHistory, FileDetector fileDetector) {
            final List<Hand> hands = fileDetector.parse(handHistory);
            System.out.println("hands.size() = " + hands.size());
            for (Hand hand : hands) {
                System.out.println("hand = " + hand);


                long rake = hand.getRake();
                long totalPotIncludingRake = hand.getTotalPotIncludingRake();
                System.out.println("rake = " + rake);
                System.out.println("totalPotIncludingRake = " + totalPotIncludingRake);

                System.out.println("hand.getHero() = " + hand.getHero());

                System.out.println("hand.isPlayMoney() = " + hand.isPlayMoney());
                System.out.println("hand.isRushPoker() = " + hand.isFastFold());
                System.out.println("hand.isSitNGo() = " + hand.isSitNGo());
                System.out.println("hand.isTournament() = " + hand.isTournament());
                System.out.println("hand.getTableDeclaration().getTableSize() = " + hand.getTableDeclaration().getTableSize());

                for (Map.Entry entry : hand.getCardsMap().entrySet()) {
                    System.out.println("playerCardsEntry = " + entry);
                }

                // The equity figures come from a HandSummary built for this hand and read for the
                // hero's player.
                final HandPlayerSummary playerSummary = new HandSummary(hand).getPlayerSummary(hand.getHero());
                System.out.println("allInStreet = " + playerSummary.getAllInStreet());
                System.out.println("playerSummary.getEquityPercentage() = " + playerSummary.getEquityPercentage());
                long equityValueDiffInCents = playerSummary.getEquityValueDiffInCents();
                System.out.println("equityValueDiffInCents = " + equityValueDiffInCents);

            }
        }

        /**
         * Only the first summary in the text is read: a single parseNext call on a parser built
         * over a StringReader.
         */
        private void dumpSummary(String handHistory, FileDetector fileDetector) {
            final TournamentSummary summary = fileDetector.createTournamentSummaryParser(new StringReader(handHistory)).parseNext();
            System.out.println("summary = " + summary);
        }


    }

    private class ReplayerAction extends AbstractAction {
        private final JTextArea textArea;

        public ReplayerAction(JTextArea textArea) {
            super("Replayer");
            this.textArea = textArea;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final HandReplayerFrame replayer = HandReplayerFrame.getInstance();
            // loadHand reports whether the hand could be loaded. On failure the frame is not made
            // visible and a message goes to standard error.
            final boolean ok = replayer.loadHand(textArea.getText().trim());
            if (ok) {
                replayer.setVisible(true);
            } else {
                System.err.println("Cannot show hand due to hand parsing error.");
            }
        }
    }


}
