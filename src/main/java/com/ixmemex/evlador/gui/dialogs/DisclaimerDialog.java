/*
 * Builds a full-window disclaimer screen on a background panel that callers take through getPanel
 * and place in their own window, as main does for a preview. The constructor creates the labels,
 * the email field and the Accept button first, then stacks them in a centred column with the two
 * rows of disclaimer points. An optional email row sits between the text and the button. Pressing
 * Accept calls fireAccept, which forwards to whatever action setAcceptAction last stored. When an
 * email is asked for, a document listener on the field turns Accept on and off, and getEmail then
 * reads the typed address.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.actions.HelpButtonAction;
import com.ixmemex.evlador.gui.components.PaneFactory;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.forms.ColorButton;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.EmailValidation;
import com.ixmemex.evlador.util.Images;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.hyperlink.AbstractHyperlinkAction;
import org.jdesktop.swingx.icon.EmptyIcon;

/**
 * Full-window disclaimer panel. When an email is required, Accept stays disabled until the email
 * field holds a valid address.
 */
public class DisclaimerDialog extends JDialog {

    /**
     * Holds the whole layout and is the one component handed out, through both getPanel and
     * getContentPane.
     */
    private final JPanel contentPanel;
    /**
     * Its document listener writes to acceptButton, which is assigned later in the constructor;
     * edits only happen after construction, so the button is set by then.
     */
    private final JTextField emailField;
    /**
     * The default action does nothing, so Accept has no effect until setAcceptAction is called.
     */
    private Action acceptAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // do nothing
        }
    };
    /**
     * Its enabled state is set once in the constructor and afterwards only by the email field's
     * document listener.
     */
    private final JButton acceptButton;

    public static void main(String[] args) {
        // Preview launcher. It forces a Spanish locale so the translated texts can be checked.
        Locale.setDefault(new Locale("es"));

        // Runs the Swing setup on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame(AppSettings.APP_NAME);
            // Passing true adds the email row and starts Accept disabled, so the preview exercises
            // the validation path.
            final DisclaimerDialog panel = new DisclaimerDialog(true);
            panel.setAcceptAction(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    System.out.println("User accepted");
                    frame.setVisible(false);
                    frame.dispose();
                }
            });
            // Only the panel goes into the frame; the dialog object itself is never made visible
            // here.
            frame.setContentPane(panel.getPanel());
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            // Set after pack, this minimum matches the panel's own 1000 by 600 preferred size, so
            // the window cannot shrink below the layout.
            frame.setMinimumSize(new Dimension(1000, 600));
            frame.setVisible(true);
            // Requested after setVisible, because a focus request on a component that is not yet
            // showing can fail.
            panel.focusEmailField();
        });
    }

    private void focusEmailField() {
        emailField.requestFocusInWindow();
    }

    /**
     * The single flag both adds the email row and decides whether Accept starts enabled, so the
     * two always agree.
     */
    public DisclaimerDialog(boolean needsEmailAddress) {

        contentPanel = WindowUtils.createBackgroundPanel();

        JLabel trialLabel = createTrialLabel();
        JLabel whatYouNeedToKnowLabel = createTitleLabel();
        JLabel weNeedYouToAcknowledgeLabel = createAcknowledgeLabel();
        // The email field is always created, even when it is not shown, so getEmail never meets a
        // null field.
        emailField = createEmailField();
        acceptButton = createAcceptButton();
        // Enabled from the start only when no email is asked for. Otherwise the document listener
        // controls it.
        acceptButton.setEnabled(!needsEmailAddress);

        // Glue at the top here and at the bottom after Accept share any spare height equally,
        // which keeps the column vertically centred.
        BoxBuilder builder = BoxBuilder.createVertical()
                .alignCenterX()
                .setOpaque(false)
                .addVerticalGlue()
                .addVerticalStrut(25);

        // Authenticated builds show only the logo. All others show the trial notice and the icon.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            // no need for the trial notices
            builder.add(new JLabel(new ImageIcon(Images.loadToolkitImage("logo"))));
        } else {
            builder.add(new JLabel(Images.loadIcon("text_logo.png")))
                .addVerticalStrut(10)
                .add(trialLabel)
                .addVerticalStrut(10);
            builder
                .add(new JLabel(Images.loadIcon("icons/icon_128x128.png")));
        }

        // Each row pairs two points side by side, so the points read 1 and 3 on top, then 2 and 4.
        Box topRow = createDisclaimerPoint(Messages2.getMessage("disclaimer.point1"), Messages2.getMessage("disclaimer.point3"));
        Box bottomRow = createDisclaimerPoint(Messages2.getMessage("disclaimer.point2"), Messages2.getMessage("disclaimer.point4"));

        builder.
                addVerticalStrut(10)
                .add(whatYouNeedToKnowLabel)
                .addVerticalStrut(15)
                .add(topRow)
                .addVerticalStrut(10)
                .add(bottomRow)
                .addVerticalStrut(10)
                .add(weNeedYouToAcknowledgeLabel)
                .addVerticalStrut(30);

        // Without this row the email field is never added to any container, and getEmail just
        // returns the unattached field's text.
        if (needsEmailAddress) {
            JComponent whyEmailLabel = createWhyEmailLink();
            builder.add(BoxBuilder.createHorizontal()
                    .add(createEmailPromptLabel())
                    .add(emailField)
                    .addHorizontalStrut(10)
                    .add(whyEmailLabel).getBox())
                    .addVerticalStrut(15);
        }

        // Accept is the last item before the bottom glue, so it sits directly under the
        // acknowledgement text or the email row.
        builder.add(acceptButton)
                .addVerticalStrut(20)
                .addVerticalGlue()
                .getBox();

        JButton helpButton = HelpButtonAction.createHelpButton();

        // The 35-pixel top and right border keeps the help button off the window corner. The glue
        // below it pins the button to the top.
        Box innerHelpBox = BoxBuilder
                .createVertical()
                .add(helpButton)
                .addVerticalGlue()
                .setBorder(BorderFactory.createEmptyBorder(35, 0, 0, 35))
                .getBox();

        // An invisible box the same size as the help button column on the right. It balances the
        // layout so the centre column stays centred.
        JLabel dummyLabel = new JLabel(new EmptyIcon(38, 38));

        Box innerDummyBox = BoxBuilder.createVertical()
                .add(dummyLabel)
                .addVerticalGlue()
                .setBorder(BorderFactory.createEmptyBorder(35, 0, 0, 35))
                .getBox();

        // Equal glue on each side of the centre column, with matching side boxes, splits the spare
        // width evenly between left and right.
        Box xbox = BoxBuilder.createHorizontal()
                .add(innerDummyBox)
                .addHorizontalGlue()
                .add(builder.getBox())
                .addHorizontalGlue()
                .add(innerHelpBox)
                .getBox();

        // Lays the row out along the line axis as the panel's only child, so the row fills the
        // panel's width.
        BoxLayout boxLayout = new BoxLayout(contentPanel, BoxLayout.LINE_AXIS);
        contentPanel.setLayout(boxLayout);
        contentPanel.add(xbox);

        contentPanel.setPreferredSize(new Dimension(1000, 600));
    }

    /**
     * Builds a white hyperlink whose click shows the translated explanation in an info popup near
     * the link.
     */
    private JComponent createWhyEmailLink() {
        AbstractHyperlinkAction<String> hyperlinkAction = new AbstractHyperlinkAction<String>(Messages2.getMessage("disclaimer.whyemail")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                String expl = Messages2.getMessage("disclaimer.whyemailexplained");
                showWhyEmailPopup(e, expl);
            }
        };
        JXHyperlink link = new JXHyperlink(hyperlinkAction);
        link.setFont(Fonts.getBaseFont().deriveFont(14f));
        link.setForeground(Color.WHITE);
        return link;
    }

    private void showWhyEmailPopup(ActionEvent e, String expl) {
        // The cast holds because this action is installed only on the JXHyperlink built above.
        JXHyperlink link = (JXHyperlink) e.getSource();
        // The link is on screen because it was just clicked, so its screen position is available.
        Point pt = link.getLocationOnScreen();
        Window parentWindow = SwingUtilities.getWindowAncestor(link);
        // The popup is placed 20 pixels below the link's top-left corner on screen.
        WindowUtils.showInfoDialog(parentWindow, expl, new Point(pt.x, pt.y + 20));
    }

    /**
     * Builds one row of two asterisk-and-text pairs, top-aligned so texts of different lengths
     * start level.
     */
    private Box createDisclaimerPoint(String leftText, String rightText) {
        return BoxBuilder.createHorizontal()
                .alignTopY()
                .add(createAsteriskLabel())
                .add(createTextPane(leftText))
                .addFiller(new Dimension(40, 0), new Dimension(40, 0), new Dimension(40, 200))
                .add(createAsteriskLabel())
                .add(createTextPane(rightText))
                .getBox();
    }

    @NotNull
    private JLabel createAsteriskLabel() {
        JLabel asteriskLabel = new JLabel(Images.loadIcon("asterisk.png"));
        // A 5-pixel right border separates the asterisk from its text.
        asteriskLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        return asteriskLabel;
    }

    @NotNull
    private JComponent createTextPane(String text) {
        // Text panes rather than labels are used so the long point texts can flow over several
        // lines inside the fixed width below.
        final JEditorPane textPane = PaneFactory.createPane(text, Fonts.getBaseFont().deriveFont(16f));
        textPane.setForeground(Color.WHITE);

        // The width is fixed at 380. The height may range from 50 to 100, preferring 60.
        int length = 380;
        int height = 50;
        int prefHeight = height + 10;
        int maxHeight = height + 50;
        textPane.setMinimumSize(new Dimension(length, height));
        textPane.setPreferredSize(new Dimension(length, prefHeight));
        textPane.setMaximumSize(new Dimension(length, maxHeight));

        return textPane;
    }

    @NotNull
    private JButton createAcceptButton() {
        ColorButton button = new ColorButton();
        String message = Messages2.getMessage("disclaimer.acceptandcontinue");
        button.setText(message);
        button.setBackground(Color.WHITE);
        // The text colour depends on whether the authenticated setting is on. The background stays
        // white either way.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            button.setForeground(new Color(1527142));
        } else {
            button.setForeground(new Color(1733959));
        }
        button.setFont(Fonts.getBaseFont().deriveFont(15f).deriveFont(Font.BOLD));
        // ColorButton takes separate colours for rollover, press and the disabled state. The
        // disabled colour is what shows while the email is invalid.
        button.setRolloverColor(new Color(16692227));
        button.setPressedColor(new Color(14983169));
        button.setDisabledColor(new Color(9812388));


        // The listener calls fireAccept on each click instead of holding the action, so an action
        // set after construction still takes effect.
        button.addActionListener(actionEvent -> fireAccept());
        return button;
    }

    /**
     * Replaces the stored action. Clicks made after this call go to the new action.
     */
    public void setAcceptAction(final AbstractAction acceptAction) {
        this.acceptAction = acceptAction;
    }

    /**
     * Forwards a click to the stored action. This runs only through the button, so it cannot fire
     * while Accept is disabled.
     */
    private void fireAccept() {
        // The event's source is this dialog, not the button.
        acceptAction.actionPerformed(new ActionEvent(DisclaimerDialog.this, ActionEvent.ACTION_PERFORMED, "buttonClick"));
    }

    @NotNull
    private JLabel createAcknowledgeLabel() {
        // The html prefix makes the label render its text as HTML, and the center tag centres it.
        JLabel weNeedYouToAcknowledgeLabel = new JLabel("<html><center>" + Messages2.getMessage("disclaimer.weneedyoutoacknowlegde"));
        weNeedYouToAcknowledgeLabel.setFont(Fonts.getBaseFont().deriveFont(16f));
        weNeedYouToAcknowledgeLabel.setForeground(Color.WHITE);
        weNeedYouToAcknowledgeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        return weNeedYouToAcknowledgeLabel;
    }

    @NotNull
    private JTextField createEmailField() {
        final JTextField textField = new JTextField();
        textField.setFont(Fonts.getBaseFont().deriveFont(16f));
        // The same size is used as preferred and maximum, so the box layout cannot stretch the
        // field across the email row.
        final Dimension dimension = new Dimension(400, 30);
        textField.setPreferredSize(dimension);
        textField.setMaximumSize(dimension);

        // Each of the three document callbacks calls the same check, so any edit leads to the same
        // result.
        DocumentListener documentListener = new DocumentListener() {
            private void updateAcceptButton() {
                final String emailAddress = textField.getText();
                // Validity is re-checked on every edit, including removals, so deleting characters
                // can disable Accept again.
                acceptButton.setEnabled(EmailValidation.isValidEmail(emailAddress));
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateAcceptButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateAcceptButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // Attribute changes do not alter the text, so re-checking here gives the same
                // result and does no harm.
                updateAcceptButton();
            }
        };
        textField.getDocument().addDocumentListener(documentListener);
        return textField;
    }

    @NotNull
    private JLabel createEmailPromptLabel() {
        final String youremailaddress = Messages2.getMessage("disclaimer.youremailaddress");
        // The two trailing spaces put a small gap between the prompt and the field.
        JLabel emailPromptLabel = new JLabel(youremailaddress + "  ");
        emailPromptLabel.setFont(Fonts.getBaseFont().deriveFont(16f));
        emailPromptLabel.setForeground(Color.WHITE);
        return emailPromptLabel;
    }

    @NotNull
    private JLabel createTitleLabel() {
        // The message takes the application name as an argument to fill into the translated title.
        JLabel whatYouNeedToKnowLabel = new JLabel(Messages2.getMessage("disclaimer.whatyouneedtoknow", AppSettings.APP_NAME));
        whatYouNeedToKnowLabel.setFont(Fonts.getBaseFont().deriveFont(18f));
        whatYouNeedToKnowLabel.setForeground(Color.WHITE);
        return whatYouNeedToKnowLabel;
    }

    @NotNull
    private JLabel createTrialLabel() {
        String message = Messages2.getMessage("dislaimer.fullfeaturetrialversion");
        JLabel trialLabel = new JLabel(message);
        // Italic is applied first and then the 18-point size. Each deriveFont returns a new font
        // and leaves the base font unchanged.
        trialLabel.setFont(Fonts.getBaseFont().deriveFont(Font.ITALIC).deriveFont(18f));
        trialLabel.setForeground(Color.WHITE);
        return trialLabel;
    }

    @NotNull
    public JPanel getPanel() {
        return contentPanel;
    }

    /**
     * Returns the raw text without checking it. When the email row is shown, Accept is enabled
     * only while the text passes EmailValidation, so a value read inside the accept action has
     * passed that check.
     */
    public String getEmail() {
        return emailField.getText();
    }

    /**
     * Returns the background panel instead of the dialog's own content pane, so anything added to
     * or laid out in the content pane goes to that panel.
     */
    @NotNull
    @Override
    public Container getContentPane() {
        return getPanel();
    }

}
