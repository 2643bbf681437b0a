/*
 * Shows an undecorated, note-coloured window for editing one player's note at a given screen
 * point. show() keeps at most one such window through a static field and disposes any previous one
 * first. The text is loaded when the frame is built and written back only in the focus-lost
 * listener. Escape, the cancel icon and the window close operation only hide the window.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.Player;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.lang3.SystemUtils;

public class PlayerNoteDialog {

    /**
     * Shared by the text area, the scroll pane border and the form panel so that the note reads as
     * one coloured block.
     */
    private static final Color noteBackground = new Color(0xEDE8B6);
    /**
     * The note window now open, or null; show() replaces it on each call with a player.
     */
    private static PlayerNoteFrame currentNoteFrame = null;

    public static void show(Player player, Point point) {
        // A null player shows nothing and leaves any open note window as it is.
        if (player == null) {
            return;
        }
        if (currentNoteFrame != null) {
            currentNoteFrame.setVisible(false);
            currentNoteFrame.dispose();
            currentNoteFrame = null;
        }
        PlayerNoteFrame newNoteFrame = new PlayerNoteFrame(player);
        newNoteFrame.pack();
        newNoteFrame.setLocation(point);
        // Packing before positioning gives the window its real size, so keepWindowOnScreen can
        // pull it back inside the screen when the point is near an edge.
        WindowUtils.keepWindowOnScreen(newNoteFrame);
        newNoteFrame.setVisible(true);
        // On macOS the application asks to come to the foreground so that the new window is in
        // front.
        if (SystemUtils.IS_OS_MAC) {
            Desktop.getDesktop().requestForeground(false);
        }
        currentNoteFrame = newNoteFrame;
    }

    public static class PlayerNoteFrame extends JFrame {

        private final JTextArea noteArea;

        public PlayerNoteFrame(final Player player) {
            super("Edit Player Note");
            setUndecorated(true);

            // The window floats above others on macOS and becomes a utility window on Windows.
            // Neither is set on other systems.
            if (SystemUtils.IS_OS_MAC) {
                setAlwaysOnTop(true);
            } else if (SystemUtils.IS_OS_WINDOWS) {
                setType(Window.Type.UTILITY);
            }

            noteArea = new JTextArea(10, 30);
            // A player without a note starts with an empty area. The caret is then moved to 0 so
            // that long notes open at their start.
            noteArea.setText(PlayerNotes.getInstance().hasNote(player) ?
                    PlayerNotes.getInstance().getNote(player) : "");
            noteArea.setLineWrap(true);
            noteArea.setWrapStyleWord(true);
            noteArea.setCaretPosition(0);
            noteArea.setBackground(noteBackground);
            noteArea.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        setVisible(false);
                    }
                }
            });

            addWindowFocusListener(new WindowAdapter() {
                @Override
                public void windowLostFocus(WindowEvent e) {
                    // Focus loss is the only place the text is stored. Clicking another window
                    // saves the current content and hides the note.
                    String noteText = noteArea.getText();
                    PlayerNotes.getInstance().setNote(player, noteText);
                    setVisible(false);
                }
            });

            FormLayout layout = new FormLayout("pref", "pref");
            DefaultFormBuilder formBuilder = new DefaultFormBuilder(layout);
            formBuilder.setOpaque(true);
            formBuilder.setBackground(noteBackground);

            JLabel label = new JLabel(Messages2.getMessage("playernotes.notesforplayer", player.toString()));
            Box labelBox = BoxBuilder.createHorizontal()
                    .setOpaque(true).setBackground(Color.WHITE)
                    .setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY),
                            BorderFactory.createEmptyBorder(5, 5, 2, 5)))
                    .add(label).addHorizontalGlue()
                    .add(WindowUtils.createIconButton(new AbstractAction("", Images.CANCEL_ICON) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            setVisible(false);
                        }
                    }))
                    .getBox();
            JScrollPane scrollPane = new JScrollPane(noteArea);
            scrollPane.setBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, noteBackground));
            scrollPane.setBackground(noteBackground);

            // The dark grey line border is added only on Windows.
            if (SystemUtils.IS_OS_WINDOWS) {
                formBuilder.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
            }
            formBuilder.append(labelBox);
            formBuilder.append(scrollPane);
            setContentPane(formBuilder.getPanel());

            setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        }

    }

}
