/*
 * Turns the HTML shown in a JEditorPane into plain text and puts both forms on the clipboard, for
 * copy only. createTransferable reads the pane's markup and passes it through extractText. The
 * extracted text and the original markup together go into a ClipboardPayload. exportToClipboard
 * retries setContents when it throws.
 */
package com.ixmemex.evlador.gui.clipboard;

import com.ixmemex.evlador.handtext.ClipboardPayload;
import com.google.common.base.Joiner;
import com.evlador.parser.logger.Log;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.TransferHandler;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class FormattedTextTransferHandler extends TransferHandler {

    /**
     * Streams the markup through the Swing HTML parser and joins every text run in document order.
     * Each BR tag becomes a newline; all other tags, comments and parse errors are dropped. On
     * IOException the error is logged and the text gathered so far is returned. Empty input yields
     * an empty string.
     */
    public static String extractText(Reader stringReader) {
        final List<String> texts = new ArrayList<String>();
        HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
            public void handleText(char[] data, int position) {
                // Four specific characters in each text run are replaced by the single letters c,
                // d, s and h.
                texts.add(
                        new String(data)
                                .replaceAll("\u2663", "c")
                                .replaceAll("\u2666", "d")
                                .replaceAll("\u2660", "s")
                                .replaceAll("\u2665", "h"));

            }

            public void handleStartTag(HTML.Tag tag, MutableAttributeSet mutableAttributeSet, int i) {
            }

            public void handleEndTag(HTML.Tag tag, int i) {
            }

            public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet mutableAttributeSet, int i) {
                if (tag.equals(HTML.Tag.BR)) {
                    texts.add("\n");
                }
            }

            public void handleComment(char[] chars, int i) {
            }

            public void handleError(String s, int i) {
            }
        };

        try {
            new ParserDelegator().parse(stringReader, callback, true);
        } catch (IOException e) {
            Log.error("Formatted hand transfer handler failed", e);
        }
        return Joiner.on("").join(texts);
    }

    @Override
    protected Transferable createTransferable(JComponent component) {
        // The cast assumes the handler sits only on a JEditorPane; any other component throws
        // ClassCastException here.
        String text = ((JEditorPane) component).getText();
        StringReader stringReader = new StringReader(text);
        String string = extractText(stringReader);
        return new ClipboardPayload(string, text);
    }

    @Override
    public void exportToClipboard(JComponent component, Clipboard clipboard, int action) {
        // Move and other actions are ignored silently, in line with getSourceActions offering COPY
        // only.
        if (action != COPY) {
            return;
        }
        final int maxTries = 7;
        // tries grows only on failure; after the sixth failed attempt it is 6, which exceeds
        // maxTries - 2, so the throw ends the loop, not the bound of 7. Attempts are spaced 75 ms
        // apart.
        for (int tries = 0; tries < maxTries; ) {
            try {
                clipboard.setContents(createTransferable(component), null);
                return;
            } catch (Exception e) {
                tries++;
                Log.error("Formatted hand transfer to clipboard failed, trying again, error: " + e.getMessage());
                if (tries > maxTries - 2) {
                    throw new IllegalStateException("Formatted hand transfer to clipboard failed, tried " + (maxTries - 2) + " times, error: " + e.getMessage());
                }
                try {
                    Thread.sleep(75);
                } catch (InterruptedException e1) {
                    // ignore
                }
            }
        }
    }

    @Override
    public int getSourceActions(JComponent jComponent) {
        return COPY;
    }

}
