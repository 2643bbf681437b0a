/*
 * Extracts one top-level value from a macOS property list as text and never throws. It detects a
 * binary plist by its first bytes and pipes it through plutil to get XML. It then parses the XML
 * into a DOM and walks the first dict's children for a matching key element.
 */
package com.ixmemex.evlador.mac.plist;

import com.evlador.parser.logger.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads one value from a macOS preferences property list. An XML plist is read directly; a binary
 * one is first converted to XML with the system's {@code plutil}.
 */
public final class PlistReader {

    private PlistReader() {
    }

    /** The value stored under the key in the top-level dictionary, as text; null when absent or unreadable. */
    public static String readValue(File plist, String key) {
        try {
            byte[] bytes = Files.readAllBytes(plist.toPath());
            // The first six bytes are read as ASCII. An empty file gives "" and goes to the XML
            // parser, which fails, so the result is null.
            if (new String(bytes, 0, Math.min(6, bytes.length), "US-ASCII").equals("bplist")) {
                // "-o -" sends the XML to standard output, which replaces the file's bytes.
                Process plutil = new ProcessBuilder("plutil", "-convert", "xml1", "-o", "-", plist.getAbsolutePath()).start();
                bytes = plutil.getInputStream().readAllBytes();
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // This keeps the parser from loading the DTD named in the plist DOCTYPE. A parser
            // without this feature throws, which ends in the catch and null.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
            // Elements come back in document order, so item(0) is the outermost dict; nested dicts
            // are reached only as values.
            NodeList dicts = document.getDocumentElement().getElementsByTagName("dict");
            if (dicts.getLength() == 0) {
                return null;
            }
            // Only the direct children of the top-level dict are walked, so a key inside a nested
            // dict is never matched.
            for (Node node = dicts.item(0).getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && node.getNodeName().equals("key") && node.getTextContent().equals(key)) {
                    Node value = node.getNextSibling();
                    // Skips the whitespace text nodes between a key and its value.
                    while (value != null && !(value instanceof Element)) {
                        value = value.getNextSibling();
                    }
                    // A key with no value element after it gives null.
                    if (value == null) {
                        return null;
                    }
                    // <true/> and <false/> carry their value in the tag name.
                    return value.getNodeName().equals("true") || value.getNodeName().equals("false")
                            ? value.getNodeName() : value.getTextContent();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, plutil failing or bad XML, is logged and turned
            // into a null result.
            Log.warning("Cannot read " + key + " from " + plist + ": " + e.getMessage());
        }
        return null;
    }
}
