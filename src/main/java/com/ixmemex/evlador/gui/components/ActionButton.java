/*
 * Turns a label into a hyperlink-style button with blue text, a hand cursor and an underline drawn
 * after the normal paint. A click runs the current Action, using the label's text as the command
 * string. A shared do-nothing action stands in whenever no real action is set.
 */
package com.ixmemex.evlador.gui.components;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;

public class ActionButton extends JLabel {

    private Action action;

    /**
     * Shared by every instance that has no real action, so a click always has an action to run.
     */
    private static final AbstractAction NO_OP_ACTION = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Taking no action.
        }
    };

    private String text;

    public ActionButton(Action action) {
        this.action = action;
        setText((String) action.getValue(Action.NAME));

        setForeground(Color.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Reads the action field at click time, so a later setAction takes effect; the
                // command is the last text given to setText.
                ActionButton.this.action.actionPerformed(new ActionEvent(e.getSource(), 1, text));
            }
        });
    }

    public ActionButton() {
        this(NO_OP_ACTION);
    }

    public void setAction(Action action) {
        this.action = action == null ? NO_OP_ACTION : action;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // underline the text like a hyperlink
        Rectangle r = g.getClipBounds();
        // The line is placed at the clip height minus the font descent, plus 2 pixels, so it sits
        // just below the glyphs.
        int fontBaseline = r.height - getFontMetrics(getFont()).getDescent() + 2;
        g.drawLine(0, fontBaseline, getFontMetrics(getFont()).stringWidth(getText()), fontBaseline);
    }

    @Override
    public void setText(String text) {
        this.text = text;
        super.setText(text);
    }

}
