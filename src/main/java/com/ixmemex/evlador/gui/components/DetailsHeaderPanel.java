/*
 * Builds the white header strip of a details view. It holds a help icon on the left, a bold
 * centred title and a pair of back and forward buttons on the right, with a grey rule along the
 * bottom. The buttons take their icons and behaviour from the given NavigationActions, and callers
 * change the title through setTitle.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.gui.WindowUtils;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.ui.labels.LabelFactory;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DetailsHeaderPanel extends JPanel {

    private final JLabel titleLabel;

    public DetailsHeaderPanel(AbstractAction helpAction, NavigationAction backward, NavigationAction forward) {
        setOpaque(true);
        // A 1-pixel grey line along the bottom, plus 5 pixels of padding on the right.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(135, 135, 135)), BorderFactory.createEmptyBorder(0, 0, 0, 5)));

        // The columns are: icon, gap, the title centred in the only growing column, gap, and the
        // buttons right-aligned; there is a single row.
        FormLayout layout = new FormLayout("pref, 2dlu, center:pref:grow, 2dlu, right:pref", "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
        builder.append(new DetailsIcon(helpAction));

        titleLabel = LabelFactory.create("Details");
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 14f));
        builder.append(titleLabel);
        builder.append(createButtonPanel(backward, forward));
    }

    private static JPanel createButtonPanel(NavigationAction backward, NavigationAction forward) {
        final JButton backButton = createNavButton(backward, "first");
        // The back button starts enabled whatever its action's state; the forward button keeps the
        // enabled state it took from its action.
        backButton.setEnabled(true);

        final JButton forwardButton = createNavButton(forward, "last");

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonPanel.setOpaque(false);
        buttonPanel.add(backButton);
        buttonPanel.add(forwardButton);
        return buttonPanel;
    }

    /**
     * segmentPosition places the button in the joined pair as "first" or "last"; the client
     * properties are hints the look and feel may read.
     */
    private static JButton createNavButton(final NavigationAction navigationAction, String segmentPosition) {
        final JButton button = new JButton(navigationAction);
        button.setOpaque(false);
        button.setDisabledIcon(navigationAction.getDisabledIcon());
        button.putClientProperty("JButton.buttonType", "segmentedTextured");
        button.putClientProperty("JComponent.sizeVariant", "small");
        button.putClientProperty("JButton.segmentPosition", segmentPosition);
        button.setFocusable(false);
        WindowUtils.applyButtonMargins(button);
        return button;
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Fills the whole panel white without calling super, so the background colour property has
        // no effect here.
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(Color.WHITE);
        g2.fillRect(0, 0, getWidth(), getHeight());
    }

}
