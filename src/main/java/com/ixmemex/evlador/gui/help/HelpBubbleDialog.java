/*
 * Shows one step of an onboarding help sequence as an undecorated, translucent, always-on-top
 * bubble next to a target component. The constructor builds the content: a custom-painted rounded
 * panel with an optional arrow and an "index/total" page label, an HTML text label, and a single
 * button. The caller attaches the button's listener through addButtonListener. The constructor
 * then packs the window and positions it, keeping whether positioning succeeded in a flag that
 * isShowing reports. extractHref pulls the link target out of the label HTML, and showDemo builds
 * a sample frame and runs a four-step sequence on it.
 */
package com.ixmemex.evlador.gui.help;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.BrowserUtil;
import com.evlador.parser.logger.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class HelpBubbleDialog extends JDialog {

    private JComponent target;
    private String text;
    private HelpBubble position;
    private JButton button;
    /**
     * True only if positionNearTarget placed the dialog; it is set once, at the end of the
     * constructor.
     */
    private boolean showing = false;

    /**
     * The index and numberOfBubbles are used only for the page label, so 2 and 4 give "2/4"; no
     * range check is made. The position object supplies the side, the arrow flag and the pixel
     * offsets used below.
     */
    protected HelpBubbleDialog(
        final JComponent target,
        final String text,
        final HelpBubble position,
        final int index,
        final int numberOfBubbles
    ) {
        // Falls back to a new JFrame as the owner when the main frame is not available
        super(Launcher.getInstance().getMainFrame() != null ? Launcher.getInstance().getMainFrame() : new JFrame(), false); // false for non-modal
        this.target = target;
        this.text = text;
        this.position = position;
        final String pagination = index + "/" + numberOfBubbles;

        setUndecorated(true);
        // A transparent window background, together with the non-opaque panel, leaves only what
        // paintComponent fills visible, so the rounded corners show through.
        setBackground(new Color(0, 0, 0, 0)); // Fully transparent background
        setAlwaysOnTop(true); // Ensure it stays on top of other windows

        setMinimumSize(new Dimension(300, 150));

        // Paints a translucent dark rounded rectangle over the whole panel. Unless the bubble is
        // centered or its arrow is hidden, it then paints a green triangle on the edge facing the
        // target. TOP places the bubble above the target, so the arrow sits on the bottom edge and
        // points down. With a width of 300 and an arrowSize of 15, that arrow has the points (135,
        // height-15), (150, height) and (165, height-15).
        final JPanel contentPanel = new JPanel() {

            @Override
            protected void paintComponent(final Graphics g) {
                // Drawing on a copy keeps the hint, colour and font changes from leaking into
                // super.paintComponent, which uses the original Graphics.
                final Graphics2D g2d = (Graphics2D) g.create();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                final int width = getWidth();
                final int height = getHeight();
                final int arrowSize = 15;
                final int cornerRadius = 15;

                //noinspection UseJBColor
                g2d.setColor(new Color(50, 50, 50, 220)); // Dark gray
                g2d.fill(new RoundRectangle2D.Double(0, 0, width, height, cornerRadius, cornerRadius));

                if (HelpBubbleDialog.this.position.isArrowVisible() &&
                    HelpBubbleDialog.this.position.getPosition() != BubblePosition.CENTER) {
                    g2d.setColor(Color.GREEN);
                    final Polygon arrow = new Polygon();

                    switch (HelpBubbleDialog.this.position.getPosition()) {
                        case TOP:
                            arrow.addPoint(width / 2 - arrowSize, height - arrowSize);
                            arrow.addPoint(width / 2, height);
                            arrow.addPoint(width / 2 + arrowSize, height - arrowSize);
                            break;
                        case BOTTOM:
                            arrow.addPoint(width / 2 - arrowSize, arrowSize);
                            arrow.addPoint(width / 2, 0);
                            arrow.addPoint(width / 2 + arrowSize, arrowSize);
                            break;
                        case LEFT:
                            arrow.addPoint(width - arrowSize, height / 2 - arrowSize);
                            arrow.addPoint(width, height / 2);
                            arrow.addPoint(width - arrowSize, height / 2 + arrowSize);
                            break;
                        case RIGHT:
                            arrow.addPoint(arrowSize, height / 2 - arrowSize);
                            arrow.addPoint(0, height / 2);
                            arrow.addPoint(arrowSize, height / 2 + arrowSize);
                            break;
                    }
                    g2d.fill(arrow);
                }
                g2d.setColor(Color.WHITE);
                g2d.setFont(FontUtils.getNormalLabelFont().deriveFont(14f));
                // The page label starts 15 pixels left of the centre, with its baseline 15 pixels
                // from the top, so it shares the top strip where a BOTTOM arrow is drawn.
                g2d.drawString(pagination, width / 2 - arrowSize, arrowSize);
                g2d.dispose();
                // Because the panel is not opaque, super.paintComponent does not fill the
                // background, so the custom shape stays visible; the child components are painted
                // afterwards.
                super.paintComponent(g);
            }
        };
        contentPanel.setOpaque(false);

        // The text is inserted into the HTML as it is, so it may carry its own markup such as
        // links; the 250px body width makes long text wrap.
        final JLabel textLabel = new JLabel("""
            <html><head><style>a { color: #FFD700; }a:hover { color: #FFA500; }</style></head><body style='width: 250px; padding: 14px; color: white;font-size: 13px;'>\
            """ + text + "</body></html>");
        textLabel.setHorizontalAlignment(SwingConstants.CENTER);
        textLabel.setVerticalAlignment(SwingConstants.CENTER);
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(textLabel, BorderLayout.CENTER);

        // A click anywhere on the label opens the first href found in its HTML, not the link under
        // the pointer; the listener is added only when the text contains an anchor tag.
        if (text.contains("<a ")) {
            textLabel.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(final MouseEvent e) {
                    final String href = extractHref(((JLabel) e.getSource()).getText());
                    BrowserUtil.openUrl(href);
                }
            });
        }

        button = new JButton(Translations.get("onboarding.help.button"));

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setOpaque(false);
        buttonPanel.add(button);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(contentPanel);
        pack();

        // Positioning uses the packed size of the dialog, so it must come after pack().
        showing = positionNearTarget();
    }

    /**
     * Overrides Component.isShowing to report whether the bubble could be placed near its target,
     * not whether the window is on screen.
     */
    @Override
    public boolean isShowing() {
        return showing;
    }

    protected void addButtonListener(final ActionListener listener) {
        button.addActionListener(listener);
    }

    /**
     * Computes the top-left corner from the target's on-screen location, the target's size, the
     * dialog's size and a 10 pixel gap, then adds the configured offsets. For TOP, with a target
     * at (100, 200) sized 80x30 and a 300x150 dialog, x = 100 + 40 - 150 = -10 and y = 200 - 150 -
     * 10 = 40. It returns false without moving the dialog when the target is null or not showing,
     * since getLocationOnScreen requires a showing component.
     */
    private boolean positionNearTarget() {
        if (target == null) {
            return false;
        }
        if (!target.isShowing()) {
            Log.error("Onboarding help target component is not showing: " + target.getName());
            return false;
        }

        Point targetLocation = target.getLocationOnScreen();
        final Dimension targetSize = target.getSize();
        final Dimension dialogSize = getSize();

        int x = 0;
        int y = 0;
        final int padding = 10; // Padding between target and dialog

        switch (position.getPosition()) {
            case TOP:
                x = targetLocation.x + targetSize.width / 2 - dialogSize.width / 2;
                y = targetLocation.y - dialogSize.height - padding;
                break;
            case BOTTOM:
                x = targetLocation.x + targetSize.width / 2 - dialogSize.width / 2;
                y = targetLocation.y + targetSize.height + padding;
                break;
            case LEFT:
                x = targetLocation.x - dialogSize.width - padding;
                y = targetLocation.y + targetSize.height / 2 - dialogSize.height / 2;
                break;
            case RIGHT:
                x = targetLocation.x + targetSize.width + padding;
                y = targetLocation.y + targetSize.height / 2 - dialogSize.height / 2;
                break;
            case CENTER:
                x = targetLocation.x + targetSize.width / 2 - dialogSize.width / 2;
                y = targetLocation.y + targetSize.height / 2 - dialogSize.height / 2;
                break;
        }

        x += position.getXOffset();
        y += position.getYOffset();

        setLocation(x, y);
        return true;
    }

    // Helper to show the demo
    public static void showDemo(final String[] args) {
        SwingUtilities.invokeLater(() -> {
            final JFrame frame = new JFrame("Swing Onboarding Demo");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(600, 400);
            frame.setLayout(new FlowLayout());

            final JButton myButton = new JButton("Click Me!");
            final JTextField myTextField = new JTextField("Enter Text Here");
            myTextField.setPreferredSize(new Dimension(150, 30));
            final JCheckBox myCheckBox = new JCheckBox("Enable Feature");

            frame.add(myButton);
            frame.add(myTextField);
            frame.add(myCheckBox);

            frame.setLocationRelativeTo(null); // Center the frame
            frame.setVisible(true);

            // Define the onboarding steps
            final List<JComponent> components = new ArrayList<>();
            components.add(myButton);
            components.add(myTextField);
            components.add(myCheckBox);
            components.add(myCheckBox);
            final List<String> texts = new ArrayList<>();
            texts.add("This is the main action button. Click it to proceed Lirum Larum test test test asdsaasdsad!");
            texts.add("This is the main action button. Click it to proceed Lirum Larum test test testasdasdasdas !");
            texts.add("This is the main action button. Click it to proceed Lirum Larum test test testasdasdasda !");
            texts.add("This is the main action button. Click it to proceed Lirum Larum test test testasdasdsadasddasdsa !");
            final List<HelpBubble> positions = new ArrayList<>();
            positions.add(new HelpBubble(BubblePosition.BOTTOM, 0, 0, true));
            positions.add(new HelpBubble(BubblePosition.TOP, 0, 0, true));
            positions.add(new HelpBubble(BubblePosition.RIGHT, 0, 0, true));
            positions.add(new HelpBubble(BubblePosition.LEFT, 0, 0, true));

            // Start the onboarding sequence
            HelpBubbles.registerSequence("test", components, texts, positions);
            HelpBubbles.showSequence("test");
        });
    }

    /**
     * Returns the first double-quoted href value that follows "<a" and whitespace, or null when
     * there is none; for <a href="help.html"> it returns help.html. The lazy group stops at the
     * first closing quote, and single-quoted hrefs are not matched.
     */
    public static String extractHref(final String html) {
        Pattern pattern = Pattern.compile("<a\\s+href=\"(.*?)\"");
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }
}
