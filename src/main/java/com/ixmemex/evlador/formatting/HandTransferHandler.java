/*
 * Swing clipboard support for an HTML editor pane, so that copying exports both the HTML and a
 * plain-text rendering of it. createTransferable reads the pane's HTML, flattens it through
 * htmlToText and wraps both forms in a ClipboardPayload. exportToClipboard builds that payload and
 * retries setContents briefly whenever the clipboard call throws. COPY is the only source action
 * offered.
 */
package com.ixmemex.evlador.formatting;

import com.google.common.base.Joiner;
import com.ixmemex.evlador.handtext.ClipboardPayload;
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

public class HandTransferHandler extends TransferHandler {

    /**
     * Keeps only text content and line breaks, ignoring tags, comments and parse errors. Suit
     * symbols become lowercase letters, so "A♠K♥" becomes "AsKh", and each BR tag adds a newline.
     * Chunks are joined with no separator.
     */
    public static String htmlToText(Reader in) {
        final List<String> chunks = new ArrayList<>();

        HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
            @Override
            public void handleText(char[] data, int pos) {
                chunks.add(new String(data)
                    .replaceAll("♣", "c")
                    .replaceAll("♦", "d")
                    .replaceAll("♠", "s")
                    .replaceAll("♥", "h")
                );
            }

            @Override
            public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
            }

            @Override
            public void handleEndTag(HTML.Tag t, int pos) {
            }

            @Override
            public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
                if (tag.equals(HTML.Tag.BR)) {
                    chunks.add("\n");
                }
            }

            @Override
            public void handleComment(char[] data, int pos) {
            }

            @Override
            public void handleError(java.lang.String errMsg, int pos) {
            }
        };

        try {
            new ParserDelegator().parse(in, callback, true);
        } catch (IOException ex) {
            // After an IOException the error is logged, and whatever text was collected before it
            // is still returned.
            Log.error("Formatted Hand Transfer Error", ex);
        }

        return Joiner.on("").join(chunks);
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        // The cast requires the handler to be installed on a JEditorPane; on any other component
        // it throws ClassCastException.
        JEditorPane editorPane = (JEditorPane) c;
        String html = editorPane.getText();
        String text = htmlToText(new StringReader(html));
        return new ClipboardPayload(text, html);
    }

    @Override
    public void exportToClipboard(JComponent comp, Clipboard clipboard, int action) {
        int maxAttempts = 5;

        // Actions other than COPY do nothing, which matches getSourceActions.
        if (action == COPY) {
            for (int i = 0; i < 7; i++) {
                try {
                    Transferable transferable = createTransferable(comp);
                    clipboard.setContents(transferable, null);
                    return;

                } catch (Exception e) {
                    Log.error("Formatted hand transfer to clipboard failed, trying again, error: " + e.getMessage());
                    // Each failure is logged. While i + 1 is at most maxAttempts, the thread
                    // sleeps 75 ms and retries; once it exceeds maxAttempts, an
                    // IllegalStateException carrying the last error message is thrown.
                    if (i + 1 > maxAttempts) {
                        throw new IllegalStateException("Formatted hand transfer to clipboard failed, tried " + maxAttempts + " times, error: " + e.getMessage());
                    } else {
                        try {
                            Thread.sleep(75);   // sleep and try again
                        } catch (InterruptedException e1) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }
}
