/*
 * Lets the user correct the winnings and rake recorded for one ring-game hand and attach a note to
 * it. A caller constructs the dialog, passes the hand to setHand (which fills the read-only
 * original fields and the info label), then shows it. Save validates the two corrected fields,
 * converts them to cents, writes them and the notes into the same hand object, and passes it to
 * HandQueries.correctRingGameHand. Cancel, the window close button and Escape all just dispose the
 * dialog without touching the hand.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.database.RingGameHandVO;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberUtils2;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Modal dialog whose content is built by initComponents; the hand it edits is held in a field and
 * mutated in place on save.
 */
public class HandEditorDialog extends JDialog {

    private JPanel contentPanel;
    private JButton saveButton;
    private JButton cancelButton;
    private JTextField correctedWinningsField;
    private JTextField correctedRakeField;
    private JTextArea notesArea;
    private JTextField originalWinningsField;
    private JTextField originalRakeField;
    private JLabel originalWinningsLabel;
    private JLabel originalRakeLabel;
    private JLabel notesLabel;
    private JLabel correctedRakeLabel;
    private JLabel correctedWinningsLabel;
    private JLabel handNumberLabel;
    private JLabel handInfoLabel;

    /**
     * Renders amounts with at most two fraction digits and no forced integer digit, so 12.50 shows
     * as "12.5" and 0.50 as ".5".
     */
    private DecimalFormat moneyFormat = new DecimalFormat(".##");
    /**
     * Set by setHand; save reads and writes it, so setHand must have been called before the Save
     * button is used.
     */
    private RingGameHandVO hand;

