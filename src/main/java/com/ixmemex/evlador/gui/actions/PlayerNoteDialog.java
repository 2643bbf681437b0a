/*
 * Keeps at most one note editor window for the whole application. showNoteEditor disposes any
 * earlier editor, builds a PlayerNoteFrame for the given player, places it at the given point
 * within the screen, and stores it in currentFrame. The frame loads the player's existing note
 * into a wrapped text area. When the window loses focus, the text is written back through
 * PlayerNotes and the window hides. Escape, the cancel button and the close operation only hide
 * the window; they do not save the note themselves.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;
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
import javax.swing.WindowConstants;

import org.apache.commons.lang3.SystemUtils;

/**
 * Pop-up window for editing the note of a player.
 */
public class PlayerNoteDialog {

    /**
     * Shared by the form panel, the text area and the scroll border so the editor reads as one
     * colored sheet.
     */
    private static final Color BACKGROUND_COLOR = new Color(0xEDE8B6);

    /**
     * Still set while the editor is merely hidden; it is cleared only when the next showNoteEditor
     * call replaces it.
     */
    private static PlayerNoteFrame currentFrame = null;

    public static void showNoteEditor(final Player player, final Point location) {
        // With a null player, nothing changes and any earlier editor stays as it was.
        if (player == null) {
            return;
        }

        // The old editor is hidden and disposed before the new one is built, so at most one editor
        // frame exists.
        if (currentFrame != null) {
            currentFrame.setVisible(false);
            currentFrame.dispose();
            currentFrame = null;
        }

        final PlayerNoteFrame frame = new PlayerNoteFrame(player);
        // Packing first gives the frame its real size before keepOnScreen adjusts the position.
        frame.pack();
        frame.setLocation(location);
        WindowHelper.keepOnScreen(frame);
        frame.setVisible(true);
        if (SystemUtils.IS_OS_MAC) {
            // Passing false asks macOS to bring the application forward without raising all of its
            // windows.
            Desktop.getDesktop().requestForeground(false);
        }

        currentFrame = frame;
    }

    public static class PlayerNoteFrame extends JFrame {

        private final JTextArea noteArea;

        public PlayerNoteFrame(final Player player) {
            super("Edit Player Note");
            // There is no title bar, so the header row's cancel button is the visible way to
            // close.
            setUndecorated(true);

            // On macOS the editor floats above other windows, on Windows it becomes a utility
            // window, and on other systems neither applies.
            if (SystemUtils.IS_OS_MAC) {
                setAlwaysOnTop(true);
            } else if (SystemUtils.IS_OS_WINDOWS) {
                setType(Window.Type.UTILITY);
            }

            noteArea = new JTextArea(10, 30);
            // A player without a note starts with an empty area rather than whatever getNote would
            // return.
            noteArea.setText(PlayerNotes.getInstance().hasNote(player) ? PlayerNotes.getInstance().getNote(player) : "");
            noteArea.setLineWrap(true);
            noteArea.setWrapStyleWord(true);
            // Moves the caret to the start so a long note opens scrolled to its beginning.
            noteArea.setCaretPosition(0);
            noteArea.setBackground(BACKGROUND_COLOR);

            noteArea.addKeyListener(new KeyAdapter() {
                public void keyPressed(final KeyEvent keyEvent) {
                    if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        setVisible(false);
                    }
                }
            });

            // Focus loss is the only place the note is saved; the text is written even when it is
            // unchanged or empty.
            addWindowFocusListener(new WindowAdapter() {
                public void windowLostFocus(final WindowEvent event) {
                    final String note = noteArea.getText();
                    PlayerNotes.getInstance().setNote(player, note);
                    setVisible(false);
                }
            });

            // The layout has one column sized to preference; the header box and then the scroll
            // pane are appended.
            final FormLayout layout = new FormLayout("pref", "pref");
            final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
            builder.setOpaque(true);
            builder.setBackground(BACKGROUND_COLOR);

            final JLabel label = new JLabel(Translations.get("playernotes.notesforplayer", player.toString()));
            final Box box = BoxBuilder.create()
                    .opaque(true)
                    .background(Color.WHITE)
                    .border(BorderFactory.createCompoundBorder(
                            BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY),
                            BorderFactory.createEmptyBorder(5, 5, 2, 5)))
                    .add(label)
                    .glue()
                    .add(WindowHelper.createFlatButton(new AbstractAction("", Icons.cancelIcon) {
                        public void actionPerformed(final ActionEvent e) {
                            setVisible(false);
                        }
                    }))
                    .build();
            final JScrollPane pane = new JScrollPane(noteArea);
            pane.setBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, BACKGROUND_COLOR));
            pane.setBackground(BACKGROUND_COLOR);

            // On Windows the undecorated window gets a dark line border so its edge stays visible.
            if (SystemUtils.IS_OS_WINDOWS) {
                builder.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
            }

            builder.append(box);
            builder.append(pane);

            setContentPane(builder.getPanel());

            // Closing only hides the frame; it is disposed when the next editor replaces it.
            setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        }

    }
}
