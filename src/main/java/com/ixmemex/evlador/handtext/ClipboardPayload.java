/*
 * Holds the same hand as plain text and as HTML and offers it in three flavors, HTML first, since
 * a Transferable lists its flavors in order of preference.
 */
package com.ixmemex.evlador.handtext;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.StringReader;

/**
 * A formatted hand for the clipboard: the HTML for programs that take it, the plain text for
 * the rest.
 */
public class ClipboardPayload implements Transferable {

    private static final DataFlavor HTML_FLAVOR = htmlFlavor();

    private final String text;
    private final String html;

    public ClipboardPayload(String text, String html) {
        this.text = text;
        this.html = html;
    }

    /**
     * A String representation class makes getTransferData answer this flavor with the html string;
     * the checked exception is rethrown unchecked so the static field can be set from this method.
     */
    private static DataFlavor htmlFlavor() {
        try {
            return new DataFlavor("text/html;class=java.lang.String");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{HTML_FLAVOR, DataFlavor.stringFlavor, DataFlavor.getTextPlainUnicodeFlavor()};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Matching uses DataFlavor.equals, so a flavor with the same MIME type but another
        // representation class is not supported.
        for (DataFlavor supported : getTransferDataFlavors()) {
            if (supported.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (flavor.equals(HTML_FLAVOR)) {
            return html;
        }
        if (flavor.equals(DataFlavor.stringFlavor)) {
            return text;
        }
        if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
            return new StringReader(text);
        }
        // Any flavor not listed in getTransferDataFlavors ends here.
        throw new UnsupportedFlavorException(flavor);
    }
}