    /**
     * Wires the buttons and keys after initComponents has created the components these lines
     * reference.
     */
    public HandEditorDialog() {
        initComponents();

        setContentPane(contentPanel);
        setModal(true);
        // Makes Enter trigger save from anywhere in the dialog.
        getRootPane().setDefaultButton(saveButton);

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        // The default close is disabled so the window-close button goes through the listener below
        // and ends in cancel like the other exits.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });

        // Escape cancels whenever focus is anywhere inside the content panel.
        contentPanel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Reads the three inputs and either stores the corrections or shows a warning and leaves the
     * dialog open for another try.
     */
    private void save() {
        String correctedWinningsText = correctedWinningsField.getText();
        String correctedRakeText = correctedRakeField.getText();
        String notesText = notesArea.getText();

        // Emptiness is checked before numeric format so each case gets its own message; the notes
        // may be empty.
        if (StringUtils.isEmpty(correctedWinningsText) || StringUtils.isEmpty(correctedRakeText)) {
            DialogUtils.showWarningDialog(getParent(),
                    "You must enter both the corrected winnings and the corrected rake.",
                    "",
                    Messages2.getMessage("button.close"));
            return;
        }

        // Nothing is written to the hand unless both corrected values parse as numbers.
        if (NumberUtils2.isNumeric(correctedWinningsText) && NumberUtils2.isNumeric(correctedRakeText)) {
            hand.setDescription(notesText);
            BigDecimal hundred = new BigDecimal(100);
            // Units become cents by multiplying by 100; longValue drops any fraction left over, so
            // "12.345" gives 1234.5 and is stored as 1234.
            hand.setTakeInCentsCorrected(new BigDecimal(correctedWinningsText).multiply(hundred).longValue());
            hand.setRakePaidCorrected(new BigDecimal(correctedRakeText).multiply(hundred).longValue());
            // The hand is persisted only after all three setters, so the query sees the corrected
            // values and notes together.
            HandQueries.correctRingGameHand(hand);
            // The dialog closes only on a successful save.
            dispose();
        } else {
            DialogUtils.showWarningDialog(getParent(),
                    "You must enter a number (format: 123.45) to corrected winnings and to the corrected rake.",
                    "",
                    Messages2.getMessage("button.close"));
        }
    }

    private void cancel() {
        dispose();
    }

    /**
     * Runs the dialog alone; because it is modal, setVisible returns only once it is disposed, and
     * then the process exits.
     */
    public static void main(String[] args) {
        HandEditorDialog dialog = new HandEditorDialog();
        dialog.pack();
        dialog.setVisible(true);
        System.exit(0);
    }

    /**
     * Lays out a 7-row, 4-column grid: row 0 hand label and info, rows 1-2 winnings labels and
     * fields, rows 3-4 rake labels and fields, row 5 notes, row 6 buttons. Originals sit in column
     * 0 and corrections in column 1.
     */
    private void initComponents() {
        // GUI initializer generated by IntelliJ IDEA GUI Designer
        contentPanel = new JPanel();
        contentPanel.setLayout(new GridLayoutManager(7, 4, new Insets(10, 10, 10, 10), -1, -1));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        // The button bar spans columns 1 to 3 of the last row.
        contentPanel.add(panel1, new GridConstraints(6, 1, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        // The growing spacer in the first cell pushes the buttons to the right.
        panel1.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        // The true flag gives both buttons the same width.
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
        panel1.add(panel2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        saveButton = new JButton();
        setButtonText(saveButton, getBundleString("MessagesBundle", "button.save"));
        panel2.add(saveButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        cancelButton = new JButton();
        setButtonText(cancelButton, getBundleString("MessagesBundle", "button.cancel"));
        panel2.add(cancelButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        originalWinningsLabel = new JLabel();
        setLabelText(originalWinningsLabel, getBundleString("MessagesBundle", "hand.editor.original.winnings"));
        contentPanel.add(originalWinningsLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        originalWinningsField = new JTextField();
        // Original values are display-only; setHand fills them.
        originalWinningsField.setEditable(false);
        originalWinningsField.setText("");
        // Fixed 100x30 size keeps the value fields aligned in both columns.
        contentPanel.add(originalWinningsField, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 30), new Dimension(100, 30), new Dimension(100, 30), 0, false));
        correctedWinningsField = new JTextField();
        correctedWinningsField.setText("");
        contentPanel.add(correctedWinningsField, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 30), new Dimension(100, 30), new Dimension(100, 30), 0, false));
        originalRakeLabel = new JLabel();
        setLabelText(originalRakeLabel, getBundleString("MessagesBundle", "hand.editor.original.rake"));
        contentPanel.add(originalRakeLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        notesArea = new JTextArea();
        notesArea.setText("");
        contentPanel.add(notesArea, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, 50), null, 0, false));
        originalRakeField = new JTextField();
        originalRakeField.setEditable(false);
        contentPanel.add(originalRakeField, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 30), new Dimension(100, 30), new Dimension(100, 30), 0, false));
        correctedRakeField = new JTextField();
        contentPanel.add(correctedRakeField, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(100, 30), new Dimension(100, 30), new Dimension(100, 30), 0, false));
        correctedWinningsLabel = new JLabel();
        setLabelText(correctedWinningsLabel, getBundleString("MessagesBundle", "hand.editor.corrected.winnings"));
        contentPanel.add(correctedWinningsLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        correctedRakeLabel = new JLabel();
        setLabelText(correctedRakeLabel, getBundleString("MessagesBundle", "hand.editor.corrected.rake"));
        contentPanel.add(correctedRakeLabel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        notesLabel = new JLabel();
        setLabelText(notesLabel, getBundleString("MessagesBundle", "hand.editor.notes"));
        contentPanel.add(notesLabel, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        handNumberLabel = new JLabel();
        setLabelText(handNumberLabel, getBundleString("MessagesBundle", "hand.editor.hand.number"));
        contentPanel.add(handNumberLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        handInfoLabel = new JLabel();
        // setHand replaces this text with the network, game number and player name.
        handInfoLabel.setText("PokerStars, 123456, Player:  TestPlayer");
        contentPanel.add(handInfoLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    private static Method bundleMethod = null;

    /**
     * @noinspection ALL
     */
    private String getBundleString(String bundleName, String constantName) {
        // Loads the resource bundle through a bundle class found by name at run time, and falls
        // back to the standard ResourceBundle lookup if that class or method cannot be found or
        // invoked.
        ResourceBundle bundle;
        try {
            final Class aClass = getClass();
            // The looked-up method is cached in a static field, so the reflective lookup happens
            // at most once for all instances when it succeeds.
            if (HandEditorDialog.bundleMethod == null) {
                HandEditorDialog.bundleMethod = aClass.getClassLoader().loadClass(
                        "com.intellij.DynamicBundle").getMethod("getBundle",
                        new Class[]{
                                String.class,
                                Class.class
                        });
            }
            bundle = (ResourceBundle) HandEditorDialog.bundleMethod
                    .invoke(null, new Object[]{
                            bundleName,
                            aClass
                    });
        }
        catch (Exception ex) {
            // Any failure above, including the class not being on the classpath, lands here.
            bundle = ResourceBundle.getBundle(bundleName);
        }
        // A missing key makes getString throw, which aborts component creation.
        return bundle.getString(constantName);
    }

    /**
     * Strips mnemonic markers from the text: the first '&' followed by another character marks
     * that character as the mnemonic, "&&" yields a literal '&', and a trailing '&' is dropped.
     * Example: "&Save" shows "Save" with mnemonic 'S' at index 0, and "A&&B" shows "A&B" with no
     * mnemonic.
     */
    private void setLabelText(JLabel label, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is taken before appending, so it points at the mnemonic
                    // character's position in the stripped text.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        label.setText(result.toString());
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Same marker parsing as setLabelText, applied to a button's mnemonic.
     */
    private void setButtonText(AbstractButton button, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        button.setText(result.toString());
        if (haveMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    public JComponent getContentPanel() {
        return contentPanel;
    }

    /**
     * Keeps the hand for save and shows its stored cents as units in the original fields. Example:
     * a rake of 1250 cents becomes 12.50 and shows as "12.5".
     */
    public void setHand(RingGameHandVO hand) {
        this.hand = hand;
        PokerNetwork network = hand.getPokerNetwork();
        Player player = hand.getPlayer();
        long rakePaid = hand.getRakePaid();
        BigDecimal bigRakePaid = new BigDecimal(rakePaid);
        // Dividing with scale 2 and HALF_UP gives an exact two-decimal amount before it is turned
        // into a double for formatting.
        bigRakePaid = bigRakePaid.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);

        originalRakeField.setText(moneyFormat.format(bigRakePaid.doubleValue()));

        long takeInCents = hand.getTakeInCents();
        BigDecimal bigTakeInCents = new BigDecimal(takeInCents);
        bigTakeInCents = bigTakeInCents.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        originalWinningsField.setText(moneyFormat.format(bigTakeInCents.doubleValue()));
        // Requires the hand to have a non-null network and player, since both are dereferenced
        // here.
        handInfoLabel.setText(network.getText() + ", " + hand.getGameNumber() + ", " + player.getName());
    }
}
