/*
 * Shows one onboarding step as a borderless, translucent, non-modal dialog next to a target
 * component. The constructor builds a custom-painted panel that holds an HTML label and one
 * button. It then packs the dialog and places it on screen relative to the target, using the
 * step's HelpBubbleConfig. A flag records whether that placement worked, and isShowing reports it,
 * so a caller can check before calling setVisible. The caller attaches the button's action through
 * addButtonListener after construction; the dialog itself only draws, places itself and opens
 * links.
 */
package com.ixmemex.evlador.gui.help;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.BrowserLauncher;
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

public class OnboardingBubble extends JDialog {

    private JComponent target;
    private String text;
    private HelpBubbleConfig bubble;
    private JButton button;
    private boolean positioned = false;

    protected OnboardingBubble(JComponent target, String text, HelpBubbleConfig bubble, int step, int total) {
        // The dialog is owned by the main frame when one exists; otherwise a new, never-shown
        // JFrame serves as owner so the dialog can still be built.
        super((Launcher.getInstance().getMainFrame() !=null) ? Launcher.getInstance().getMainFrame() : new JFrame(), false);
        this.target = target;
        this.text = text;
        this.bubble = bubble;

        // Progress counter painted at the top, for example "2/4" for the second of four steps.
        String message = step + "/" + total;

        setUndecorated(true);
        // A fully transparent window background means only the painted rounded rectangle shows,
        // not square window corners.
        setBackground(new Color(0,0,0,0));
        setAlwaysOnTop(true);
        setMinimumSize(new Dimension(300, 150));

        JPanel panel = new JPanel(){
            @Override
            protected void paintComponent(Graphics g) {
                // Works on a copy of the graphics context so the antialiasing hint and colour
                // changes do not leak into the label and button painted afterwards.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                int w = getWidth();
                int h = getHeight();
                int arrowSize = 15;
                int cornerRadius = 15;

                // Draw bubble background
                g2.setColor(new Color(50, 50, 50, 220));
                g2.fill(new RoundRectangle2D.Double(0, 0, w, h, cornerRadius, cornerRadius));

                // Draw arrow pointing towards the target component
                if (bubble.hasArrow() && bubble.getPosition() != BubblePosition.CENTER) {
                    g2.setColor(Color.GREEN);
                    Polygon arrow = new Polygon();
                    switch (bubble.getPosition()) {
                        case TOP:
                            // The arrow sits on the edge that faces the target. TOP means the
                            // bubble is above the target, so the arrow points down from the bottom
                            // edge; with w=300 its points are (135,h-15), (150,h) and (165,h-15).
                            arrow.addPoint(w / 2 - arrowSize, h - cornerRadius);
                            arrow.addPoint(w / 2, h);
                            arrow.addPoint(w / 2 + arrowSize, h - cornerRadius);
                            break;
                        case BOTTOM:
                            arrow.addPoint(w / 2 - arrowSize, cornerRadius);
                            arrow.addPoint(w / 2, 0);
                            arrow.addPoint(w / 2 + arrowSize, cornerRadius);
                            break;
                        case LEFT:
                            arrow.addPoint(w - cornerRadius, h / 2 - arrowSize);
                            arrow.addPoint(w, h / 2);
                            arrow.addPoint(w - cornerRadius, h / 2 + arrowSize);
                            break;
                        case RIGHT:
                            arrow.addPoint(cornerRadius, h / 2 - arrowSize);
                            arrow.addPoint(0, h / 2);
                            arrow.addPoint(cornerRadius, h / 2 + arrowSize);
                            break;
                    }
                    g2.fill(arrow);
                }

                // Draw progress text
                g2.setColor(Color.WHITE);
                g2.setFont(Fonts.getBaseFont().deriveFont(14f));
                // The counter starts 15 pixels left of the horizontal centre, with its baseline 15
                // pixels from the top edge.
                g2.drawString(message, w/2-cornerRadius, 15);
                g2.dispose(); // Dispose of the graphics context
                // The panel is non-opaque, so this call does not fill over the custom background
                // drawn above.
                super.paintComponent(g);
            }

        };

        panel.setOpaque(false);

        String style = "<head><style>a { color: #FFD700; }a:hover { color: #FFA500; }</style></head>";
        // A fixed 250-pixel body width makes long texts wrap inside the bubble instead of widening
        // the dialog.
        String bodyStylePadding = "<body style='width: 250px; padding: 14px; color: white;font-size: 13px;'>";

        JLabel label = new JLabel("<html>"+style+bodyStylePadding + text + "</body></html>");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        panel.setLayout(new BorderLayout());
        panel.add(label, BorderLayout.CENTER);

        // Add HTML link listener
        if (text.contains("<a ")) {
            // A click anywhere on the label opens the first href in its text, not the link under
            // the pointer. In a text with several links, the first one is always opened.
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    JLabel jlabel = (JLabel) e.getSource();
                    String htmlText = jlabel.getText();
                    String linkUrl = extractLink(htmlText);
                    BrowserLauncher.open(linkUrl);
                }
            });
        }


        // Next button on intermediate steps, close button on the last step
        if (step<total) {
            // Every step before the last gets the next-step label and the last gets close; for
            // four steps, steps 1 to 3 show next and step 4 shows close.
            button = new JButton(Messages2.getMessage("onboarding.help.button"));
        } else {
            button = new JButton(Messages2.getMessage("button.close"));
        }
        JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelButton.setOpaque(false);
        panelButton.add(button);
        panel.add(panelButton, BorderLayout.SOUTH);


        setContentPane(panel);
        // pack must run before positioning, because positionBubble reads the packed size to centre
        // the dialog against the target.
        pack();
        positioned = positionBubble();
    }

    /**
     * Reports whether placement succeeded, not whether the window is currently visible on screen.
     */
    @Override
    public boolean isShowing() {
        return positioned;
    }

    /**
     * Must be called after construction; the listener decides what the button does, such as moving
     * on to the next step.
     */
    protected void addButtonListener(ActionListener listener) {
        button.addActionListener(listener);
    }



    /**
     * Computes the top-left screen point from the target's screen location and size, the packed
     * bubble size and a 10-pixel gap, then adds the config's offsets. Returns false without moving
     * the dialog when there is no target or the target is not on screen.
     */
    private boolean positionBubble() {
        if (target == null) {
            return false;
        }

        // getLocationOnScreen throws when the component is not showing, so this check must come
        // before it.
        if (!target.isShowing()) {
            Log.error("Onboarding help target component is not showing: " + target.getName());
            return false;
        }
        Point screenLoc = target.getLocationOnScreen();
        Dimension targetSize = target.getSize();
        Dimension bubbleSize = this.getSize();
        int x = 0, y = 0;
        int gap = 10;

        switch (bubble.getPosition()) {
            case TOP:
                x = screenLoc.x + targetSize.width / 2 - bubbleSize.width / 2;
                y = screenLoc.y - bubbleSize.height - gap;
                break;
            case BOTTOM:
                // Example: a target at (100,200) sized 80x30 and a 300x150 bubble give x =
                // 100+40-150 = -10 and y = 200+30+10 = 240. Nothing clamps the result to the
                // screen.
                x = screenLoc.x + targetSize.width / 2 - bubbleSize.width / 2;
                y = screenLoc.y + targetSize.height + gap;
                break;
            case LEFT:
                x = screenLoc.x - bubbleSize.width - gap;
                y = screenLoc.y + targetSize.height / 2 - bubbleSize.height / 2;
                break;
            case RIGHT:
                x = screenLoc.x + targetSize.width + gap;
                y = screenLoc.y + targetSize.height / 2 - bubbleSize.height / 2;
                break;
            case CENTER:
                x = screenLoc.x + targetSize.width / 2 - bubbleSize.width / 2;
                y = screenLoc.y + targetSize.height / 2 - bubbleSize.height / 2;
                break;
        }

        // Apply custom offset
        x += bubble.getOffsetX();
        // Offsets are applied after the side is chosen, so they shift the bubble in every
        // position, CENTER included.
        y += bubble.getOffsetY();

        setLocation(x, y);
        return true;
    }



    /**
     * Demo that opens a frame with three controls and runs a four-step sequence through
     * OnboardingHelp.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Swing Onboarding Demo");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(600, 400);
            frame.setLayout(new FlowLayout());

            JButton myButton = new JButton("Click Me!");
            JTextField myTextField = new JTextField("Enter Text Here");
            myTextField.setPreferredSize(new Dimension(150, 30));
            JCheckBox myCheckBox = new JCheckBox("Enable Feature");

            frame.add(myButton);
            frame.add(myTextField);
            frame.add(myCheckBox);

            frame.setLocationRelativeTo(null); // Center the frame on the screen
            frame.setVisible(true);

            // Register components and help steps
            List<JComponent> components = new ArrayList<>();
            components.add(myButton);
            components.add(myTextField);
            components.add(myCheckBox);
            // The checkbox is added twice so all four lists have four entries; the third and
            // fourth steps point at the same checkbox from its right and left.
            components.add(myCheckBox);

            List<String> strings = new ArrayList<>();
            strings.add("This is the main action button. Click it to proceed Lirum Larum test test test asdsaasdsad!");
            strings.add("This is the main action button. Click it to proceed Lirum Larum test test testasdasdasdas !");
            strings.add("This is the main action button. Click it to proceed Lirum Larum test test testasdasdasda !");
            strings.add("This is the main action button. Click it to proceed Lirum Larum test test testasdasdsadasddasdsa !");

            List<HelpBubbleConfig> bubbles = new ArrayList<>();
            bubbles.add(new HelpBubbleConfig(BubblePosition.BOTTOM,0,0,true));
            bubbles.add(new HelpBubbleConfig(BubblePosition.TOP,0,0,true));
            bubbles.add(new HelpBubbleConfig(BubblePosition.RIGHT,0,0,true));
            bubbles.add(new HelpBubbleConfig(BubblePosition.LEFT,0,0,true));


            //Register the onboarding help
            OnboardingHelp.register("test", components, strings, bubbles);
            OnboardingHelp.show("test");


        });
    }

    /**
     * Returns the first double-quoted href value, so the text <a href="x.html"> gives x.html, and
     * returns null when there is no match. The lazy .*? stops at the first closing quote.
     */
    public static String extractLink(String text) {
        Pattern pattern = Pattern.compile("<a\\s+href=\"(.*?)\"");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

}
