/*
 * A Swing window where a user pastes hand-history or tournament-summary text, then either prints
 * the parsed details to standard output ("Go") or opens the text in the hand replayer
 * ("Replayer"). Both button actions hold the same text area and read its trimmed text only when
 * clicked. Go first asks FileDetector for a matching parser; if none matches, it shows a dialog
 * and stops. Otherwise it sends the text either to a tournament-summary parser or to hand parsing,
 * depending on what the detector reports.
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

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class HandHistoryTester extends BaseFrame {

    public HandHistoryTester() {
        super("Hand History Tester");
    }

    @Override
    public JComponent createContentPane() {
        JPanel cp = new JPanel();
        cp.setLayout(new BorderLayout());

        // Both actions share this one text area, so whatever is in it at click time is what gets
        // parsed or replayed.
        JTextArea handTextInputArea = new JTextArea("");
        JScrollPane scrollPane = new JScrollPane(handTextInputArea);
        // Sets the preferred size of the input view to 600 by 400 pixels.
        scrollPane.setPreferredSize(new Dimension(600, 400));

        cp.add(scrollPane, BorderLayout.CENTER);
        // Go comes first and Replayer second in a right-aligned bar along the bottom edge.
        cp.add(ButtonBarFactory.buildRightAlignedBar(
                new JButton(new GoAction(handTextInputArea)),
                new JButton(new ReplayAction(handTextInputArea))
        ), BorderLayout.SOUTH);

        return cp;
    }

    private class ReplayAction extends AbstractAction {
        private final JTextArea inputArea;

        public ReplayAction(JTextArea inputArea) {
            super("Replayer");
            this.inputArea = inputArea;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // The replayer frame comes from a shared getInstance; it is made visible only when
            // loadHand reports success, otherwise just a message goes to standard error.
            HandReplayerFrame handReplayerFrame = HandReplayerFrame.getInstance();
            String handHistoryText = inputArea.getText().trim();
            if (handReplayerFrame.loadHand(handHistoryText)) {
                handReplayerFrame.setVisible(true);
            } else {
                System.err.println("Cannot show hand due to hand parsing error.");
            }
        }
    }

    private class GoAction extends AbstractAction {

        private final JTextArea inputArea;

        public GoAction(JTextArea inputArea) {
            super("Go");
            this.inputArea = inputArea;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Trimming drops surrounding whitespace before the detector and parser see the text.
            String handDescription = inputArea.getText().trim();
            FileDetector fileDetector = FileDetector.findFileDetectorFor(handDescription);
            // A null detector means no parser recognized the text; nothing is parsed or printed in
            // that case.
            if (fileDetector == null) {
                JOptionPane.showMessageDialog(HandHistoryTester.this.getFrame(), "No matching parser found");
                return;
            }

            // The same detector decides whether the text is a tournament summary or ordinary hand
            // histories.
            if (fileDetector.isTournamentSummaryText(handDescription)) {
                printTournamentSummary(handDescription, fileDetector);
            } else {
                printHandDetails(handDescription, fileDetector);
            }
        }

        private void printHandDetails(String handDescription, FileDetector fileDetector) {
            // The text may contain several hands; each is printed in turn, and an empty list
            // prints only the size line.
            List<Hand> hands = fileDetector.parse(handDescription);
            System.out.println("hands.size() = " + hands.size());
            for (Hand h : hands) {
                System.out.println("hand = " + h);
                long rake = h.getRake();
                long totalPotIncludingRake = h.getTotalPotIncludingRake();
                System.out.println("rake = " + rake);
                System.out.println("totalPotIncludingRake = " + totalPotIncludingRake);
                System.out.println("hand.getHero() = " + h.getHero());
                System.out.println("hand.isPlayMoney() = " + h.isPlayMoney());
                System.out.println("hand.isRushPoker() = " + h.isFastFold());
                System.out.println("hand.isSitNGo() = " + h.isSitNGo());
                System.out.println("hand.isTournament() = " + h.isTournament());
                System.out.println("hand.getTableDeclaration().getTableSize() = " + h.getTableDeclaration().getTableSize());
                for (Object playerCardsEntry : h.getCardsMap().entrySet()) {
                    System.out.println("playerCardsEntry = " + playerCardsEntry);
                }
                // A summary is built per hand and the hero's player summary supplies the all-in
                // street, equity percentage and equity value difference in cents.
                HandSummary handSummary = new HandSummary(h);
                HandPlayerSummary playerSummary = handSummary.getPlayerSummary(h.getHero());
                System.out.println("allInStreet = " + playerSummary.getAllInStreet());
                System.out.println("playerSummary.getEquityPercentage() = " + playerSummary.getEquityPercentage());
                long equityValueDiffInCents = playerSummary.getEquityValueDiffInCents();
                System.out.println("equityValueDiffInCents = " + equityValueDiffInCents);
            }
        }

        private void printTournamentSummary(String tournamentSummaryDescription, FileDetector fileDetector) {
            StringReader reader = new StringReader(tournamentSummaryDescription);
            // Only the first summary is read from the reader with a single parseNext call.
            TournamentSummary summary = fileDetector.createTournamentSummaryParser(reader).parseNext();
            System.out.println("summary = " + summary);
        }

    }
}
